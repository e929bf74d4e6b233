/*
 * Export record of one moment, holding time, mood, stress, event, situation and cause as plain
 * values.
 */
package com.daldario.stressdiary.ui.export

data class MomentJson(
    val datetime: Long,
    val smileInd: Int,
    val smileText: String,
    val stress: Int,
    val eventName: String,
    val eventText: String,
    val situationInd: Int,
    val situationText: String,
    val causeText: String,
    val causeValue: String,
)
