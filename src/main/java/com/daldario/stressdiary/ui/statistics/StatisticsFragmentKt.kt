package com.daldario.stressdiary.ui.statistics

import com.daldario.stressdiary.Common
import com.daldario.stressdiary.database.MomentWithEvent
import com.daldario.stressdiary.database.TestAnswers
import lecho.lib.hellocharts.model.PointValue

// x axis is in whole minutes
fun pointValueFromMoment(mom: MomentWithEvent):PointValue {
    // Milliseconds become whole minutes, e.g. 120000 ms gives x = 2.0; a missing moment gives (0,
    // 0).
    return PointValue((mom.moment?.datetime?.time?:0).div(60_000).toFloat(), (mom.moment?.stressValue() ?: 0).toFloat())
}

fun pointValueFromTestResult(mom: TestAnswers):PointValue {
    // The day is in milliseconds too, so both series share the minute x axis.
    return PointValue((mom.day).div(60_000).toFloat(), Common.resistancePercentByLevel(mom.stressResistance).toFloat())
}
