/*
 * Holds one answer set and a shuffled question order. A displayed position maps through
 * getQuestionIndex to an answer slot, for example order [2,0,1] sends position 0 to slot 2.
 */
package com.daldario.stressdiary.ui.test

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.daldario.stressdiary.MainActivity
import com.daldario.stressdiary.database.TestAnswers

class TestViewModel(val app: Application) : AndroidViewModel(app) {
    private val questionList = mutableListOf<Int>()
    var answers = TestAnswers(MainActivity.startOfDay())

    fun answerTheQuestion(ind: Int, answer: Int) {
        answers.answers[getQuestionIndex(ind)] = answer
    }

    fun initSequence() {
        // The old answers are replaced with a fresh set for the current day, so a new sequence
        // also clears earlier answers.
        answers = TestAnswers(MainActivity.startOfDay())
        val len = answers.answers.size
        questionList.clear()
        for (i in 0 until len)
            questionList.add(i)
        questionList.shuffle()
    }

    fun getQuestionIndex(ind: Int): Int {
        if (questionList.isEmpty()) {
            initSequence()
        }
        // The order is created lazily on first use. ind must lie in 0 until the answer count.
        return questionList[ind]
    }
}
