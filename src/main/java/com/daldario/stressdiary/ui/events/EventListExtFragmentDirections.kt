/*
 * Builds the navigation actions for the extended event list screen. A private data class pairs the
 * action id that leads to the event editor with a Bundle holding the fromMoment flag. The
 * companion exposes a factory for that action and forwards the shared new-moment action.
 */
package com.daldario.stressdiary.ui.events

import android.os.Bundle
import androidx.navigation.NavDirections
import com.daldario.stressdiary.NavigationMainDirections
import com.daldario.stressdiary.R

class EventListExtFragmentDirections private constructor() {
    private data class ActionNavigationEventlistExtToNavigationEventedit(val fromMoment: Boolean = false) : NavDirections {
        override fun getActionId(): Int = R.id.action_navigation_eventlist_ext_to_navigation_eventedit

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putBoolean("fromMoment", this.fromMoment)
            return result
        }
    }

    companion object {
        fun actionNavigationEventlistExtToNavigationEventedit(fromMoment: Boolean = false):
                NavDirections = ActionNavigationEventlistExtToNavigationEventedit(fromMoment)

        fun actionGlobalNewMoment(): NavDirections = NavigationMainDirections.actionGlobalNewMoment()
    }
}
