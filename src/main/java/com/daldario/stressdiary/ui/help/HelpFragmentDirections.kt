/*
 * Builds the NavDirections the help screen can follow: a self-navigation that carries a help id
 * and an optional tag, three actions without arguments to the contents, gift and moment2
 * destinations, and the global new-moment action from NavigationMainDirections. The private
 * constructor leaves the companion factories as the only way in.
 */
package com.daldario.stressdiary.ui.help

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.daldario.stressdiary.NavigationMainDirections
import com.daldario.stressdiary.R

class HelpFragmentDirections private constructor() {
    companion object {

        fun actionNavigationHelpSelf(
            helpId: String,
            helpTag: String?
        ): NavDirections {
            return ActionNavigationHelpSelf(helpId, helpTag)
        }

        fun actionNavigationHelpToNavigationHelpContents(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_navigation_help_to_navigation_help_contents)
        }

        fun actionNavigationHelpToNavigationGift(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_navigation_help_to_navigation_gift)
        }

        fun actionNavigationHelpToNavigationMoment2(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_navigation_help_to_navigation_moment2)
        }

        fun actionGlobalNewMoment(): NavDirections {
            return NavigationMainDirections.actionGlobalNewMoment()
        }
    }

    /**
     * Its bundle uses the same keys as HelpFragmentArgs, so the destination can rebuild its
     * arguments with HelpFragmentArgs.fromBundle.
     */
    private data class ActionNavigationHelpSelf(
        val helpId: String,
        val helpTag: String?
    ) : NavDirections {
        override fun getActionId(): Int
        = R.id.action_navigation_help_self

        override fun getArguments(): Bundle
        = Bundle().apply {
            putString("help_id", helpId)
            // A null helpTag is still written, so the key is present, as fromBundle requires.
            putString("help_tag", helpTag)
        }
    }
}
