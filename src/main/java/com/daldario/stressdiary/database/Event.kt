package com.daldario.stressdiary.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "events")
data class Event(@ColumnInfo(name="name") val name: String = "") {
    /**
     * Declared in the body, so uid is left out of equals and hashCode.
     */
    @PrimaryKey(autoGenerate = true) var uid: Long = 0
}
