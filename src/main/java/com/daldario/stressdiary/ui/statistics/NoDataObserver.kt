/*
 * Switches the statistics screen between its full and empty containers as the no-data flag
 * changes. It keeps fragment.hasNoData in step and invalidates the options menu only when that
 * flag flips. When data exists, it subscribes a StatisticsInfoObserver to diaryViewModel.stats.
 * Through that observer the max and min moment observers later reach the fragment.
 */
package com.daldario.stressdiary.ui.statistics

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.daldario.stressdiary.R

internal class NoDataObserver(val fragment: StatisticsFragment): Observer<Boolean> {
    override fun onChanged(noData: Boolean) {
        if(noData) {
            // Comparing before assigning means repeated true values don't rebuild the menu each
            // time.
            if(fragment.hasNoData==false) {
                fragment.hasNoData = true
                fragment.requireActivity().invalidateOptionsMenu()
            }

            fragment.requireView().findViewById<ConstraintLayout>(R.id.statistics_container_full).visibility = ConstraintLayout.GONE
            fragment.requireView().findViewById<ConstraintLayout>(R.id.statistics_container_empty).visibility = ConstraintLayout.VISIBLE
        } else {
            if(fragment.hasNoData==true) {
                fragment.hasNoData = false
                fragment.requireActivity().invalidateOptionsMenu()
            }

            fragment.requireView().findViewById<ConstraintLayout>(R.id.statistics_container_full).visibility = ConstraintLayout.VISIBLE
            fragment.requireView().findViewById<ConstraintLayout>(R.id.statistics_container_empty).visibility = ConstraintLayout.GONE

            // Stats are observed only when data exists, tied to the view lifecycle, by one
            // observer at a time.
            fragment.diaryViewModel.stats.removeObservers(fragment.viewLifecycleOwner)
            // Passing this lets the stats observer and its children reach the fragment through
            // noDataObserver.fragment.
            fragment.diaryViewModel.stats.observe(fragment.viewLifecycleOwner, StatisticsInfoObserver(this))
        }
    }
}
