/*
 * Robolectric tests that start the app and check Repository against its real database: default
 * events seeded on first launch, the upgrade of a version 2 diary, moments saved and edited
 * through MomentViewModel, event deletion taking its moments, the filter rules, the merging of a
 * day's habits and test, and the lookup of the previous test. The helpers read the database
 * synchronously: db blocks on a suspend call, and events and moments take the current rows.
 * startSeeded waits for seeding before a test adds its own rows. saveMoment pumps the main looper
 * until the write has landed.
 */
package com.daldario.stressdiary.database

import androidx.activity.viewModels
import com.daldario.stressdiary.MainActivity
import com.daldario.stressdiary.MainActivity.Companion.startOfDay
import com.daldario.stressdiary.R
import com.daldario.stressdiary.startApp
import com.daldario.stressdiary.ui.diary.DiaryItem
import com.daldario.stressdiary.ui.diary.DiaryViewModel
import com.daldario.stressdiary.ui.moment.MomentViewModel
import com.daldario.stressdiary.ui.settings.TimeHM
import com.daldario.stressdiary.waitFor
import java.sql.Timestamp
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    /**
     * A getter, so every use reads the application Robolectric holds for the running test rather
     * than one captured when the class was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Milliseconds; day is a fixed 24 hours, which is why dayStart adds 12 hours before rounding
     * down to a day's start.
     */
    private val hour = 3600_000L
    private val day = 24 * hour

    /** The start of the day [daysAgo] days before today, also across a clock change. */
    private fun dayStart(daysAgo: Int) = startOfDay(startOfDay() - daysAgo * day + 12 * hour)

    /**
     * Blocks the test thread until the suspend block returns and hands back its result; the
     * Repository calls in this class go through it.
     */
    private fun <T> db(block: suspend () -> T): T = runBlocking { block() }

    /**
     * Takes the first emission of the flow and drops the counts. The `!!` makes any row without an
     * event fail the test. Sorting by uid puts events in insertion order, so index 0 and 1 are the
     * first two seeded names.
     */
    private fun events() = db { Repository.getAllEventsWithCount(app).first() }.map { it.event!! }.sortedBy { it.uid }

    private fun moments() = db { Repository.getAllMomentsValue(app) }

    /** Starts the app and waits until its first launch has seeded the default events. */
    private fun startSeeded(): MainActivity = startApp().also {
        // Seeding counts as done only when the table holds exactly as many events as the resource
        // array lists.
        val count = app.resources.getStringArray(R.array.initial_events).size
        waitFor("seeded events") { events().size == count }
    }

    /** Saves a moment through the moment screens' view model, as the flow's last step does. */
    private fun MainActivity.saveMoment(stress: Int, event: Event?, edit: MomentWithEvent? = null) {
        // viewModels on the activity returns the activity-scoped instance, the same one the moment
        // screens share.
        val model = viewModels<MomentViewModel>().value
        // The count before saving tells the wait below when a new row has arrived.
        val before = moments().size
        // A new moment starts from cleared state so values left by an earlier call don't leak in.
        // An edit loads the existing moment so unchanged fields, such as its event, are kept.
        if (edit == null) model.clearAll() else model.loadMoment(edit)
        model.setStressInd(stress)
        event?.let { model.chooseEvent(it) }
        // Passes true only when no moment is being edited.
        model.saveMoment(edit == null)
        // Repository.addMoment waits 50 ms on the main looper, whose clock runs only when moved on
        waitFor("moment saved") { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); moments().size == before + (if (edit == null) 1 else 0) && moments().any { it.moment?.stress == stress } }
    }

    /**
     * Writes straight through Repository, bypassing the screens. The label goes into the moment's
     * eventText field, which the filter test reads back to name each moment.
     */
    private fun addMoment(time: Long, stress: Int, smile: Int, result: Int, event: Event?, label: String) = db {
        Repository.addMoment(app, Moment(Timestamp(time), smile, "", stress, event?.uid, label, result))
    }

    @Test
    fun seededEventsAppearOnceOnFirstLaunch() {
        // The first start seeds. The second start and the explicit addInitialEvents call must then
        // add no duplicates, which the sorted name comparison would catch.
        startSeeded()
        val names = app.resources.getStringArray(R.array.initial_events).toList()
        startApp()
        db { Repository.addInitialEvents(app) }
        assertEquals(names.sorted(), events().map { it.name }.sorted())
        // A name lookup must return the same row, with the same uid, as the full event list.
        assertEquals(events().first { it.name == names[1] }.uid, db { Repository.getEventByName(app, names[1]) }?.uid)
    }

    @Test
    fun aVersion2DiaryIsUpgradedWithItsMomentsAndThenKeepsTestAnswers() {
        // Builds the version 2 tables by hand under the app's database name before the app opens
        // it, so startApp has to upgrade an existing diary.
        app.openOrCreateDatabase("stress-database", 0, null).use {
            it.execSQL("CREATE TABLE events (name TEXT NOT NULL, uid INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
            it.execSQL("CREATE TABLE moments (datetime INTEGER, smileind INTEGER NOT NULL, smiletext TEXT NOT NULL, stress INTEGER NOT NULL, " +
                "event INTEGER, eventtext TEXT NOT NULL, situationind INTEGER NOT NULL, situationtext TEXT NOT NULL, causetext TEXT NOT NULL, " +
                "uid INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
            it.execSQL("CREATE TABLE actions (day INTEGER, uid INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, bad_actions TEXT NOT NULL, " +
                "good_actions TEXT NOT NULL, bad_text TEXT NOT NULL, good_text TEXT NOT NULL)")
            it.execSQL("INSERT INTO events (name) VALUES ('Work')")
            it.execSQL("INSERT INTO moments (datetime, smileind, smiletext, stress, event, eventtext, situationind, situationtext, causetext) " +
                "VALUES (?, 1, '', 3, 1, '', 0, '', 'boss')", arrayOf(dayStart(1) + 9 * hour))
            // Sets SQLite's user_version to 2, the number the upgrade starts from.
            it.version = 2
        }
        startApp()
        val old = moments().single()
        // After the upgrade the moment keeps its stress and cause text, and its event name still
        // resolves. causeValue is null because version 2 had no column for it.
        assertEquals(listOf(3, "Work", "boss", null), listOf(old.moment?.stress, old.eventname, old.moment?.causeText, old.moment?.causeValue))
        // Saving test answers right after the upgrade shows that the upgraded database can store
        // them.
        db { Repository.saveTestAnswers(app, TestAnswers(dayStart(0)).apply { stressResistance = 20 }) }
        assertEquals(listOf(20), db { Repository.getAllTestAnswersValue(app) }.map { it.stressResistance })
    }

    @Test
    fun aMomentSavedWithAnEventReadsBackWithItsEventAlsoAfterAnEdit() {
        val activity = startSeeded()
        // The second seeded event by uid, so its id differs from the first moment's uid.
        val work = events()[1]
        activity.saveMoment(3, work)
        val saved = moments().single()
        assertEquals(work.uid to work.name, saved.eventid to saved.eventname)

        // The edit passes no event; the event loaded from the saved moment must survive the edit.
        activity.saveMoment(6, null, edit = saved)
        val edited = moments().single()
        assertEquals(6 to work.uid, edited.moment?.stress to edited.eventid)
        assertEquals(work.name, edited.eventname)
    }

    @Test
    fun deletingAnEventRemovesItsMomentsAndNoOther() {
        val activity = startSeeded()
        val (first, second) = events().take(2)
        activity.saveMoment(1, second)
        activity.saveMoment(2, first)
        activity.saveMoment(3, second)
        activity.saveMoment(4, null)
        // The moment of the first event has the second event's id as its own: it must stay.
        assertEquals(second.uid, moments().first { it.moment?.stress == 2 }.moment?.uid)

        // Deleting goes through the view model. The wait below polls until the event row is gone,
        // because the deletion does not finish within this call.
        activity.viewModels<MomentViewModel>().value.deleteEvent(second, "deleted")
        waitFor("event deleted") { events().none { it.uid == second.uid } }
        // Left are stress 2, which has the first event, and stress 4, which has none. The ids
        // don't match by accident: moment 2 shares the deleted event's uid.
        assertEquals(listOf(2, 4), moments().map { it.moment?.stress }.sortedBy { it })
    }

    @Test
    fun filterRulesForDateAndTimeStressEventsSmilesAndResults() {
        // Three fixtures. A is yesterday 09:00 with stress 2, smile 0, result 0 and the first
        // event. B is today 13:30:30 with stress 7, smile 3, result 2 and the second event. C is
        // ten days back at 20:00 with stress 9, smile 5, result 1 and no event.
        startSeeded()
        val (work, family) = events().take(2)
        val today = startOfDay()
        addMoment(dayStart(1) + 9 * hour, 2, 0, 0, work, "A")
        addMoment(today + 13 * hour + 30 * 60_000 + 30_000, 7, 3, 2, family, "B")
        addMoment(dayStart(10) + 20 * hour, 9, 5, 1, null, "C")

        // The filter is set on Repository itself, so each call replaces the previous one. It
        // starts from the default and applies only the given changes, then returns the labels of
        // the matching moments in sorted order.
        fun filtered(set: FilterOptions.() -> Unit): String = db {
            Repository.setFilter(FilterOptions.getDefaultFilter(true).apply(set))
            Repository.getFilteredMoments(app).first().map { it.moment!!.eventText }.sorted().joinToString("")
        }

        assertEquals("ABC", filtered { })
        // date range: from the first day's start through the whole last day, within the time of day
        assertEquals("AB", filtered { filterDateTime = true; datePair = Pair(dayStart(3) + 5 * hour, today) })
        // An end of yesterday's start still keeps A at 09:00 yesterday, because the whole last day
        // counts; B, from today, drops out.
        assertEquals("A", filtered { filterDateTime = true; datePair = Pair(dayStart(3), dayStart(1)) })
        assertEquals("ABC", filtered { filterDateTime = true; datePair = Pair(dayStart(10), today) })
        // B at 13:30:30 passes an upper bound of 13:30, so the time of day is compared by hour and
        // minute only. C at 20:00 is out.
        assertEquals("AB", filtered { filterDateTime = true; datePair = Pair(0L, today); time1 = TimeHM(9, 0); time2 = TimeHM(13, 30) })
        // Moving the start to 09:01 drops A, and ending at 19:59 keeps C out.
        assertEquals("B", filtered { filterDateTime = true; datePair = Pair(0L, today); time1 = TimeHM(9, 1); time2 = TimeHM(19, 59) })
        // With no date range, a time1 of 23:00 still keeps A at 09:00 and C at 20:00.
        assertEquals("ABC", filtered { filterDateTime = true; datePair = null; time1 = TimeHM(23, 0) })
        // stress range, bounds included
        assertEquals("AB", filtered { filterStress = true; stress1 = 2; stress2 = 7 })
        // A's stress of 2 is below 3, and C's 9 sits on the upper bound, which is included.
        assertEquals("BC", filtered { filterStress = true; stress1 = 3; stress2 = 9 })
        // events, by the moment's event id
        assertEquals("A", filtered { filterEvents = true; events = mutableListOf(work) })
        assertEquals("AB", filtered { filterEvents = true; events = mutableListOf(family, work) })
        // smiles and results: the unchecked ones drop out
        assertEquals("BC", filtered { filterSmile = true; smile1 = false })
        // Clearing smile4 and smile6 drops B (index 3) and C (index 5).
        assertEquals("A", filtered { filterSmile = true; smile4 = false; smile6 = false })
        // result3 covers result 2, dropping B; result1 covers result 0, dropping A below.
        assertEquals("AC", filtered { filterResult = true; result3 = false })
        assertEquals("C", filtered { filterResult = true; result1 = false; result3 = false })
        // criteria add up
        assertEquals("B", filtered { filterStress = true; stress1 = 2; filterSmile = true; smile1 = false; smile6 = false })
    }

    @Test
    fun aDaysHabitsAndTestMergeIntoOneDiaryEntryAndATestOnlyDayGetsOne() {
        // Today has habits and a test, two days back has only a test, three days back has only
        // habits.
        val activity = startSeeded()
        val today = startOfDay()
        val testOnly = dayStart(2)
        val habitsOnly = dayStart(3)
        db {
            Repository.saveActions(app, Actions(today).apply { badActions = "10000" })
            Repository.saveActions(app, Actions(habitsOnly).apply { goodActions = "01000000" })
            Repository.saveTestAnswers(app, TestAnswers(today).apply { answers[0] = 3; calcStressResistance() })
            Repository.saveTestAnswers(app, TestAnswers(testOnly).apply { answers[1] = 2; calcStressResistance() })
        }
        // Repository merges actions and test answers per day: a test-only day gets an entry with
        // null actions, and a habits-only day gets a null resistance.
        val merged = db { Repository.getAllActionsWithResistance(app).first() }.sortedByDescending { it.day }
        assertEquals(listOf(today, testOnly, habitsOnly), merged.map { it.day })
        // The habits-only day saved only good actions, yet its bad string reads back as five
        // zeros.
        assertEquals(listOf("10000", null, "00000"), merged.map { it.actions?.badActions })
        // A single answer of 3 or 2, run through calcStressResistance, gives a resistance of 3 or
        // 2.
        assertEquals(listOf(3, 2, null), merged.map { it.resistance })

        val diary = activity.viewModels<DiaryViewModel>().value.allDiaryItems
        // The diary builds day rows only for today and the test-only day. The habits-only day
        // three days back, with no moments and no test, gets none.
        waitFor("diary days") { diary.value?.count { it.itemType == DiaryItem.DIARY_ITEM_DAY } == 2 }
        val days = diary.value!!.mapNotNull { it.itemDay }
        assertEquals(listOf(today, testOnly), days.map { it.time })
        assertEquals(listOf("10000" to 3, null to 2), days.map { it.actions?.badActions to it.resistance })
    }

    @Test
    fun thePreviousTestsDateAndResistance() {
        startSeeded()
        val today = startOfDay()
        // With no tests and no moments there is no earlier date to report.
        assertNull(db { Repository.getLastTestDate(app, today) })
        addMoment(dayStart(20) + 15 * hour, 4, 1, 1, null, "first")
        db {
            Repository.saveTestAnswers(app, TestAnswers(dayStart(10)).apply { stressResistance = 20 })
            Repository.saveTestAnswers(app, TestAnswers(dayStart(5)).apply { stressResistance = 30 })
        }
        // The previous test before today is five days back. Resistance comes back as a share of 40
        // points: 30 gives 75 and 20 gives 50.
        assertEquals(dayStart(5) to 75, db { Repository.getLastTestDate(app, today) to Repository.getLastTestResistance(app, today) })
        assertEquals(dayStart(10) to 50, db { Repository.getLastTestDate(app, dayStart(5)) to Repository.getLastTestResistance(app, dayStart(5)) })
        // before the first test: the first moment's day, and no resistance
        assertEquals(dayStart(20) to null, db { Repository.getLastTestDate(app, dayStart(10)) to Repository.getLastTestResistance(app, dayStart(10)) })
        // Counts the stored tests, two here, whatever the dates asked about above.
        assertEquals(2, db { Repository.getTestCount(app) })
    }
}
