/*
 * Orders events by eventCount, highest first, by comparing b against a.
 */
package com.daldario.stressdiary.database

class AllEventsWithCountComparator : Comparator<EventWithCount> {
    override fun compare(a: EventWithCount, b: EventWithCount): Int = compareValues(b.eventCount, a.eventCount)
}
