package com.daldario.stressdiary.ui.diary

import com.daldario.stressdiary.database.EventWithCount

/**
 * Descending by eventCount; equal counts give 0, so stable sorts keep input order.
 */
class EventCountDescendingComparator2<T> : Comparator<T> {
    override fun compare(e1: T, e2: T): Int =
        compareValues((e2 as EventWithCount).eventCount, (e1 as EventWithCount).eventCount)
}
