/*
 * Room row for the answers table, converted to and from TestAnswers through the answer digit
 * string.
 */
package com.daldario.stressdiary.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "answers")
data class TestAnswersTable(
    @PrimaryKey val day: Long,
    val answers_list: String,
    val stress_resistance: Int
) {
    fun toModel(): TestAnswers {
        val ans = TestAnswers(day)
        ans.loadAnswersFromString(answers_list)
        // The stored score is copied as it is, not recomputed from the loaded answers.
        ans.stressResistance = stress_resistance
        return ans
    }

    companion object {
        fun fromModel(m: TestAnswers): TestAnswersTable {
            return TestAnswersTable(
                day = m.day,
                answers_list = m.answersString(),
                stress_resistance = m.stressResistance
            )
        }
    }
}
