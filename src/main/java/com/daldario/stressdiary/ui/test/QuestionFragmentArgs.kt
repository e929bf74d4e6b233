/*
 * Carries the question id into QuestionFragment as a Long Bundle entry under "question_id",
 * converting in both directions.
 */
package com.daldario.stressdiary.ui.test

import android.os.Bundle
import androidx.navigation.NavArgs

data class QuestionFragmentArgs(
    val questionId: Long
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("question_id", this.questionId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): QuestionFragmentArgs {
            bundle.setClassLoader(QuestionFragmentArgs::class.java.classLoader)
            val __questionId : Long
            // The argument has no default, so a Bundle without the key fails with
            // IllegalArgumentException instead of yielding 0.
            if (bundle.containsKey("question_id")) {
                __questionId = bundle.getLong("question_id")
            } else {
                throw IllegalArgumentException("Required argument \"question_id\" is missing and does not have an android:defaultValue")
            }
            return QuestionFragmentArgs(__questionId)
        }
    }
}
