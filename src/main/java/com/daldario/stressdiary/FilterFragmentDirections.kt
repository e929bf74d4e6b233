/*
 * Builds the navigation actions that leave the filter screen. A private data class stores two
 * boolean flags and turns them into a Bundle for its action id. The companion object exposes the
 * factory functions and hands the global new-moment action to NavigationMainDirections.
 */
package com.daldario.stressdiary

import android.os.Bundle
import androidx.navigation.NavDirections

class FilterFragmentDirections private constructor() {
    private data class ActionNavigationFilterToNavigationEventlist(
        val fromMoment: Boolean = false,
        val fromFilter: Boolean = false
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_navigation_filter_to_navigation_eventlist

        /**
         * Both flags are always written, false unless given, under keys the destination must read
         * by the same names.
         */
        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putBoolean("fromMoment", this.fromMoment)
                result.putBoolean("fromFilter", this.fromFilter)
                return result
            }
    }

    companion object {
        fun actionGlobalNewMoment(): NavDirections = NavigationMainDirections.actionGlobalNewMoment()


        fun actionNavigationFilterToNavigationEventlist(
            fromMoment: Boolean = false,
            fromFilter: Boolean = false
        ): NavDirections = ActionNavigationFilterToNavigationEventlist(fromMoment, fromFilter)
    }
}
