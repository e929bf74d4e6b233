/*
 * Room entity for the "moments" table, one diary entry with its time, smile, stress, event,
 * situation and cause. The -1 indexes and null ids are the constructor defaults, and datetime
 * defaults to the creation moment.
 */
package com.daldario.stressdiary.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.sql.Timestamp

@Entity(tableName = "moments")
data class Moment(
    @ColumnInfo(name = "datetime")
    val datetime: Timestamp?  = Timestamp(System.currentTimeMillis()),

    @ColumnInfo(name = "smileind")
    val smileInd: Int = -1,

    @ColumnInfo(name = "smiletext")
    val smileText: String = "",

    @ColumnInfo(name = "stress")
    val stress:Int = -1,

    @ColumnInfo(name = "event")
    val eventId:Long ? = null,

    @ColumnInfo(name = "eventtext")
    val eventText:String = "",

    @ColumnInfo(name = "situationind")
    val situationInd:Int = -1,

    @ColumnInfo(name = "situationtext")
    val situationText:String = "",

    @ColumnInfo(name = "causetext")
    val causeText:String = "",

    @ColumnInfo(name = "causevalue")
    val causeValue:String ? = null,
){
    /**
     * Declared in the body, so uid is left out of equals, hashCode, toString and copy; Room
     * assigns a new id on insert while it is 0.
     */
    @PrimaryKey(autoGenerate = true)
    var uid: Long = 0L

    /**
     * Turns the stress index into a score: 0 gives 10, 9 gives 100, and the unset -1 gives 0.
     */
    fun stressValue(): Int  {
        return (stress+1)*10
    }
}
