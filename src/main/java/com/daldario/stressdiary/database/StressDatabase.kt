/*
 * Binds the four entity tables into a Room database at schema version 4 and supplies the steps to
 * upgrade stored data from version 2.
 */
package com.daldario.stressdiary.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(entities = [Event::class, Moment::class, TestAnswersTable::class, Actions::class], version = 4)
@TypeConverters(Converters::class)
abstract class StressDatabase: RoomDatabase() {
    abstract fun dao(): StressDao
}

val migrationFrom2To3 = object : Migration(2, 3) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Existing moments get null in the new causevalue column.
        database.execSQL("ALTER TABLE moments ADD COLUMN causevalue TEXT")
    }
}

val migrationFrom3To4 = object : Migration(3, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Creates the answers table to match TestAnswersTable: day as primary key, plus the answer
        // string and the score, all non-null.
        database.execSQL("CREATE TABLE `answers` (`day` INTEGER NOT NULL, " +
                "`answers_list` TEXT NOT NULL, " +
                "`stress_resistance` INTEGER NOT NULL, " +
                "PRIMARY KEY(`day`))"
        )
    }
}
