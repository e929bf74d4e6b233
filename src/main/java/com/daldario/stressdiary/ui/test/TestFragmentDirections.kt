/*
 * Builds the navigation actions that leave the test screen. Each companion function wraps its
 * arguments in a private NavDirections object, which pairs an action id with a Bundle. The
 * new-moment action is delegated to NavigationMainDirections, so callers only ever see the
 * NavDirections interface.
 */
package com.daldario.stressdiary.ui.test

import android.os.Bundle
import androidx.navigation.NavDirections
import com.daldario.stressdiary.NavigationMainDirections
import com.daldario.stressdiary.R

class TestFragmentDirections private constructor() {
    private data class ActionNavigationTestToNavigationHelp(
            val helpId: String,
            val helpTag: String? = null
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_navigation_test_to_navigation_help

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("help_id", this.helpId)
            // helpTag is stored even when it is null, so the "help_tag" key is always present in
            // the bundle and reading it may yield null.
            result.putString("help_tag", this.helpTag)
            return result
        }
    }

    private data class ActionNavigationTestToNavigationQuestion(
        val questionId: Long
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_navigation_test_to_navigation_question

        override fun getArguments(): Bundle {
            val result = Bundle()
            // The id travels as a Long under "question_id", so the receiving side must read it
            // back with getLong.
            result.putLong("question_id", this.questionId)
            return result
        }
    }

    companion object {
        fun actionNavigationTestToNavigationHelp(helpId: String, helpTag: String? = null):
                NavDirections = ActionNavigationTestToNavigationHelp(helpId, helpTag)

        fun actionNavigationTestToNavigationQuestion(questionId: Long): NavDirections =
                ActionNavigationTestToNavigationQuestion(questionId)

        fun actionGlobalNewMoment(): NavDirections =
                NavigationMainDirections.actionGlobalNewMoment()
    }
}
