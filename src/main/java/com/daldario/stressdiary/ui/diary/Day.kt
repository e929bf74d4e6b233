/*
 * Groups a Long time with stress, optional actions, resistance and answers; only avgStress is
 * reassignable.
 */
package com.daldario.stressdiary.ui.diary

import com.daldario.stressdiary.database.Actions

data class Day(
    val time: Long,
    var avgStress: Float,
    val actions: Actions?,
    val resistance: Int?,
    val testAnswers: String?,
    val isTestNeeded: Boolean
)
