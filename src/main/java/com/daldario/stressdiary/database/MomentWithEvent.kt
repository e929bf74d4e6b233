package com.daldario.stressdiary.database

import androidx.room.Embedded
import androidx.room.Relation

class MomentWithEvent {
    @Embedded
    var moment: Moment ? = null

    /**
     * Loads eventname from the Event row whose eventid matches this moment's event column.
     */
    @Relation(parentColumn = "event", entityColumn = "eventid", entity = Event::class, projection = ["eventname"])
    var eventname: String = ""
    var eventid: Long? = null

}
