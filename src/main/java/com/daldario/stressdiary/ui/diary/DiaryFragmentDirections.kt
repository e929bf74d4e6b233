/*
 * Builds the NavDirections that the diary screen passes to the navigation controller, one factory
 * per outgoing action in the companion object. Actions without arguments come back as
 * ActionOnlyNavDirections holding just the action id. Actions with arguments come back as private
 * data classes that pair the action id with a Bundle built from their properties. The Bundle keys
 * ("day", "moment_id", "help_id", "help_tag", "answers") are what the receiving side must read
 * them back by.
 */
package com.daldario.stressdiary.ui.diary

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.daldario.stressdiary.NavigationMainDirections
import com.daldario.stressdiary.R

/**
 * The private constructor means no instance is ever made; callers use only the companion
 * factories.
 */
class DiaryFragmentDirections private constructor() {
    /**
     * Being a data class, two directions with the same day compare equal. getArguments builds a
     * new Bundle on each call, so day = 3 yields {"day": 3L}.
     */
    private data class ActionNavigationDiaryToNavigationActions(val day: Long) : NavDirections {
        override fun getActionId(): Int = R.id.action_navigation_diary_to_navigation_actions

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putLong("day", this.day)
            return result
        }
    }

    private data class ActionNavigationDiaryToFragmentMomentView(val momentId: Long) :
        NavDirections {
        override fun getActionId(): Int = R.id.action_navigation_diary_to_fragmentMomentView

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putLong("moment_id", this.momentId)
            return result
        }
    }

    private data class ActionNavigationDiaryToNavigationHelp(
        val helpId: String,
        val helpTag: String?
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_navigation_diary_to_navigation_help

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("help_id", this.helpId)
            // helpTag may be null; the key "help_tag" is still written, holding null.
            result.putString("help_tag", this.helpTag)
            return result
        }
    }

    private data class ActionNavigationDiaryToNavigationTestresult(
        val day: Long,
        val answers: String
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_navigation_diary_to_navigation_testresult

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putLong("day", this.day)
            // Both values share one Bundle: day is stored as a Long and answers as a String.
            result.putString("answers", this.answers)
            return result
        }
    }

    companion object {
        /**
         * This delegates to the global action in NavigationMainDirections instead of an action on
         * this screen.
         */
        fun actionGlobalNewMoment(): NavDirections =
            NavigationMainDirections.actionGlobalNewMoment()

        fun actionNavigationDiaryToNavigationActions(day: Long): NavDirections =
            ActionNavigationDiaryToNavigationActions(day)

        fun actionNavigationDiaryToFragmentMomentView(momentId: Long): NavDirections =
            ActionNavigationDiaryToFragmentMomentView(momentId)

        /**
         * No arguments are passed here, so ActionOnlyNavDirections supplies an empty argument
         * Bundle.
         */
        fun actionNavigationDiaryToNavigationStatistics(): NavDirections =
            ActionOnlyNavDirections(R.id.action_navigation_diary_to_navigation_statistics)

        fun actionNavigationDiaryToNavigationSettings(): NavDirections =
            ActionOnlyNavDirections(R.id.action_navigation_diary_to_navigation_settings)

        fun actionNavigationDiaryToNavigationHelp(helpId: String, helpTag: String?): NavDirections =
            ActionNavigationDiaryToNavigationHelp(helpId, helpTag)

        fun actionNavigationDiaryToNavigationFilter(): NavDirections =
            ActionOnlyNavDirections(R.id.action_navigation_diary_to_navigation_filter)

        fun actionNavigationDiaryToTutorial01Fragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_navigation_diary_to_tutorial01Fragment)

        fun actionNavigationDiaryToOnboard01Fragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_navigation_diary_to_onboard01Fragment)

        fun actionNavigationDiaryToNavigationTest(): NavDirections =
            ActionOnlyNavDirections(R.id.action_navigation_diary_to_navigation_test)

        fun actionNavigationDiaryToNavigationTestresult(
            day: Long,
            answers: String
        ): NavDirections = ActionNavigationDiaryToNavigationTestresult(day, answers)

        fun actionNavigationDiaryToTutorial02Fragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_navigation_diary_to_tutorial02Fragment)
    }
}
