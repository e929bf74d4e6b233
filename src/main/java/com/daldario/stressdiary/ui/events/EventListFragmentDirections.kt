/*
 * Builds the navigation actions that leave the event list. The edit action carries only
 * fromMoment, so fromFilter is never passed on from this screen.
 */
package com.daldario.stressdiary.ui.events

import android.os.Bundle
import androidx.navigation.NavDirections
import com.daldario.stressdiary.NavigationMainDirections
import com.daldario.stressdiary.R

class EventListFragmentDirections private constructor() {
    companion object {
        fun actionNavigationEventlistToNavigationEventedit(fromMoment: Boolean = false): NavDirections =
            ActionNavigationEventlistToNavigationEventedit(fromMoment)

        /**
         * Delegates to the app-wide new-moment action, so this screen shares that destination's
         * arguments.
         */
        fun actionGlobalNewMoment(): NavDirections = NavigationMainDirections.actionGlobalNewMoment()
    }

    private data class ActionNavigationEventlistToNavigationEventedit(
        val fromMoment: Boolean = false
    ) : NavDirections {
        override fun getActionId(): Int =
            R.id.action_navigation_eventlist_to_navigation_eventedit

        override fun getArguments(): Bundle {
            val result = Bundle()
            // The key must match the edit destination's argument name; for example,
            // fromMoment=true puts true under "fromMoment".
            result.putBoolean("fromMoment", this.fromMoment)
            return result
        }
    }
}
