/*
 * Drives the filter screen from the activity-scoped FilterViewModel. Each FilterOptions it emits
 * redraws the switches, the visibility and selection of each section, and every click listener,
 * and those listeners call back into the same view model. The OK button saves the filter and goes
 * back. An event picked on the event list comes back through MomentViewModel. The date section
 * also observes the total date range, uses it as the default when no range is set, and limits the
 * date range picker to it through TotalRangeValidator.
 */
package com.daldario.stressdiary

import android.app.TimePickerDialog
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LiveData
import androidx.navigation.fragment.findNavController
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.CalendarConstraints.DateValidator
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener
import com.google.android.material.switchmaterial.SwitchMaterial
import com.daldario.stressdiary.database.FilterOptions
import com.daldario.stressdiary.ui.events.EventListViewModel
import com.daldario.stressdiary.ui.moment.MomentViewModel

class FilterFragment : Fragment() {

    /**
     * Activity-scoped, so this screen shares the same filter state with the other screens of the
     * activity; it is internal rather than private, so other code in the module can reach it.
     */
    internal val filterViewModel: FilterViewModel by activityViewModels()
    private val momentViewModel: MomentViewModel by activityViewModels()
    internal val eventListViewModel: EventListViewModel by activityViewModels()
    /**
     * The total-range LiveData that the date section is observing now, kept so the next filter
     * emission can remove its observer before adding a new one; it stays null until the date
     * section is first shown.
     */
    private var totalDateRangeData: LiveData<Pair<Long, Long>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Turns on the options-menu callbacks below, so the filter menu with its reset item is
        // added to the app bar.
        setHasOptionsMenu(true)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.filter_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The reset item hands the whole reset to the view model; returning true marks the
            // click as handled so it does not go on to the superclass.
            R.id.navmenu_reset -> {
                filterViewModel.resetFilter()
                true;
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates with the container for layout params but does not attach it; every view lookup
        // happens later, in onViewCreated, once the view exists.
        return inflater.inflate(R.layout.fragment_filter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // An event picked on another screen comes back through the activity-scoped MomentViewModel
        // and is added to the filter once: it is cleared when taken, so a rebuilt screen does not
        // add it again. A null value is ignored.
        momentViewModel.event.observe(viewLifecycleOwner) { event ->
            if (event != null) {
                filterViewModel.addEvent(event)
                momentViewModel.clearAll()
            }
        }

        // The OK button shows how many moments match and is disabled when the count is zero or
        // less, so the screen cannot be confirmed with an empty result.
        filterViewModel.momentsCount.observe(viewLifecycleOwner) {

            requireView().findViewById<MaterialButton>(R.id.filter_button_ok).text = getString(R.string.filter_show_moments, it)
            requireView().findViewById<MaterialButton>(R.id.filter_button_ok).isEnabled = it > 0
        }

        // Runs on every emitted filter and rebuilds the screen from it. Listeners are set again
        // each time and replace the previous ones. A section whose switch is off is only hidden:
        // its contents and listeners are left as they were.
        filterViewModel.filter.observe(viewLifecycleOwner) { filter: FilterOptions ->
            requireView().findViewById<SwitchMaterial>(R.id.filter_switch_date).isChecked = filter.filterDateTime
            requireView().findViewById<SwitchMaterial>(R.id.filter_switch_stress).isChecked = filter.filterStress
            requireView().findViewById<SwitchMaterial>(R.id.filter_switch_result).isChecked = filter.filterResult
            requireView().findViewById<SwitchMaterial>(R.id.filter_switch_smile).isChecked = filter.filterSmile
            requireView().findViewById<SwitchMaterial>(R.id.filter_switch_events).isChecked = filter.filterEvents

            // These setters take no argument, so the switch's own checked state is not passed on;
            // the switch shows whatever the next emitted filter holds, through the isChecked lines
            // above.
            requireView().findViewById<SwitchMaterial>(R.id.filter_switch_date).setOnClickListener { filterViewModel.setFilterDateTime() }
            requireView().findViewById<SwitchMaterial>(R.id.filter_switch_events).setOnClickListener { filterViewModel.setFilterEvents() }
            requireView().findViewById<SwitchMaterial>(R.id.filter_switch_smile).setOnClickListener { filterViewModel.setFilterSmile() }
            requireView().findViewById<SwitchMaterial>(R.id.filter_switch_stress).setOnClickListener { filterViewModel.setFilterStress() }
            requireView().findViewById<SwitchMaterial>(R.id.filter_switch_result).setOnClickListener { filterViewModel.setFilterResult() }

            // The date text, the time row and the preset chips all follow the single
            // filterDateTime flag.
            requireView().findViewById<TextView>(R.id.filter_date).visibility = if (filter.filterDateTime) View.VISIBLE else View.GONE
            requireView().findViewById<LinearLayout>(R.id.filter_time).visibility = if (filter.filterDateTime) View.VISIBLE else View.GONE
            requireView().findViewById<ChipGroup>(R.id.filter_chipgroup).visibility = if (filter.filterDateTime) View.VISIBLE else View.GONE
            requireView().findViewById<LinearLayout>(R.id.filter_stress_bars).visibility = if (filter.filterStress) View.VISIBLE else View.GONE
            requireView().findViewById<TextView>(R.id.filter_stress_value).visibility = if (filter.filterStress) View.VISIBLE else View.GONE
            requireView().findViewById<LinearLayout>(R.id.filter_events).visibility = if (filter.filterEvents) View.VISIBLE else View.GONE
            requireView().findViewById<MaterialButton>(R.id.filter_button_add_event).visibility = if (filter.filterEvents) View.VISIBLE else View.GONE
            requireView().findViewById<LinearLayout>(R.id.filter_smiles).visibility = if (filter.filterSmile) View.VISIBLE else View.GONE
            requireView().findViewById<LinearLayout>(R.id.filter_result).visibility = if (filter.filterResult) View.VISIBLE else View.GONE

            // Saves before navigating up, so the screen that opens next already sees the saved
            // filter.
            requireView().findViewById<MaterialButton>(R.id.filter_button_ok).setOnClickListener {
                filterViewModel.saveFilter()
                findNavController().navigateUp()
            }

            // Stress section
            if (filter.filterStress) {
                // stress1 and stress2 are the lower and upper bound as indices 0 to 9 of the ten
                // bars, and activated marks only the two bound bars. For example, stress1 = 2 and
                // stress2 = 5 activate bars 3 and 6.
                requireView().findViewById<ImageButton>(R.id.filter_stress_1).isActivated = (filter.stress1 == 0 || filter.stress2 == 0)
                requireView().findViewById<ImageButton>(R.id.filter_stress_2).isActivated = (filter.stress1 == 1 || filter.stress2 == 1)
                requireView().findViewById<ImageButton>(R.id.filter_stress_3).isActivated = (filter.stress1 == 2 || filter.stress2 == 2)
                requireView().findViewById<ImageButton>(R.id.filter_stress_4).isActivated = (filter.stress1 == 3 || filter.stress2 == 3)
                requireView().findViewById<ImageButton>(R.id.filter_stress_5).isActivated = (filter.stress1 == 4 || filter.stress2 == 4)
                requireView().findViewById<ImageButton>(R.id.filter_stress_6).isActivated = (filter.stress1 == 5 || filter.stress2 == 5)
                requireView().findViewById<ImageButton>(R.id.filter_stress_7).isActivated = (filter.stress1 == 6 || filter.stress2 == 6)
                requireView().findViewById<ImageButton>(R.id.filter_stress_8).isActivated = (filter.stress1 == 7 || filter.stress2 == 7)
                requireView().findViewById<ImageButton>(R.id.filter_stress_9).isActivated = (filter.stress1 == 8 || filter.stress2 == 8)
                requireView().findViewById<ImageButton>(R.id.filter_stress_10).isActivated = (filter.stress1 == 9 || filter.stress2 == 9)

                // Selected marks every bar from the lower bound to the upper bound, both included:
                // with 2 and 5, bars 3 to 6 are selected. If stress1 were above stress2, no bar
                // would be selected.
                requireView().findViewById<ImageButton>(R.id.filter_stress_1).isSelected = (filter.stress1 <= 0 && filter.stress2 >= 0)
                requireView().findViewById<ImageButton>(R.id.filter_stress_2).isSelected = (filter.stress1 <= 1 && filter.stress2 >= 1)
                requireView().findViewById<ImageButton>(R.id.filter_stress_3).isSelected = (filter.stress1 <= 2 && filter.stress2 >= 2)
                requireView().findViewById<ImageButton>(R.id.filter_stress_4).isSelected = (filter.stress1 <= 3 && filter.stress2 >= 3)
                requireView().findViewById<ImageButton>(R.id.filter_stress_5).isSelected = (filter.stress1 <= 4 && filter.stress2 >= 4)
                requireView().findViewById<ImageButton>(R.id.filter_stress_6).isSelected = (filter.stress1 <= 5 && filter.stress2 >= 5)
                requireView().findViewById<ImageButton>(R.id.filter_stress_7).isSelected = (filter.stress1 <= 6 && filter.stress2 >= 6)
                requireView().findViewById<ImageButton>(R.id.filter_stress_8).isSelected = (filter.stress1 <= 7 && filter.stress2 >= 7)
                requireView().findViewById<ImageButton>(R.id.filter_stress_9).isSelected = (filter.stress1 <= 8 && filter.stress2 >= 8)
                requireView().findViewById<ImageButton>(R.id.filter_stress_10).isSelected = (filter.stress1 <= 9 && filter.stress2 >= 9)

                // Each bar passes its zero-based index; the view model decides which bound it
                // moves.
                requireView().findViewById<ImageButton>(R.id.filter_stress_1).setOnClickListener { filterViewModel.setStressBound(0) }
                requireView().findViewById<ImageButton>(R.id.filter_stress_2).setOnClickListener { filterViewModel.setStressBound(1) }
                requireView().findViewById<ImageButton>(R.id.filter_stress_3).setOnClickListener { filterViewModel.setStressBound(2) }
                requireView().findViewById<ImageButton>(R.id.filter_stress_4).setOnClickListener { filterViewModel.setStressBound(3) }
                requireView().findViewById<ImageButton>(R.id.filter_stress_5).setOnClickListener { filterViewModel.setStressBound(4) }
                requireView().findViewById<ImageButton>(R.id.filter_stress_6).setOnClickListener { filterViewModel.setStressBound(5) }
                requireView().findViewById<ImageButton>(R.id.filter_stress_7).setOnClickListener { filterViewModel.setStressBound(6) }
                requireView().findViewById<ImageButton>(R.id.filter_stress_8).setOnClickListener { filterViewModel.setStressBound(7) }
                requireView().findViewById<ImageButton>(R.id.filter_stress_9).setOnClickListener { filterViewModel.setStressBound(8) }
                requireView().findViewById<ImageButton>(R.id.filter_stress_10).setOnClickListener { filterViewModel.setStressBound(9) }

                // Turns each index into a percent as (index + 1) * 10, so bounds 2 and 5 show as
                // 30 and 60 percent, formatted by Common.formatIntPercent.
                requireView().findViewById<TextView>(R.id.filter_stress_value).text = Common.formatIntPercent((filter.stress1 + 1) * 10) + " - " + Common.formatIntPercent((filter.stress2 + 1) * 10)
            }

            // Events section
            if (filter.filterEvents) {
                // Clears the old cards first; without this, every emission would add the whole
                // event list again.
                requireView().findViewById<LinearLayout>(R.id.filter_events).removeAllViews()
                for (event in filter.events) {
                    // Inflated against the container so the card gets its layout params, but not
                    // attached; addView below adds it once.
                    val card = layoutInflater.inflate(R.layout.fragment_event_filter, requireView().findViewById<LinearLayout>(R.id.filter_events), false)
                    card.findViewById<TextView>(R.id.eventfilter_name).text = event.name
                    // Deletes by uid, which the lambda captures for this card's event.
                    card.findViewById<ImageButton>(R.id.eventfilter_delete).setOnClickListener { filterViewModel.deleteEvent(event.uid) }
                    requireView().findViewById<LinearLayout>(R.id.filter_events).addView(card)
                }
                requireView().findViewById<MaterialButton>(R.id.filter_button_add_event).setOnClickListener {
                    // Empties the event list's search before leaving, so that list does not open
                    // with an earlier search still applied. The picked event comes back through
                    // the MomentViewModel observer above.
                    eventListViewModel.setSearchString("")
                    findNavController().navigateSafe(FilterFragmentDirections.actionNavigationFilterToNavigationEventlist(false, true))
                }
            }

            // Smiles section
            if (filter.filterSmile) {
                // Each of the six smile flags maps straight to one button's selected state.
                requireView().findViewById<ImageButton>(R.id.filter_smile_1).isSelected = (filter.smile1)
                requireView().findViewById<ImageButton>(R.id.filter_smile_2).isSelected = (filter.smile2)
                requireView().findViewById<ImageButton>(R.id.filter_smile_3).isSelected = (filter.smile3)
                requireView().findViewById<ImageButton>(R.id.filter_smile_4).isSelected = (filter.smile4)
                requireView().findViewById<ImageButton>(R.id.filter_smile_5).isSelected = (filter.smile5)
                requireView().findViewById<ImageButton>(R.id.filter_smile_6).isSelected = (filter.smile6)
                // The smile index passed to the view model is one-based, 1 to 6, unlike the
                // zero-based stress indices.
                requireView().findViewById<ImageButton>(R.id.filter_smile_1).setOnClickListener { filterViewModel.setSmileInd(1) }
                requireView().findViewById<ImageButton>(R.id.filter_smile_2).setOnClickListener { filterViewModel.setSmileInd(2) }
                requireView().findViewById<ImageButton>(R.id.filter_smile_3).setOnClickListener { filterViewModel.setSmileInd(3) }
                requireView().findViewById<ImageButton>(R.id.filter_smile_4).setOnClickListener { filterViewModel.setSmileInd(4) }
                requireView().findViewById<ImageButton>(R.id.filter_smile_5).setOnClickListener { filterViewModel.setSmileInd(5) }
                requireView().findViewById<ImageButton>(R.id.filter_smile_6).setOnClickListener { filterViewModel.setSmileInd(6) }
            }

            // Results section
            if (filter.filterResult) {
                // The three result flags map, in order, to the down, question and up buttons.
                requireView().findViewById<ImageButton>(R.id.filter_thump_down).isSelected = filter.result1
                requireView().findViewById<ImageButton>(R.id.filter_thump_question).isSelected = filter.result2
                requireView().findViewById<ImageButton>(R.id.filter_thump_up).isSelected = filter.result3
                // One-based indices here too: 1 is down, 2 is question, 3 is up.
                requireView().findViewById<ImageButton>(R.id.filter_thump_down).setOnClickListener { filterViewModel.setResultInd(1) }
                requireView().findViewById<ImageButton>(R.id.filter_thump_question).setOnClickListener { filterViewModel.setResultInd(2) }
                requireView().findViewById<ImageButton>(R.id.filter_thump_up).setOnClickListener { filterViewModel.setResultInd(3) }
            }

            // DateTime section
            if (filter.filterDateTime) {
                // The time labels use the time objects' own toString; the hh and mm fields are
                // read separately below to seed the pickers.
                requireView().findViewById<TextView>(R.id.filter_time1).text = filter.time1.toString()
                requireView().findViewById<TextView>(R.id.filter_time2).text = filter.time2.toString()
                // Opens a 24-hour time picker set to the stored first time; the chosen hour and
                // minute go to setTime1, and the next emitted filter updates the label.
                requireView().findViewById<TextView>(R.id.filter_time1).setOnClickListener { _ ->
                    val picker =
                        TimePickerDialog(
                            requireContext(),
                            { _, hh, mm -> filterViewModel.setTime1(hh, mm) },
                            filter.time1.hh,
                            filter.time1.mm,
                            true
                        )
                    picker.show()
                }
                // Same as the first picker, but it reads and writes the second time.
                requireView().findViewById<TextView>(R.id.filter_time2).setOnClickListener { _ ->
                    val picker = TimePickerDialog(
                        requireContext(),
                        { _, hh, mm -> filterViewModel.setTime2(hh, mm) },
                        filter.time2.hh,
                        filter.time2.mm,
                        true
                    )
                    picker.show()
                }

                // A new observer is added on every filter emission and the previous one is removed.
                // Each one captures the filter from the emission that registered it, so the chips
                // and listeners below use that snapshot.
                totalDateRangeData?.removeObservers(viewLifecycleOwner)
                // The new LiveData is stored before observe is called, so the next emission
                // removes this observer and not an older one.
                filterViewModel.totalDateRange().also { totalDateRangeData = it }.observe(viewLifecycleOwner) { totalDateRange ->
                    if (filter.datePair == null) {
                        // With no range chosen yet, the whole span of stored data becomes the
                        // default. Nothing else is drawn on this pass: the label and chips are
                        // drawn by a later pass once a filter with a range comes in.
                        filterViewModel.setDateRange(totalDateRange) // default range: total
                    } else {
                        // Debug log of the current range, written only when the range is set.
                        Log.d("prdeb4", filter.datePair?.toString() ?: "null")
                        filter.datePair?.let {
                            requireView().findViewById<TextView>(R.id.filter_date).text = Common.formatDate(it.first, true) + " - " + Common.formatDate(it.second, true)
                            // Pair equality compares both Longs exactly, so a preset chip counts
                            // as chosen only when the stored millisecond values equal what Common
                            // returns for that preset at this moment.
                            val lastWeekSelected = (it == Common.getLastWeek())
                            val lastMonthSelected = (it == Common.getLastMonth())
                            // The third chip is checked whenever neither preset matches; this
                            // includes the default total range.
                            val customSelected = (!lastWeekSelected && !lastMonthSelected)

                            requireView().findViewById<Chip>(R.id.filter_chip_1).isChecked = lastWeekSelected
                            requireView().findViewById<Chip>(R.id.filter_chip_2).isChecked = lastMonthSelected
                            requireView().findViewById<Chip>(R.id.filter_chip_3).isChecked = customSelected

                            // Each chip sets its range and checks itself at once, so the chip
                            // state is right before the next emitted filter redraws the chips.
                            requireView().findViewById<Chip>(R.id.filter_chip_1).setOnClickListener {
                                filterViewModel.setDateRange(Common.getLastWeek())
                                requireView().findViewById<Chip>(R.id.filter_chip_1).isChecked = true
                            }
                            requireView().findViewById<Chip>(R.id.filter_chip_2).setOnClickListener {
                                filterViewModel.setDateRange(Common.getLastMonth())
                                requireView().findViewById<Chip>(R.id.filter_chip_2).isChecked = true
                            }
                            // The third chip goes back to the total range captured by this
                            // observer.
                            requireView().findViewById<Chip>(R.id.filter_chip_3).setOnClickListener {
                                filterViewModel.setDateRange(totalDateRange)
                                requireView().findViewById<Chip>(R.id.filter_chip_3).isChecked = true
                            }

                            requireView().findViewById<TextView>(R.id.filter_date).setOnClickListener { _ ->
                                val builder = MaterialDatePicker.Builder.dateRangePicker()
                                // Limits which days can be picked to those inside the total data
                                // range.
                                val dateValidator = TotalRangeValidator(totalDateRange)

                                // Start and end limit which months the calendar shows; the
                                // validator then turns off single days outside the range within
                                // those months.
                                val constraints =
                                    CalendarConstraints.Builder().setStart(totalDateRange.first)
                                        .setEnd(totalDateRange.second).setValidator(dateValidator)
                                        .build()
                                // Opens in calendar mode with the current range already selected,
                                // converted to the androidx Pair that the picker uses.
                                val picker =
                                    builder.setTitleText(getString(R.string.choose_date_range))
                                        .setSelection(androidx.core.util.Pair(it.first, it.second))
                                        .setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR)
                                        .setCalendarConstraints(constraints)
                                        .build()

                                // On confirm, converts the picker's androidx Pair back to a Kotlin
                                // Pair and stores it; the emitted filter then redraws the label
                                // and chips.
                                picker.addOnPositiveButtonClickListener(object :
                                    MaterialPickerOnPositiveButtonClickListener<androidx.core.util.Pair<Long, Long>> {
                                    override fun onPositiveButtonClick(selection: androidx.core.util.Pair<Long, Long>) {
                                        filterViewModel.setDateRange(Pair(selection.first!!, selection.second!!))
                                    }
                                })
                                // Shown through the parent fragment manager with no tag.
                                picker.show(parentFragmentManager, null)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * The date range picker's validator. It writes the range into its parcel and has a creator, so the
 * picker's constraints are restored when the activity is recreated.
 */
private class TotalRangeValidator(val totalDateRange: Pair<Long, Long>) : DateValidator {
    /**
     * The parcel holds only two longs and no file descriptors, so there are no special contents to
     * report.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the range start and then the range end; createFromParcel reads them back in this same
     * order, so the two must stay in step.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(totalDateRange.first)
        dest.writeLong(totalDateRange.second)
    }

    /**
     * A day is valid when it is not before MainActivity.startOfDay of the range start, and when
     * MainActivity.startOfDay of the day itself is not after the range end. The start check is
     * applied to the range start and the end check to the candidate day, so both ends of the range
     * are compared at the day level that startOfDay produces.
     */
    override fun isValid(date: Long): Boolean {
        return (MainActivity.startOfDay(totalDateRange.first) <= date) && (totalDateRange.second >= MainActivity.startOfDay(
            date
        ))
    }

    /**
     * Named CREATOR so the Parcelable machinery can find it; it rebuilds the validator from the
     * two longs in the order they were written.
     */
    companion object CREATOR : Parcelable.Creator<TotalRangeValidator> {
        override fun createFromParcel(source: Parcel) = TotalRangeValidator(Pair(source.readLong(), source.readLong()))

        /**
         * Returns an array of the requested size with every element null, as the
         * Parcelable.Creator contract allows.
         */
        override fun newArray(size: Int) = arrayOfNulls<TotalRangeValidator>(size)
    }
}
