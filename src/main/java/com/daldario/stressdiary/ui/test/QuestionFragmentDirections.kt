/*
 * Builds the NavDirections that QuestionFragment navigates with. One is a self action carrying the
 * next question id; the other goes to the test result, carrying the day and the serialized
 * answers. The private constructor and private action classes leave the companion factories as the
 * only way to obtain them.
 */
package com.daldario.stressdiary.ui.test

import android.os.Bundle
import androidx.navigation.NavDirections
import com.daldario.stressdiary.NavigationMainDirections
import com.daldario.stressdiary.R

class QuestionFragmentDirections private constructor() {
    private data class ActionNavigationQuestionSelf(
        val questionId: Long
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_navigation_question_self

        /**
         * The key must match ARG_QUESTION_ID, because the receiving fragment reads the id back
         * from this Bundle.
         */
        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putLong("question_id", this.questionId)
                return result
            }
    }

    private data class ActionNavigationQuestionToNavigationTestresult(
        val day: Long,
        val answers: String
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_navigation_question_to_navigation_testresult

        /**
         * The result destination receives day as a Long and answers as a String under these keys.
         */
        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putLong("day", this.day)
                result.putString("answers", this.answers)
                return result
            }
    }

    companion object {
        fun actionNavigationQuestionSelf(questionId: Long): NavDirections =
            ActionNavigationQuestionSelf(questionId)

        fun actionNavigationQuestionToNavigationTestresult(day: Long, answers: String):
                NavDirections = ActionNavigationQuestionToNavigationTestresult(day, answers)

        /**
         * Delegates to NavigationMainDirections, exposing the same global action from this
         * destination.
         */
        fun actionGlobalNewMoment(): NavDirections = NavigationMainDirections.actionGlobalNewMoment()
    }
}
