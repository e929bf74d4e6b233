package com.daldario.stressdiary.database

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Each collect starts a fresh collection of source; no sorted list is cached between collectors.
 */
class AllEventsWithCountFlow(
    private val source: Flow<List<EventWithCount>>
) : Flow<List<EventWithCount>> {
    override suspend fun collect(collector: FlowCollector<List<EventWithCount>>) {
        // Pass every source list on, sorted by event count, highest first
        source.collect(AllEventsWithCountCollector(collector, this@AllEventsWithCountFlow))
    }
}
