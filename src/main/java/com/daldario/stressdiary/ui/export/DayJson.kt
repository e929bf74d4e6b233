/*
 * Export record holding one day's good and bad actions and texts.
 */
package com.daldario.stressdiary.ui.export

data class DayJson(
    val day: Long,
    val goodActions: String,
    val badActions: String,
    val goodText: String,
    val badText: String,
)
