/*
 * Declares the Room queries over the events, moments, answers and actions tables that the
 * Repository extensions call. Methods returning Flow run again and emit a fresh result whenever a
 * table they read changes. The methods named with Value, the counts and the writes run once and
 * block the calling thread. Moments point to events through their event column, and answers are
 * keyed by a day number.
 */
package com.daldario.stressdiary.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface StressDao {
    /**
     * ABORT makes a clash on a unique or primary key throw instead of inserting; the returned Long
     * is the new row's rowid.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    fun addEvent(event: Event): Long

    /**
     * Because the join is inner, an event that has no moments yields no row here.
     */
    @Transaction
    @Query("SELECT events.uid, events.name, COUNT(moments.event) as count FROM events INNER JOIN moments ON events.uid = moments.event WHERE events.uid == :uid GROUP BY events.name")
    fun getEventById(uid: Long): Flow<Event>

    /**
     * Rows are grouped by name, so events that share a name merge into one row with a combined
     * count. Events without moments are listed with count 0.
     */
    @Transaction
    @Query("SELECT events.uid, events.name, COUNT(moments.event) as eventCount FROM events LEFT JOIN moments ON events.uid = moments.event GROUP BY events.name")
    fun getAllEventsWithCount(): Flow<List<EventWithCount>>

    @Query("DELETE FROM events")
    fun deleteAllEvents()

    @Query("DELETE FROM moments")
    fun deleteAllMoments()

    /**
     * This query touches only the events table; deleteMomentsWithEvent clears the moments that
     * point at the same uid.
     */
    @Query("DELETE FROM events WHERE uid == :uid")
    fun deleteEvent(uid: Long)

    @Query("DELETE FROM moments WHERE event == :uid")
    fun deleteMomentsWithEvent(uid: Long)

    @Query("DELETE FROM moments WHERE uid == :uid")
    fun deleteMoment(uid: Long)

    /**
     * With duplicate names, LIMIT 1 returns one of them, and no ORDER BY fixes which; the result
     * is null when no event has the name.
     */
    @Query("SELECT * FROM events WHERE name == :name LIMIT 1")
    fun getEventByName(name: String): Event?

    @Query("SELECT * FROM events")
    fun getAllEvents(): Flow<List<Event>>

    @Query("SELECT * FROM events")
    fun getAllEventsValue(): List<Event>?

    @Query("SELECT COUNT(*) FROM events")
    fun eventsCount(): Int
    /**
     * momentsCount below runs this same query.
     */
    @Query("SELECT COUNT(*) FROM moments")
    fun getMomentCount(): Int

    /**
     * The left join keeps moments whose event is missing; for those, eventid is null and IFNULL
     * turns eventname into an empty string.
     */
    @Transaction
    @Query("SELECT moments.*, events.uid AS eventid, IFNULL(events.name, '') AS eventname FROM moments LEFT JOIN events ON moments.event = events.uid")
    fun getAllMomentsWithEvents(): Flow<List<MomentWithEvent>>

    @Transaction
    @Query("SELECT moments.*, events.uid AS eventid, IFNULL(events.name, '') AS eventname FROM moments LEFT JOIN events ON moments.event = events.uid")
    fun getAllMomentsWithEventsValue(): List<MomentWithEvent>

    @Query("SELECT * FROM moments")
    fun getAllMoments(): Flow<List<Moment>>

    /**
     * Filters the same left join down to the single moment with this uid.
     */
    @Transaction
    @Query("SELECT moments.*, events.uid AS eventid, IFNULL(events.name, '') AS eventname FROM moments LEFT JOIN events ON moments.event = events.uid WHERE moments.uid == :id")
    fun getMomentByIdValue(id: Long) : MomentWithEvent

    @Query("SELECT COUNT(*) FROM moments")
    fun momentsCount(): Int
    @Insert(onConflict = OnConflictStrategy.ABORT)
    fun addMoment(moment: Moment): Long

    @Update
    fun updateMoment(moment: Moment)

    @Update
    fun updateEvent(event: Event)

    @Query("SELECT * FROM answers")
    fun getAllAnswers(): Flow<List<TestAnswersTable>>

    @Query("SELECT * FROM answers")
    fun getAllAnswersValue(): List<TestAnswersTable>
    @Query("DELETE FROM answers")
    fun deleteAllAnswers()
    @Query("SELECT * FROM actions")
    fun getAllActions(): Flow<List<Actions>>

    @Query("SELECT * FROM actions")
    fun getAllActionsValue(): List<Actions>?
    @Query("DELETE FROM actions")
    fun deleteAllActions()

    /**
     * Day is the primary key of answers, so at most one row matches; the flow emits null while
     * that day has none.
     */
    @Query("SELECT * FROM answers WHERE day == :day")
    fun getAnswersByDay(day: Long): Flow<TestAnswersTable?>?

    @Query("SELECT * FROM actions WHERE day == :day")
    fun getActionsByDay(day: Long): Flow<Actions?>

    /**
     * REPLACE removes any row with the same day before inserting, so saving twice for one day
     * keeps only the latest answers.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveAnswers(answers: TestAnswersTable)

    /**
     * REPLACE likewise overwrites the actions row that shares the new row's primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveActions(actions: Actions)

    @Query("DELETE FROM answers WHERE day == :day")
    fun deleteAnswersForDay(day: Long)

    @Query("SELECT * FROM answers WHERE day == :day")
    fun getAnswersByDayValue(day: Long): TestAnswersTable?

    @Query("SELECT * FROM actions WHERE day == :day")
    fun getActionsByDayValue(day: Long): Actions?

}
