/*
 * Export record pairing a day value with its answers text and resistance.
 */
package com.daldario.stressdiary.ui.export

data class AnswersJson(
    val day: Long,
    val answers: String,
    val resistance: Int
)
