/*
 * Stores moments, events, habit actions and test results through Repository, opens the statistics
 * tab, and checks its figures, its lists of rows and the lines of its three charts. store inserts
 * the data and returns the new moment ids. openStatistics switches tabs and polls until a
 * condition holds, because Room delivers the data asynchronously. rows and texts turn each child
 * of a list layout into its TextView strings, and habitMarks turns the vertical lines of the
 * habits chart back into days. day1 and day2 are consecutive local midnights from a few days ago.
 */
package com.daldario.stressdiary.ui.statistics

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.navigation.findNavController
import com.daldario.stressdiary.Common
import com.daldario.stressdiary.MainActivity
import com.daldario.stressdiary.R
import com.daldario.stressdiary.database.Actions
import com.daldario.stressdiary.database.Event
import com.daldario.stressdiary.database.FilterOptions
import com.daldario.stressdiary.database.Moment
import com.daldario.stressdiary.database.Repository
import com.daldario.stressdiary.database.TestAnswers
import com.daldario.stressdiary.startApp
import com.daldario.stressdiary.waitFor
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.runBlocking
import lecho.lib.hellocharts.view.LineChartView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.sql.Timestamp

@RunWith(RobolectricTestRunner::class)
class StatisticsFragmentTest {
    private val hour = 3_600_000L
    /**
     * day1 is the start of the day four days ago. day2 adds 36 hours to that before taking the
     * start of day, so it lands on the next calendar day even when a day is 23 or 25 hours long.
     */
    private val day1 = MainActivity.startOfDay(System.currentTimeMillis() - 4 * 24 * hour)
    private val day2 = MainActivity.startOfDay(day1 + 36 * hour)

    @Test
    fun averageMinimumAndMaximumMatchTheStoredMomentsAndTheChartRunsInTime() {
        val activity = startApp()
        // stress index i is stored and shown as (i+1)*10 %: 30, 90, 50 on day 1, then 20 on day 2
        val ids = activity.store(listOf(day1 + 9 * hour to 2, day1 + 10 * hour to 8, day1 + 11 * hour to 4,
            day2 + 9 * hour to 1), "Work")
        // The average is (30 + 90 + 50 + 20) / 4 = 47.5.
        activity.openStatistics { text(R.id.statistics_avg) == "47.5%" }

        assertEquals(listOf("47.5%", "20%", "90%"),
            listOf(R.id.statistics_avg, R.id.statistics_min, R.id.statistics_max).map { activity.text(it) })
        // A minimum row's texts are the time and date in one string, then the event name.
        assertEquals(listOf(listOf("${Common.formatTime(day2 + 9 * hour)}   ${Common.formatDate(day2, true)}", "Work")),
            activity.rows(R.id.statistics_min_moments))
        // Only the first five characters of the row's first text are compared with the formatted
        // time.
        assertEquals(listOf(Common.formatTime(day1 + 10 * hour)), activity.rows(R.id.statistics_max_moments).map { it[0].take(5) })

        // the stress line joins the moments in time order; before it, a min marker, a max marker, the average line
        val lines = activity.findViewById<LineChartView>(R.id.statistics_chart).lineChartData.lines
        // The stress values map as (i+1)*10: indices 2, 8, 4, 1 become 30, 90, 50, 20.
        assertEquals(listOf(30f, 90f, 50f, 20f), lines.last().values.map { it.y })
        assertEquals(lines.last().values.map { it.x }.sorted(), lines.last().values.map { it.x })
        // The three lines before the stress line are the minimum marker, the maximum marker and a
        // two-point average line.
        assertEquals(listOf(listOf(20f), listOf(90f), listOf(47.5f, 47.5f)), lines.dropLast(1).map { l -> l.values.map { it.y } })

        // the statistics follow the main filter: stress up to 50%
        runBlocking { Repository.setFilter(FilterOptions(filterStress = true, stress1 = 0, stress2 = 4)) }
        // A stress index from 0 to 4 keeps 30, 50 and 20, and drops 90. The average is 100 / 3,
        // shown as 33.3%.
        waitFor("filtered statistics") { activity.text(R.id.statistics_avg) == "33.3%" }
        assertEquals(listOf("20%", "50%"), listOf(R.id.statistics_min, R.id.statistics_max).map { activity.text(it) })

        // tapping the min-stress moment opens it
        activity.findViewById<LinearLayout>(R.id.statistics_min_moments).getChildAt(0).performClick()
        ShadowLooper.idleMainLooper()
        // (the moment view may show its first-time tutorial on top)
        val navController = activity.findNavController(R.id.nav_host_fragment)
        // The minimum moment is day 2's at 20%, the last one stored, so ids.last() is its id.
        assertEquals(ids.last(), navController.getBackStackEntry(R.id.navigation_moment_view).arguments?.getLong("moment_id"))
    }

    @Test
    fun theMostFrequentEventIsTheOneWithTheMostMomentsAndListsExpandFromFewRowsToTen() {
        val activity = startApp()
        // "Often" three times, eleven other events once, all at 10% but "Worst" at 100%
        activity.store(listOf(day1 + 8 * hour to 0, day1 + 9 * hour to 0, day2 + 8 * hour to 0), "Often")
        for (i in 1..10) activity.store(listOf(day2 + (8 + i) * hour to 0), "Event $i")
        activity.store(listOf(day1 + 20 * hour to 9), "Worst")
        // The counts are 3 + 10 + 1 = 14 moments. The average is (13 × 10 + 100) / 14 = 16.43,
        // shown as 16.4%.
        activity.openStatistics { text(R.id.statistics_max) == "100%" && text(R.id.statistics_avg) == "16.4%" }

        assertEquals(listOf("Often", "3"), activity.rows(R.id.statistics_freq_moments)[0])
        // Collapsed, the frequency list shows three rows.
        assertEquals(3, activity.rows(R.id.statistics_freq_moments).size)
        // The first row's texts are taken whole. The second row's first text is dropped, leaving
        // only its percentage.
        assertEquals(listOf(listOf("Worst", "100.0%"), listOf("10.0%")),
            activity.rows(R.id.statistics_most_moments).take(2).mapIndexed { i, row -> if (i == 0) row else row.drop(1) })
        // 13 moments share the minimum: one row, ten when expanded; one max moment: no toggle
        assertEquals(1, activity.rows(R.id.statistics_min_moments).size)
        // With only one maximum moment, there is no more-or-collapse toggle.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.statistics_max_more).visibility)
        for (more in listOf(R.id.statistics_min_more, R.id.statistics_freq_more, R.id.statistics_most_more)) {
            activity.findViewById<View>(more).performClick()
            ShadowLooper.idleMainLooper()
            // An expanded list's toggle reads Collapse.
            assertEquals("Collapse", activity.text(more))
        }
        // Expanded lists stop at ten rows. The minimum list has 13 moments, and the frequency and
        // most-stress lists have 12 events each.
        assertEquals(listOf(10, 10, 10), listOf(R.id.statistics_min_moments, R.id.statistics_freq_moments,
            R.id.statistics_most_moments).map { activity.rows(it).size })
        activity.findViewById<View>(R.id.statistics_freq_more).performClick()
        ShadowLooper.idleMainLooper()
        // A second tap on the toggle collapses the list back to three rows.
        assertEquals(3, activity.rows(R.id.statistics_freq_moments).size)
    }

    @Test
    fun choosingAHabitMarksItsDaysOnTheHabitsChart() {
        val activity = startApp()
        activity.store(listOf(day1 + 9 * hour to 3, day2 + 9 * hour to 5), "Work")
        runBlocking {
            // sleepless night on both days, short sleep on day 2, sport on day 1
            Repository.saveActions(activity, Actions(day1).apply { badActions = "10000"; goodActions = "10000000" })
            Repository.saveActions(activity, Actions(day2).apply { badActions = "11000" })
        }
        // The wait covers both habit lists, since they can arrive at different times.
        activity.openStatistics { rows(R.id.statistics_habits_high).size == 2 && rows(R.id.statistics_habits_low).size == 1 }

        assertEquals(listOf(listOf("Sleepless night", "2"), listOf("Less than 7 hours of sleep", "1")),
            activity.rows(R.id.statistics_habits_high))
        assertEquals(listOf(listOf("Sport", "1")), activity.rows(R.id.statistics_habits_low))
        val buttons = listOf(R.id.statistics_first_bad_action, R.id.statistics_second_bad_action,
            R.id.statistics_third_bad_action, R.id.statistics_first_good_action, R.id.statistics_second_good_action)
            .map { activity.findViewById<View>(it) }
        // Only habits marked on at least one day get a visible button: two bad habits and one good
        // one.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE), buttons.map { it.visibility })
        // the most marked habits start chosen
        assertEquals(listOf(true, false, false, true, false), buttons.map { it.isSelected })
        assertEquals(listOf(day1, day2) to listOf(day1), activity.habitMarks())

        // Choosing the second bad habit clears the first, so only one bad habit is chosen at a
        // time, while the good habit stays chosen.
        buttons[1].performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(false, true, false, true, false), buttons.map { it.isSelected })
        assertEquals("Less than 7 hours of sleep", activity.text(R.id.statistics_chosen_bad))
        // Short sleep was marked on day 2 only, so one bad mark remains.
        assertEquals(listOf(day2) to listOf(day1), activity.habitMarks())

        // a second tap lets the habit go
        buttons[3].performClick()
        ShadowLooper.idleMainLooper()
        // Letting the good habit go empties its caption.
        assertEquals("", activity.text(R.id.statistics_chosen_good))
        assertEquals(listOf(day2) to emptyList<Long>(), activity.habitMarks())
    }

    @Test
    fun aStoredTestShowsInTheResultsListAndOnTheResistanceChart() {
        val activity = startApp()
        activity.store(listOf(day2 + 9 * hour to 3), "Work")
        runBlocking {
            // 10 of 40 points (25%, low) on day 1, a day without moments; 30 of 40 (75%) on day 2
            Repository.saveTestAnswers(activity, TestAnswers(day1).apply { loadAnswersFromString("1111111111"); calcStressResistance() })
            Repository.saveTestAnswers(activity, TestAnswers(day2).apply { loadAnswersFromString("11111111112222222222"); calcStressResistance() })
        }
        activity.openStatistics { rows(R.id.statistics_resistance_items).size == 2 }

        // Results are listed newest first.
        assertEquals(listOf(listOf(Common.formatFullDate(day2), "75%"), listOf(Common.formatFullDate(day1), "25%")),
            activity.rows(R.id.statistics_resistance_items))
        // a coloured point per test, then the line joining them
        val lines = activity.findViewById<LineChartView>(R.id.statistics_resistance_chart).lineChartData.lines
        // The points and the joining line take the results in the list's order, so y runs 75 then
        // 25.
        assertEquals(listOf(listOf(75f), listOf(25f), listOf(75f, 25f)), lines.map { l -> l.values.map { it.y } })
    }

    @Test
    fun withoutMomentsTheScreenIsEmptyAndOnceOneIsStoredTheFilterIconOpensTheFilter() {
        val activity = startApp()
        activity.openStatistics { findViewById<View>(R.id.statistics_container_empty).visibility == View.VISIBLE }
        val toolbar = activity.findViewById<MaterialToolbar>(R.id.toolbar)
        // While there are no moments, the toolbar has no filter item.
        assertNull(toolbar.menu.findItem(R.id.navmenu_filter))

        activity.store(listOf(day2 + 9 * hour to 4), "Work")
        // Stress index 4 is (4+1)*10 = 50%.
        waitFor("statistics") { activity.text(R.id.statistics_avg) == "50.0%" }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.statistics_container_empty).visibility)
        assertEquals(listOf("50.0%", "50%", "50%"),
            listOf(R.id.statistics_avg, R.id.statistics_min, R.id.statistics_max).map { activity.text(it) })
        // min equals max: one marker, the average line and the stress line
        assertEquals(3, activity.findViewById<LineChartView>(R.id.statistics_chart).lineChartData.lines.size)

        toolbar.menu.performIdentifierAction(R.id.navmenu_filter, 0)
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.navigation_filter, activity.findNavController(R.id.nav_host_fragment).currentDestination?.id)
    }

    /** Stores one moment per (time, stress index) with the named event, as the moment wizard does. */
    private fun MainActivity.store(moments: List<Pair<Long, Int>>, event: String): List<Long> = runBlocking {
        val eventId = Repository.getEventByName(this@store, event)?.uid ?: Repository.addEvent(this@store, Event(event))
        moments.map { (time, stress) ->
            Repository.addMoment(this@store, Moment(Timestamp(time), 3, "", stress, eventId))
            Repository.getAllMomentsValue(this@store).maxOf { it.moment!!.uid }
        }
    }

    /** Opens the tab, then waits until it shows what was stored: Room answers on its own threads. */
    private fun MainActivity.openStatistics(shown: MainActivity.() -> Boolean) {
        findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_statistics
        // statistics_avg is null until the fragment's view exists, and it is checked first so that
        // shown() can find its views.
        waitFor("statistics") { findViewById<View>(R.id.statistics_avg) != null && shown() }
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun MainActivity.rows(id: Int): List<List<String>> =
        findViewById<LinearLayout>(id).let { list -> (0 until list.childCount).map { texts(list.getChildAt(it)) } }

    /**
     * Collects text depth-first in child order. Views that are neither TextViews nor groups add
     * nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The days of the vertical marks on the habits chart: bad habits (at 8:00), good habits (at 16:00). */
    private fun MainActivity.habitMarks(): Pair<List<Long>, List<Long>> {
        // x is in minutes as a Float, exact to a minute or two
        val marks = findViewById<LineChartView>(R.id.statistics_habits_chart).lineChartData.lines
            .filter { it.values.size == 2 && it.values[0].x == it.values[1].x }.map { it.values[0].x.toLong() * 60_000 }
            .groupBy({ Math.round((it - MainActivity.startOfDay(it)).toDouble() / hour) }, { MainActivity.startOfDay(it) })
        // Only two-point lines with equal x, that is vertical lines, are kept, and their x in
        // minutes is turned into milliseconds. They are grouped by the rounded hour after their
        // day's start: 8 for bad habits, 16 for good ones. A kind with no marks gives an empty
        // list.
        return marks[8L].orEmpty().sorted() to marks[16L].orEmpty().sorted()
    }
}
