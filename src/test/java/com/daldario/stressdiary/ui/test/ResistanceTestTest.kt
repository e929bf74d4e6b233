/*
 * Takes the 20-question stress resistance test through MainActivity under Robolectric. It checks
 * the scored result and its storage per day, the dialog and habit advice shown when an earlier
 * result exists, the confirmation before replacing a day's result, and deletion. It also checks
 * the level-to-percent boundaries of TestResultViewModel. takeTest looks up each page's question
 * in the question array and answers it from pattern by that question's index, so the score does
 * not depend on the order the questions appear in. Earlier results and habits are stored directly,
 * and waitFor polls for what the database delivers asynchronously.
 */
package com.daldario.stressdiary.ui.test

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.daldario.stressdiary.MainActivity
import com.daldario.stressdiary.R
import com.daldario.stressdiary.database.Actions
import com.daldario.stressdiary.database.Repository
import com.daldario.stressdiary.database.TestAnswers
import com.daldario.stressdiary.destination
import com.daldario.stressdiary.page
import com.daldario.stressdiary.resetRepository
import com.daldario.stressdiary.startApp
import com.daldario.stressdiary.tap
import com.daldario.stressdiary.waitFor
import com.google.android.material.appbar.MaterialToolbar
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ResistanceTestTest {
    // Answer per question index: No, Sometimes, Yes in turn, so the level is 19 of 40 (48%, average).
    private val pattern = "01201201201201201201"

    /**
     * Dialog destinations live in this fragment's child manager, which is where the resistance
     * dialog is looked up.
     */
    private fun MainActivity.host() = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
    private fun MainActivity.nav() = findNavController(R.id.nav_host_fragment)
    private fun MainActivity.screenTexts() = findViewById<LinearLayout>(R.id.testresult_container).let { c ->
        (0 until c.childCount).mapNotNull { (c.getChildAt(it) as? TextView)?.text?.toString() } }
    /**
     * Taps the positive button of whichever AlertDialog opened last.
     */
    private fun confirm() = tap((ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE))
    /**
     * Calendar subtracts calendar days from today's start, so a 23- or 25-hour day does not shift
     * the result off midnight.
     */
    private fun daysAgo(n: Int) = Calendar.getInstance().apply { timeInMillis = MainActivity.startOfDay(); add(Calendar.DAY_OF_MONTH, -n) }.timeInMillis
    private fun stored(day: Long) = runBlocking { Repository.getTestAnswersByDateValue(RuntimeEnvironment.getApplication(), day) }
    /**
     * calcStressResistance runs before saving, so the stored result carries its level.
     */
    private fun store(day: Long, answers: String) = runBlocking {
        Repository.saveTestAnswers(RuntimeEnvironment.getApplication(), TestAnswers(day).apply { loadAnswersFromString(answers); calcStressResistance() })
    }

    /** On the start screen: starts the test and answers the 20 questions by [pattern]. */
    private fun MainActivity.takeTest() {
        tap(findViewById(R.id.test_start))
        val questions = resources.getStringArray(R.array.test_questions).toList()
        val shown = mutableListOf<Int>()
        for (k in 0 until 20) {
            val view = page()
            // The counter follows the order of the pages, whatever question each one shows.
            assertEquals("${k + 1} / 20", view.findViewById<TextView>(R.id.question_number).text.toString())
            val index = questions.indexOf(view.findViewById<TextView>(R.id.question_text).text.toString())
            // The picture is named by the question's 1-based index, zero-padded: index 4 expects
            // pic_test_05.
            assertEquals("pic_test_%02d".format(index + 1), resources.getResourceEntryName(
                shadowOf(view.findViewById<ImageView>(R.id.question_pic).drawable).createdFromResId))
            shown.add(index)
            // The pattern digit 0, 1 or 2 selects No, Sometimes or Yes.
            tap(view.findViewById(listOf(R.id.question_no, R.id.question_sometimes, R.id.question_yes)[pattern[index] - '0']))
        }
        // Each of the 20 questions was shown exactly once.
        assertEquals((0 until 20).toList(), shown.sorted())
        waitFor("result") { findViewById<TextView>(R.id.testresult_value)?.visibility == View.VISIBLE }
    }

    private fun MainActivity.diaryBadges(): List<String> {
        waitFor("diary") { destination() == R.id.navigation_diary }
        val list = findViewById<RecyclerView>(R.id.diary_recview)
        // A hidden list has no badges, even if it still has child views.
        if (list.visibility != View.VISIBLE) return emptyList()
        // Rows without a test badge, such as those for other days, are skipped.
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.diary_day_test_value)?.text?.toString() }
    }

    @Test
    fun answeringAllQuestionsShowsTheScoredLevelAndSavesTheResultForTheDay() {
        val activity = startApp()
        // Waits until the empty-diary button has a click listener, so the tap below has an effect.
        waitFor("empty diary") { activity.findViewById<View>(R.id.diary_button_needfill)?.hasOnClickListeners() == true }
        tap(activity.findViewById(R.id.diary_button_needfill))
        activity.takeTest()

        assertEquals("48%", activity.findViewById<TextView>(R.id.testresult_value).text.toString())
        assertTrue(activity.screenTexts().contains(activity.getString(R.string.resistance_avg)))
        waitFor("saved") { stored(MainActivity.startOfDay()) != null }
        assertEquals(pattern, stored(MainActivity.startOfDay())!!.answersString())
        assertEquals(19, stored(MainActivity.startOfDay())!!.stressResistance)

        activity.findViewById<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.navmenu_testresult_save, 0)
        waitFor("day shows the result") { activity.diaryBadges() == listOf("48%") }
    }

    @Test
    fun aSecondTestOfAnotherDayShowsTheResistanceChangeAndTheHabitsWeeklyFrequency() {
        val activity = startApp()
        // Twenty answers of 2 give 40 of 40, which is 100%, fourteen days ago.
        store(daysAgo(14), "2".repeat(20))
        for (day in listOf(13, 10, 5)) runBlocking {
            Repository.saveActions(activity, Actions(daysAgo(day)).apply { badActions = "01000" })
        }
        activity.nav().navigate(R.id.navigation_settings)
        ShadowLooper.idleMainLooper()
        tap(activity.findViewById(R.id.menu_test))
        activity.takeTest()

        waitFor("resistance dialog") { activity.destination() == R.id.navigation_dialog_resistance }
        val dialog = activity.host().childFragmentManager.fragments.filterIsInstance<ResistanceDialog>().single().requireView()
        // From 100% to 48% is a drop of 52 points, which comes with the low-resistance alert text
        // and picture.
        assertEquals("52%", dialog.findViewById<TextView>(R.id.dialog_resistance_value).text.toString())
        assertEquals(activity.getString(R.string.resistance_low_alert_text1), dialog.findViewById<TextView>(R.id.dialog_resistance_text1).text.toString())
        assertEquals(R.drawable.resistance_low_alert, shadowOf(dialog.findViewById<ImageView>(R.id.dialog_resistance_pic).drawable).createdFromResId)
        tap(dialog.findViewById(R.id.dialog_resistance_button))
        assertEquals(R.id.navigation_testresult, activity.destination())

        // Sleep section: "sleep < 7 h" marked on 3 days in the 14 since the last test gives 1.5 a week.
        val container = activity.findViewById<LinearLayout>(R.id.testresult_container)
        val sleep7 = (0 until container.childCount).map { container.getChildAt(it) }.first {
            it.findViewById<TextView>(R.id.help_block_action_text)?.text == activity.getString(R.string.action_sleep7) }
        // Three marked days ÷ 14 days × 7 = 1.5.
        assertEquals("1.5", sleep7.findViewById<TextView>(R.id.help_block_action_value).text.toString())
        val sleepLink = (0 until container.childCount).map { container.getChildAt(it) }
            .filter { (it as? TextView)?.text == activity.getString(R.string.stress_section_link) }.first()
        tap(sleepLink)
        assertEquals(R.id.navigation_help, activity.destination())
        assertEquals("sleep", activity.nav().currentBackStackEntry?.arguments?.getString("help_id"))
    }

    @Test
    fun saveAsksBeforeReplacingAnotherResultOfTheDayAndDeleteRemovesIt() {
        val activity = startApp()
        val today = MainActivity.startOfDay()
        store(today, "2".repeat(20))
        activity.nav().navigate(R.id.navigation_settings)
        ShadowLooper.idleMainLooper()
        tap(activity.findViewById(R.id.menu_test))
        activity.takeTest()
        assertEquals(R.id.navigation_testresult, activity.destination())
        // With a result already stored for today, finishing the test leaves that result in place
        // until the save is confirmed.
        assertEquals("2".repeat(20), stored(today)!!.answersString())

        activity.findViewById<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.navmenu_testresult_save, 0)
        ShadowLooper.idleMainLooper()
        // Saving opens a confirmation and stays on the result screen.
        assertEquals(R.id.navigation_testresult, activity.destination())
        confirm()
        waitFor("replaced") { stored(today)?.answersString() == pattern }
        waitFor("day shows the new result") { activity.diaryBadges() == listOf("48%") }

        tap(activity.findViewById<RecyclerView>(R.id.diary_recview).findViewById(R.id.diary_day_test))
        waitFor("result") { activity.findViewById<TextView>(R.id.testresult_value)?.visibility == View.VISIBLE }
        val toolbar = activity.findViewById<MaterialToolbar>(R.id.toolbar)
        // The toolbar's navigation icon is found by matching its content description. Tapping it
        // and confirming deletes the day's result.
        tap((0 until toolbar.childCount).map { toolbar.getChildAt(it) }
            .first { it is ImageButton && it.contentDescription == toolbar.navigationContentDescription })
        confirm()
        waitFor("deleted") { stored(today) == null }
        waitFor("day without result") { activity.diaryBadges().isEmpty() }
    }

    @Test
    fun levelBoundariesOfTheScoring() {
        // Each view model below starts from a freshly reset repository.
        resetRepository()
        val app = RuntimeEnvironment.getApplication()
        // level (sum of answers) to percent and level header
        val cases = mapOf(0 to (0 to R.string.resistance_low), 14 to (35 to R.string.resistance_low),
            15 to (38 to R.string.resistance_avg), 29 to (73 to R.string.resistance_avg),
            30 to (75 to R.string.resistance_high), 40 to (100 to R.string.resistance_high))
        for ((level, expected) in cases) {
            // Builds the level from twos plus a one if the level is odd. For example, 15 gives
            // seven 2s and one 1, which is 37.5%, shown as 38%. Likewise 29 is 72.5%, shown as
            // 73%, so halves round up.
            val answers = "2".repeat(level / 2) + "1".repeat(level % 2)
            val model = TestResultViewModel(app)
            model.loadAnswers(TestAnswers(MainActivity.startOfDay()).apply { loadAnswersFromString(answers) })
            // testResults is filled asynchronously after loadAnswers.
            waitFor("results") { model.testResults.value != null }
            assertEquals("level $level", expected, model.testResults.value!!.resistance to model.testResults.value!!.resistanceHeader)
        }
    }
}
