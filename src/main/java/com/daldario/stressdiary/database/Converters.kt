/*
 * Room type converters that map java.sql.Timestamp to and from its epoch-millisecond Long, passing
 * null through unchanged.
 */
package com.daldario.stressdiary.database

import androidx.room.TypeConverter
import java.sql.Timestamp

class Converters {
    @TypeConverter
    fun fromTimestamp(value: Long?): Timestamp? {
        return value?.let { Timestamp(it) }
    }

    @TypeConverter
    fun dateToTimestamp(date: Timestamp?): Long? {
        return date?.time
    }
}
