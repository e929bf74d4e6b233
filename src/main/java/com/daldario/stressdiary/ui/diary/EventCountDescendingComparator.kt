package com.daldario.stressdiary.ui.diary

import com.daldario.stressdiary.database.EventWithCount

/**
 * Highest eventCount first; elements must be EventWithCount or the cast throws.
 * Equal counts give 0, so stable sorts keep input order.
 */
class EventCountDescendingComparator<T> : Comparator<T> {
    override fun compare(e1: T, e2: T): Int =
        compareValues((e2 as EventWithCount).eventCount, (e1 as EventWithCount).eventCount)
}
