/*
 * Sorts by eventCount, highest first, because b is compared against a.
 */
package com.daldario.stressdiary.database

class EventsForFilterComparator : Comparator<EventWithCount> {
    override fun compare(a: EventWithCount, b: EventWithCount): Int = compareValues(b.eventCount, a.eventCount)
}
