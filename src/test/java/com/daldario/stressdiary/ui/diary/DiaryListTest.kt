/*
 * Checks what the diary list shows and where its rows lead. One test covers moments on two days
 * under their day headers, each day's average stress, test result and habit icons, and navigation
 * from a day's test and habits. The other starts from an empty diary, switches between the full
 * and short list from the toolbar menu, and checks the analytics event logged for a new moment.
 * startSeenTutorials starts the app without the tutorials, and diaryRows reads the list's rows.
 */
package com.daldario.stressdiary.ui.diary

import android.view.View
import android.widget.ScrollView
import androidx.navigation.findNavController
import com.daldario.stressdiary.Common
import com.daldario.stressdiary.MainActivity
import com.daldario.stressdiary.R
import com.daldario.stressdiary.addMoments
import com.daldario.stressdiary.database.Actions
import com.daldario.stressdiary.database.Event
import com.daldario.stressdiary.database.Repository
import com.daldario.stressdiary.database.TestAnswers
import com.daldario.stressdiary.destination
import com.daldario.stressdiary.diaryRows
import com.daldario.stressdiary.startSeenTutorials
import com.daldario.stressdiary.menu
import com.daldario.stressdiary.texts
import com.daldario.stressdiary.waitFor
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/**
 * The h2000dp qualifier makes the screen 2000dp tall, leaving room for all the rows the tests read
 * at once.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class DiaryListTest {
    private val today = MainActivity.startOfDay()
    private val older = MainActivity.startOfDay(today - 2 * 24 * 3600_000L)

    @Test
    fun momentsOfTwoDaysAppearUnderTheirDayHeadersNewestDayFirst() {
        val activity = startSeenTutorials()
        // addEvent returns the new event's id, which the moments below store as their event.
        val office = runBlocking { Repository.addEvent(activity, Event("Office")) }
        activity.addMoments(older, 10 to 2, eventId = office)
        activity.addMoments(older, 12 to 3)
        activity.addMoments(today, 9 to 7, eventId = office)
        runBlocking { Repository.saveActions(activity, Actions(older).apply { badActions = "10000"; goodActions = "00000001" }) }
        // Stress shows as (stress + 1) × 10 percent: today's single 7 gives 80.0%. Before any test
        // exists the top day row prompts for one.
        assertEquals(listOf(Common.formatDate(today), "Avg. stress", "80.0%", "Take the test", "No habits marked for this day. Tap to add."),
            texts(activity.diaryRows(6)[0]))

        // a test on the older day: 30 of 40 points, a high resistance shown as 75%; today needs none now
        runBlocking { Repository.saveTestAnswers(activity, TestAnswers(older).apply {
            // Ten 1s and ten 2s sum to 30 points.
            loadAnswersFromString("11111111112222222222"); calcStressResistance() }) }
        waitFor("the test result") { texts(activity.diaryRows(6)[2]).contains("75%") }
        val rows = activity.diaryRows(6)
        assertEquals(listOf(Common.formatDate(today), "Avg. stress", "80.0%", "No habits marked for this day. Tap to add."),
            texts(rows[0]))
        assertEquals(listOf("09:00", "Office", "80%"), texts(rows[1]))
        // the older day: its average of 30% and 40%, its test result, its two habits (a bad and a good one)
        assertEquals(listOf(Common.formatDate(older), "Avg. stress", "35.0%", "Resistance", "75%"), texts(rows[2]))
        // "10000" sets bad icon 1 and "00000001" sets good icon 13; icons 2 and 12 stay hidden.
        assertEquals(listOf(true, false, false, true), listOf(R.id.diary_day_action_1, R.id.diary_day_action_2,
            R.id.diary_day_action_12, R.id.diary_day_action_13).map { rows[2].findViewById<View>(it).isShown })
        // A moment without an event shows an empty event text.
        assertEquals(listOf("12:00", "", "40%"), texts(rows[3]))
        assertEquals(listOf("10:00", "Office", "30%"), texts(rows[4]))

        // the day's test result opens that result, the day's habits the Actions screen for that day
        val navController = activity.findNavController(R.id.nav_host_fragment)
        rows[2].findViewById<View>(R.id.diary_day_test).performClick()
        assertEquals(R.id.navigation_testresult, activity.destination())
        // The result screen receives the stored answer string as its "answers" argument.
        assertEquals("11111111112222222222", navController.currentBackStackEntry?.arguments?.getString("answers"))
        // Back on the diary the rows are fetched again, because the earlier views belong to the
        // list that was left.
        activity.onSupportNavigateUp()
        activity.diaryRows(6)[2].findViewById<View>(R.id.diary_day_actions).performClick()
        assertEquals(R.id.navigation_actions, activity.destination())
        // The habits screen gets the day's start as its "day" argument.
        assertEquals(older, navController.currentBackStackEntry?.arguments?.getLong("day"))
    }

    @Test
    fun anEmptyDiaryInvitesTheTestAndTheMenuSwitchesToTheShortList() {
        val activity = startSeenTutorials()
        waitFor("empty state") { activity.findViewById<ScrollView>(R.id.diary_scroll_needfill).isShown }
        // An empty diary shows no toolbar menu items.
        assertEquals(0, activity.findViewById<MaterialToolbar>(R.id.toolbar).menu.size())

        activity.addMoments(today, 9 to 4)
        activity.diaryRows(3)
        assertFalse(activity.findViewById<ScrollView>(R.id.diary_scroll_needfill).isShown)

        // The first switch goes to the short list. There a moment row shows its time and date
        // together, and the day row keeps only the test prompt.
        activity.menu(R.id.navmenu_viewtype)
        val short = activity.diaryRows(3)
        assertEquals(listOf("09:00   " + Common.formatDate(today + 9 * 3600_000L), "", "50%"), texts(short[1]))
        assertEquals(listOf("Take the test"), texts(short[0]))
        activity.menu(R.id.navmenu_viewtype)
        assertEquals(listOf("09:00", "", "50%"), texts(activity.diaryRows(3)[1]))
        // after the two switches only the list on show takes the next moment: it reports the diary once
        ShadowLog.clear()
        activity.addMoments(today, 10 to 4)
        activity.diaryRows(4)
        // Only one diaryView event is logged, counting both moments, so the list that was switched
        // away from logs nothing.
        assertEquals(listOf("event diaryView {moments=2}"), ShadowLog.getLogsForTag("Analytics").map { it.msg }.filter { "diaryView" in it })

        // the prompt opens the test
        activity.diaryRows(4)[0].findViewById<View>(R.id.diary_day_test_blank).performClick()
        waitFor { true }
        assertEquals(R.id.navigation_test, activity.destination())
    }
}
