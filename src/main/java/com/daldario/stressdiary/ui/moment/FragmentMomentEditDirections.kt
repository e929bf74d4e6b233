/*
 * Builds the navigation directions that lead away from the moment edit screen. One direction
 * carries two boolean flags in a Bundle, the others carry only an action id, and the global
 * new-moment action comes from NavigationMainDirections. The private constructor means callers use
 * only the companion factories.
 */
package com.daldario.stressdiary.ui.moment

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.daldario.stressdiary.NavigationMainDirections
import com.daldario.stressdiary.R

class FragmentMomentEditDirections private constructor() {
    /**
     * Both flags default to false, and getArguments writes both keys every time, so the target
     * always receives explicit values under "fromMoment" and "fromFilter".
     */
    private data class ActionNavigationMomenteditToNavigationEventlist(
        val fromMoment: Boolean = false,
        val fromFilter: Boolean = false
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_navigation_momentedit_to_navigation_eventlist

        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putBoolean("fromMoment", this.fromMoment)
                result.putBoolean("fromFilter", this.fromFilter)
                return result
            }
    }

    companion object {
        fun actionNavigationMomenteditToNavigationEventlist(fromMoment: Boolean = false,
                fromFilter: Boolean = false): NavDirections = ActionNavigationMomenteditToNavigationEventlist(fromMoment,
                fromFilter)

        fun actionNavigationMomenteditToNavigationMoment2(): NavDirections =
                ActionOnlyNavDirections(R.id.action_navigation_momentedit_to_navigation_moment2)

        fun actionNavigationMomenteditToCauseListFragment(): NavDirections =
                ActionOnlyNavDirections(R.id.action_navigation_momentedit_to_causeListFragment)

        /**
         * Returns the main graph's global action, so this screen starts a new moment through the
         * same action id as the rest of the app.
         */
        fun actionGlobalNewMoment(): NavDirections = NavigationMainDirections.actionGlobalNewMoment()
    }
}
