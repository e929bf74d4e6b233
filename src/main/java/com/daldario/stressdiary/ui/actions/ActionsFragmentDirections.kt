/*
 * Builds the navigation requests that leave the actions screen: one to help that carries
 * arguments, an argument-free one to navigation_moment2, and the global new-moment action taken
 * from the main graph's directions. Only the companion factories create them, because the
 * constructor is private.
 */
package com.daldario.stressdiary.ui.actions

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.daldario.stressdiary.NavigationMainDirections
import com.daldario.stressdiary.R

class ActionsFragmentDirections private constructor() {
    private data class ActionNavigationActionsToNavigationHelp(
        val helpId: String,
        val helpTag: String?
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_navigation_actions_to_navigation_help

        /**
         * Keys help_id and help_tag must match what the help destination reads; a null helpTag is
         * still written.
         */
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("help_id", this.helpId)
            result.putString("help_tag", this.helpTag)
            return result
        }
    }

    companion object {
        fun actionNavigationActionsToNavigationHelp(helpId: String, helpTag: String?):
                NavDirections = ActionNavigationActionsToNavigationHelp(helpId, helpTag)

        fun actionNavigationActionsToNavigationMoment2(): NavDirections =
                ActionOnlyNavDirections(R.id.action_navigation_actions_to_navigation_moment2)

        fun actionGlobalNewMoment(): NavDirections =
                NavigationMainDirections.actionGlobalNewMoment()
    }
}
