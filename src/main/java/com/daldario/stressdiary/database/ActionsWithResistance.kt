/*
 * Query result linking a day to the Actions row with the same day, plus optional resistance and
 * test answers.
 */
package com.daldario.stressdiary.database

import androidx.room.Relation

data class ActionsWithResistance(
    val day:Long,
    @Relation(
        parentColumn = "day", entityColumn = "day"
    )
    var actions: Actions? = null,
    var resistance: Int? = null,
    var testAnswers: String? = null
)
