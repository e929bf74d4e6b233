package com.daldario.stressdiary.database

import androidx.room.Embedded

class MomentWithEvent {
    @Embedded
    var moment: Moment ? = null

    /**
     * Filled by the queries from the Event row whose uid matches this moment's event column ("" and
     * null when there is none).
     */
    var eventname: String = ""
    var eventid: Long? = null

}
