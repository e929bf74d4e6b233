/*
 * Turns filtered moments into a list of event choices, leaving out events already selected,
 * most-used first.
 */
package com.daldario.stressdiary.database

// список событий для выбора в окне фильтра
internal fun eventsForFilter(list: List<MomentWithEvent>, options: FilterOptions):List<EventWithCount> {
    val mlist = Repository.filterMomentList(list, options, true)
    val elist = mlist.map { m ->
        EventWithCount().apply {
            this.event=null; this.eventCount=0
            m.eventid.let { eid ->
                if (eid!=null) {
                    this.event = Event(m.eventname).apply { this.uid=eid }
                    // Counted over the whole list: three moments with event 5 each get 3, and
                    // distinctBy keeps one; moments without an event stay at 0 and drop out.
                    this.eventCount = mlist.count { it.eventid==eid }
                }
            }
        }
    }
        .filter { it.eventCount>0 && options.events.find { e -> e.uid==it.event?.uid }==null }
        .distinctBy { it.event?.uid }
        .sortedByDescending { it.eventCount }

    return elist
}
