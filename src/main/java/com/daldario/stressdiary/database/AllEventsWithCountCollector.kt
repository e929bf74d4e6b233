/*
 * Re-emits each incoming list to the wrapped collector, sorted by event count from highest to
 * lowest.
 */
package com.daldario.stressdiary.database

import kotlinx.coroutines.flow.FlowCollector

class AllEventsWithCountCollector(
    private val collector: FlowCollector<List<EventWithCount>>,
    private val flow: AllEventsWithCountFlow
) : FlowCollector<List<EventWithCount>> {
    override suspend fun emit(value: List<EventWithCount>) {
        // Sort in collector
        val sortedValues = value.sortedWith(AllEventsWithCountComparator())
        collector.emit(sortedValues)
    }
}
