package com.daldario.stressdiary.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "actions")
data class Actions(var day: Long? = null) {
    /**
     * Left at 0, Room generates the key when the row is inserted.
     */
    @PrimaryKey(autoGenerate = true)var uid: Long = 0

    @ColumnInfo(name = "bad_actions")
    var badActions: String = "00000"

    @ColumnInfo(name = "good_actions")
    var goodActions: String = "00000000"

    @ColumnInfo(name = "bad_text")
    var badText: String = ""

    @ColumnInfo(name = "good_text")
    var goodText: String = ""
}
