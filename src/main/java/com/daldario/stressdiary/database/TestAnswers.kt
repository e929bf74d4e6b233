/*
 * Holds one day's test result in memory: twenty integer answers, and a score that
 * calcStressResistance sets to their sum.
 */
package com.daldario.stressdiary.database

class TestAnswers (
    val day: Long
) {
    val answers = mutableListOf<Int>().apply {
        for (i in 0 until 20) {
            add(0)
        }
    }
    var stressResistance = 0

    fun answersString(): String {
        return answers.joinToString(separator = "")
    }

    // Each character of the string holds one answer digit
    fun loadAnswersFromString(s: String) {
        // Reading stops at the string's end, so a shorter string leaves the later answers as they
        // were.
        for ((i, char) in s.withIndex()) {
            answers[i] = Integer.parseInt(char.toString())
        }
    }

    fun calcStressResistance() {
        stressResistance = answers.sum()
    }
}
