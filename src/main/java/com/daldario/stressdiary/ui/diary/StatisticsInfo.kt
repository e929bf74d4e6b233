/*
 * Mutable holder for diary statistics: stress range and average, extreme moments, event rankings,
 * action lists and test results.
 */
package com.daldario.stressdiary.ui.diary

import com.daldario.stressdiary.database.EventWithCount
import com.daldario.stressdiary.database.MomentWithEvent
import com.daldario.stressdiary.database.TestAnswers

class StatisticsInfo {
    /**
     * Starts as true, with every other field at a zero or empty default.
     */
    var empty = true
    var dataForChart: DataForChart? = null
    var avg = 0F
    var min = 0
    var maxMoments: List<MomentWithEvent> = emptyList()
    var minMoments: List<MomentWithEvent> = emptyList()
    var max = 0

    var mostEvents: List<EventWithCount> = emptyList()
    var freqEvents: List<EventWithCount> = emptyList()
    /**
     * Prefilled with five ActionData built from indices 0 to 4; goodActionsList likewise holds
     * indices 0 to 7.
     */
    var badActionsList: List<ActionData> = List(5) { ActionData(it) }
    var goodActionsList: List<ActionData> = List(8) { ActionData(it) }
    var testResults = emptyList<TestAnswers>()
}
