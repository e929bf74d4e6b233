/*
 * Builds the navigation directions that lead away from the moment view container. Three directions
 * put arguments in a Bundle (a day, a moment id, or a help id with a tag), the others carry only
 * an action id, and the global new-moment action comes from NavigationMainDirections. Factories
 * live in the companion because the constructor is private. The keys written here must match what
 * each destination reads; for example, "moment_id" is the key FragmentMomentEditArgs requires.
 */
package com.daldario.stressdiary.ui.moment

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.daldario.stressdiary.NavigationMainDirections
import com.daldario.stressdiary.R

class FragmentMomentViewContainerDirections private constructor() {
    /**
     * The day is passed on unchanged; FragmentMomentView passes its moment's timestamp run through
     * MainActivity.startOfDay.
     */
    private data class ActionNavigationMomentViewToNavigationActions(
        val day: Long
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_navigation_moment_view_to_navigation_actions

        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putLong("day", this.day)
                return result
            }
    }

    /**
     * Always writes "moment_id", so the edit screen's required-argument check passes for anything
     * sent through this direction.
     */
    private data class ActionNavigationMomentViewToNavigationMomentedit(
        val momentId: Long
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_navigation_moment_view_to_navigation_momentedit

        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putLong("moment_id", this.momentId)
                return result
            }
    }

    /**
     * The tag may be null and is still written, so the bundle always has a "help_tag" entry.
     * FragmentMomentView sends "increase" or "habitlow" as the help id with a null tag.
     */
    private data class ActionNavigationMomentViewToNavigationHelp(
        val helpId: String,
        val helpTag: String?
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_navigation_moment_view_to_navigation_help

        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putString("help_id", this.helpId)
                result.putString("help_tag", this.helpTag)
                return result
            }
    }

    companion object {
        fun actionNavigationMomentViewToNavigationActions(day: Long): NavDirections =
                ActionNavigationMomentViewToNavigationActions(day)

        fun actionNavigationMomentViewToNavigationMomentedit(momentId: Long): NavDirections =
                ActionNavigationMomentViewToNavigationMomentedit(momentId)

        fun actionNavigationMomentViewToNavigationHelp(helpId: String, helpTag: String?): NavDirections =
                ActionNavigationMomentViewToNavigationHelp(helpId, helpTag)

        /**
         * The filter, second moment and tutorial pictures directions carry no arguments; each is
         * only an action id.
         */
        fun actionNavigationMomentViewToNavigationFilter(): NavDirections =
                ActionOnlyNavDirections(R.id.action_navigation_moment_view_to_navigation_filter)

        fun actionNavigationMomentViewToNavigationMoment2(): NavDirections =
                ActionOnlyNavDirections(R.id.action_navigation_moment_view_to_navigation_moment2)

        fun actionNavigationMomentViewToTutorialPicsFragment(): NavDirections =
                ActionOnlyNavDirections(R.id.action_navigation_moment_view_to_tutorialPicsFragment)

        /**
         * Returns the main graph's global action, so this screen starts a new moment the same way
         * the edit screen does.
         */
        fun actionGlobalNewMoment(): NavDirections = NavigationMainDirections.actionGlobalNewMoment()
    }
}
