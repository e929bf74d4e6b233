/*
 * Query result embedding an Event's columns alongside an eventCount that defaults to zero.
 */
package com.daldario.stressdiary.database

import androidx.room.ColumnInfo
import androidx.room.Embedded

class EventWithCount {
    @Embedded
    var event: Event? = null
    @ColumnInfo(defaultValue = "0")
    var eventCount: Int = 0
}
