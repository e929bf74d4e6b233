package com.daldario.stressdiary.ui.diary

import com.daldario.stressdiary.database.MomentWithEvent

import java.util.Comparator

import kotlin.comparisons.compareValues

/**
 * Oldest first; compareValues orders a null datetime before any non-null one.
 */
internal class MomentDatetimeComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Throws ClassCastException for any element that is not a MomentWithEvent. A null moment
        // or datetime sorts before any non-null one.
        val aTime = (a as MomentWithEvent).moment?.datetime
        val bTime = (b as MomentWithEvent).moment?.datetime

        return compareValues(aTime, bTime)
    }

}
