/*
 * Builds the cause step of a new moment from activity-scoped ViewModels. The cause text field and
 * MomentViewModel.causeText mirror each other: each edit goes into setCauseText, and observed
 * values are written back only when they differ. The chosen cause value appears in a label, which
 * opens the cause list when tapped. The extra text group stays hidden until a value exists. The
 * finish button logs the cause, records the moment's day on DiaryViewModel, saves the moment,
 * resets the main filter and opens the diary.
 */
package com.daldario.stressdiary.ui.moment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textview.MaterialTextView
import com.daldario.stressdiary.Analytics
import com.daldario.stressdiary.FilterViewModel
import com.daldario.stressdiary.MainActivity
import com.daldario.stressdiary.R
import com.daldario.stressdiary.navigateSafe
import com.daldario.stressdiary.ui.diary.DiaryViewModel

class MomentFragment5 : Fragment() {




    /**
     * activityViewModels ties these three to the host activity, so their values outlive this
     * fragment's view and are shared with other fragments of the same activity.
     */
    private val momentViewModel: MomentViewModel by activityViewModels()
    private val diaryViewModel: DiaryViewModel by activityViewModels()
    private val filterViewModel: FilterViewModel by activityViewModels()

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_moment5, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the framework never calls onCreateOptionsMenu or onOptionsItemSelected
        // on this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // call inflater to inflate all menu options in the layout file
        inflater.inflate(R.menu.newmoment_menu,menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        return when (item.itemId) {
            // if option item is selected, show a fragment
            R.id.navmenu_help -> {
                // Opens help with id "cause" and no tag, and returns true to mark the item as
                // handled.
                findNavController().navigateSafe(MomentFragment5Directions.actionNavigationMoment5ToNavigationHelp("cause", null))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer uses viewLifecycleOwner, so it is removed with the view. The equality check
        // keeps setText from resetting the cursor mid-typing. It also stops a loop, since setText
        // would fire afterTextChanged and call setCauseText again.
        momentViewModel.causeText.observe(this.viewLifecycleOwner) { str ->
            val extViewText =requireView().findViewById<TextInputEditText>(R.id.moment_cause_text)
            if (extViewText.text.toString() != str)
                requireView().findViewById<TextInputEditText>(R.id.moment_cause_text).setText(str)
        }
        requireView().findViewById<TextInputEditText>(R.id.moment_cause_text).addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // The whole text is pushed on every change, and the observer above then finds it
                // equal and skips setText.
                momentViewModel.setCauseText("$s")
            }
        })
        // The button handler below navigates with this instance, taken once when the view is
        // created.
        val navController = findNavController()
        momentViewModel.causeValue.observe(this.viewLifecycleOwner, {
            // A null value shows the cause_name string as a placeholder.
            value -> requireView().findViewById<MaterialTextView>(R.id.moment_cause_value)
                .text = value ?: getString(R.string.cause_name)
            // Null and empty both give grey, and anything else gives the primary colour. For
            // example, value "" shows empty text in grey while the group below is still visible.
            requireView().findViewById<MaterialTextView>(R.id.moment_cause_value).setTextColor(
                resources.getColor(
                    if ((value
                            ?: "") == ""
                    ) R.color.colorGreyMedium1 else R.color.colorPrimaryDark1
                )
            )
            // INVISIBLE keeps the group's space in the layout. Any non-null value, even "", shows
            // it.
            requireView().findViewById<LinearLayout>(R.id.moment_cause_ext_group)
                .visibility =
                if (value == null) View.INVISIBLE else View.VISIBLE

        })
        // Tapping the value label opens the cause list.
        requireView().findViewById<MaterialTextView>(R.id.moment_cause_value).setOnClickListener {
            findNavController().navigateSafe(MomentFragment5Directions.actionNavigationMoment5ToCauseListFragment())

        }

        requireView().findViewById<MaterialButton>(R.id.moment_button_5)
            .setOnClickListener {
                // Logs the typed cause text, or "NO CHOICE" when causeText has no value.
                Analytics.logScreenMoment5(momentViewModel.causeText.value ?: "NO CHOICE")
                // Set before saving. It stays null when the moment has no timestamp.
                diaryViewModel.addedMomentToDay = (
                    momentViewModel.timestamp.value?.let { MainActivity.startOfDay(it) }
                )
                momentViewModel.saveMoment(true)
                // reset filter to be clear
                filterViewModel.resetMainFilter()
                // Uses the controller captured above rather than looking it up again.
                navController.navigateSafe(MomentFragment5Directions.actionNavigationMoment5ToNavigationDiary())
            }
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                MomentFragment5()
    }
}
