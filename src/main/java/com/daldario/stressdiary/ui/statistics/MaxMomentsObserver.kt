/*
 * Fills the "max" moments list on the statistics screen from info.maxMoments each time the
 * observed Boolean changes. True shows up to ten rows and sets the toggle label to the collapse
 * string; false shows one row and the "more" string. Each call clears the container and inflates
 * new moment_item rows, so rows never pile up across toggles. The fragment is reached through
 * statisticsInfoObserver.noDataObserver, and requireView means its view must exist when a change
 * arrives. Rows backed by a moment open that moment's view by uid.
 */
package com.daldario.stressdiary.ui.statistics

import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.daldario.stressdiary.Common
import com.daldario.stressdiary.R
import com.daldario.stressdiary.navigateSafe
import com.daldario.stressdiary.ui.diary.StatisticsInfo

internal class MaxMomentsObserver(override val statisticsInfoObserver:StatisticsInfoObserver, private val info:StatisticsInfo): Observer<Boolean>, MomentRowOwner {
    override fun onChanged(showMore: Boolean) {
        statisticsInfoObserver.noDataObserver.fragment.requireView().findViewById<TextView>(R.id.statistics_max_more).text=statisticsInfoObserver.noDataObserver.fragment.getString(if(showMore) R.string.collapse else R.string.more)
        // Clearing first means repeated calls rebuild the list; without it each toggle would
        // append another set of rows.
        statisticsInfoObserver.noDataObserver.fragment.requireView().findViewById<LinearLayout>(R.id.statistics_max_moments).removeAllViews()

        // For example, with 25 max moments, false shows only index 0 and true shows indices 0 to
        // 9. A shorter list shows every entry, and an empty list leaves the container empty.
        val count=if(showMore)
            10
        else
            1

        for((idx,mom) in info.maxMoments.withIndex()) {
            if(idx>=count)
                break

            // The container is passed as parent only for layout params; attachToRoot is false
            // because the row is added explicitly at the end of the loop.
            val el=statisticsInfoObserver.noDataObserver.fragment.layoutInflater.inflate(
                R.layout.moment_item,
                statisticsInfoObserver.noDataObserver.fragment.requireView().findViewById(R.id.statistics_max_moments),
                false
            )
            // A missing moment or datetime falls back to time 0, so the row still gets a formatted
            // time and date.
            el.findViewById<TextView>(R.id.momentitem_datetime).text="${Common.formatTime(mom.moment?.datetime?.time?:0)}   ${Common.formatDate(mom.moment?.datetime?.time?:0,true)}"
            el.findViewById<TextView>(R.id.momentitem_event).text=mom.eventname

            if(mom.moment != null) {
                val m=mom.moment
                // The uid is captured when the row is bound, and navigateSafe carries it to the
                // moment view through the statistics directions.
                el.findViewById<ConstraintLayout>(R.id.momentitem_item).setOnClickListener {
                    if(m!=null)
                        statisticsInfoObserver.noDataObserver.fragment.findNavController().navigateSafe(StatisticsFragmentDirections.actionNavigationStatisticsToNavigationMomentView(m.uid))
                }
            }

            statisticsInfoObserver.noDataObserver.fragment.requireView().findViewById<LinearLayout>(R.id.statistics_max_moments).addView(el)
        }
    }
}
