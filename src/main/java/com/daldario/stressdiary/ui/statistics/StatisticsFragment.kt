/*
 * Shows the statistics screen. Its options menu holds a filter item whose icon shows whether a
 * filter is active, and that item opens the filter screen after clearing the shared view models.
 * Once the view is created, it watches the diary filter to update the menu. It links the four
 * "more" texts to expand toggles in DiaryViewModel and passes noData changes to a NoDataObserver
 * that holds this fragment. The top-level helpers turn moments and test results into chart points,
 * with x in minutes.
 */
package com.daldario.stressdiary.ui.statistics

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.daldario.stressdiary.Common
import com.daldario.stressdiary.FilterViewModel
import com.daldario.stressdiary.R
import com.daldario.stressdiary.database.MomentWithEvent
import com.daldario.stressdiary.database.Repository
import com.daldario.stressdiary.database.TestAnswers
import com.daldario.stressdiary.navigateSafe
import com.daldario.stressdiary.ui.diary.DiaryViewModel
import com.daldario.stressdiary.ui.moment.MomentViewModel
import lecho.lib.hellocharts.model.PointValue

class StatisticsFragment : Fragment() {

    internal val diaryViewModel: DiaryViewModel by activityViewModels()
    private val filterViewModel: FilterViewModel by activityViewModels()
    private val momentViewModel: MomentViewModel by activityViewModels()

    /**
     * Read by onCreateOptionsMenu. When it is true and no filter is active, no menu is inflated.
     */
    internal var hasNoData = false

    private var isFiltered: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The menu is hidden only when there is no data and no filter. If a filter leaves no data,
        // the menu stays, so the filter can still be changed.
        if (!this.hasNoData || this.isFiltered) {
            inflater.inflate(R.menu.statistics_menu, menu)
            if (this.isFiltered) {
                menu.findItem(R.id.navmenu_filter)?.icon = ContextCompat.getDrawable(requireContext(),
                        R.drawable.ic_filter_on)
            } else {
                menu.findItem(R.id.navmenu_filter)?.icon = ContextCompat.getDrawable(requireContext(),
                        R.drawable.ic_filter_off)
            }
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.navmenu_filter) {
            return super.onOptionsItemSelected(item)
        }
        // Clears the moment and filter view models before moving, so the filter screen starts
        // empty.
        momentViewModel.clearAll()
        filterViewModel.clearFilter()
        findNavController().navigateSafe(
            StatisticsFragmentDirections.actionNavigationStatisticsToNavigationFilter()
        )
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_statistics, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Repository.getAppPreferences(requireActivity().application)

        // A filter counts as active if any of its five flags is set, and a null filter counts as
        // inactive. invalidateOptionsMenu makes onCreateOptionsMenu run again, so the icon
        // changes.
        diaryViewModel.filter.observe(viewLifecycleOwner, Observer { it ->
            this.isFiltered = if (it != null) {
                (it.filterResult || it.filterSmile || it.filterEvents || it.filterStress || it.filterDateTime)
            } else {
                false
            }
            requireActivity().invalidateOptionsMenu()
        })

        // Each "more" text only flips a flag in the shared DiaryViewModel. The lists expand
        // through whatever observes that flag.
        requireView().findViewById<TextView>(R.id.statistics_min_more)
                .setOnClickListener { diaryViewModel.toggleMinExpanded() }
        requireView().findViewById<TextView>(R.id.statistics_max_more)
                .setOnClickListener { diaryViewModel.toggleMaxExpanded() }
        requireView().findViewById<TextView>(R.id.statistics_freq_more)
                .setOnClickListener { diaryViewModel.toggleFreqExpanded() }
        requireView().findViewById<TextView>(R.id.statistics_most_more)
                .setOnClickListener { diaryViewModel.toggleMostExpanded() }

        // Uses viewLifecycleOwner, so the observer stops when the view is destroyed even though
        // the fragment itself lives on.
        diaryViewModel.noData.observe(viewLifecycleOwner,
                NoDataObserver(this)
        )

    }

}

// x axis is in whole minutes
fun pointValueFromMoment(mom: MomentWithEvent):PointValue {
    // Integer division drops leftover milliseconds, so 150000 ms becomes 2f. A missing moment or
    // date gives x 0, and a missing moment gives y 0.
    return PointValue((mom.moment?.datetime?.time?:0).div(60_000).toFloat(), (mom.moment?.stressValue() ?: 0).toFloat())
}

fun pointValueFromTestResult(testAnswers: TestAnswers):PointValue {
    // The day is divided by 60000 like moment times, so both chart point types share the minute x
    // axis. Y is the resistance percent for the stored level.
    return PointValue((testAnswers.day).div(60_000).toFloat(), Common.resistancePercentByLevel(testAnswers.stressResistance).toFloat())
}
