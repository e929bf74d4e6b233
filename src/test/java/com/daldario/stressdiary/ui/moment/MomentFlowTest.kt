/*
 * Tests the five-step flow that creates a moment, from the floating button to the saved row in the
 * diary. Helpers click through the steps (toEventStep, pickEvent, finishWith) and check which step
 * buttons are shown and enabled. Other helpers drive the Material date and time pickers through
 * their text-input modes. Each test starts the app, walks the steps in the order the navigation
 * requires, waits for the save with savedMoments, and then checks the stored fields and the diary
 * list. The time-zone test changes the default zone and restores it in finally, so other tests
 * keep the original zone.
 */
package com.daldario.stressdiary.ui.moment

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.navigation.findNavController
import com.daldario.stressdiary.MainActivity
import com.daldario.stressdiary.R
import com.daldario.stressdiary.click
import com.daldario.stressdiary.destination
import com.daldario.stressdiary.idle
import com.daldario.stressdiary.menu
import com.daldario.stressdiary.page
import com.daldario.stressdiary.row
import com.daldario.stressdiary.rows
import com.daldario.stressdiary.savedMoments
import com.daldario.stressdiary.startApp
import com.daldario.stressdiary.texts
import com.daldario.stressdiary.waitFor
import com.daldario.stressdiary.waitForToast
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MomentFlowTest {
    private fun MainActivity.isEnabled(id: Int) = page().findViewById<View>(id).isEnabled
    private fun MainActivity.isShown(id: Int) = page().findViewById<View>(id).visibility == View.VISIBLE

    /** New-moment button, stress 30 %, on to the event step. */
    private fun MainActivity.toEventStep() {
        // Each step's next button starts disabled and is enabled only by a choice on that step;
        // here moment_stress_3 enables it.
        findViewById<View>(R.id.fab).performClick(); idle()
        assertEquals(R.id.navigation_moment2, destination())
        assertFalse(isEnabled(R.id.moment_button_2))
        click(R.id.moment_stress_3)
        click(R.id.moment_button_2)
        assertEquals(R.id.navigation_moment3, destination())
        assertFalse(isEnabled(R.id.moment_button_3))
    }

    /** From the event step: picks [smile] and [thumb], skips the cause and saves. */
    private fun MainActivity.finishWith(smile: Int, thumb: Int) {
        // The order matters because each next button moves on one step. The list is the event
        // step's next, a smile, the mood step's next, a thumb, the result step's next, and then
        // the cause step's save with no cause chosen.
        for (id in listOf(R.id.moment_button_3, smile, R.id.moment_button_1, thumb, R.id.moment_button_4, R.id.moment_button_5)) {
            click(id)
        }
        waitFor("the moment saved") { savedMoments().isNotEmpty() }
    }

    private fun MainActivity.pickEvent(name: String) {
        click(R.id.moment_event)
        assertEquals(R.id.navigation_eventlist, destination())
        // Tapping a row returns to the event step, and idle lets that navigation finish.
        row(R.id.event_list_recview, name).performClick(); idle()
        assertEquals(R.id.navigation_moment3, destination())
    }

    @Test
    fun theFiveStepsSaveOneMomentAndTheDiaryShowsIt() {
        val activity = startApp()
        activity.toEventStep()
        activity.pickEvent("Work")
        assertEquals("Work", activity.page().findViewById<TextView>(R.id.moment_event).text.toString())
        activity.click(R.id.moment_button_3)

        // The step after the event step is navigation_moment1, so destination ids do not follow
        // the step order.
        assertEquals(R.id.navigation_moment1, activity.destination())
        assertTrue(activity.isShown(R.id.moment_button_1))
        assertFalse(activity.isEnabled(R.id.moment_button_1))
        activity.click(R.id.moment_smile_2)
        activity.page().findViewById<EditText>(R.id.moment_smile_text).setText("tired")
        activity.click(R.id.moment_button_1)

        assertEquals(R.id.navigation_moment4, activity.destination())
        assertFalse(activity.isEnabled(R.id.moment_button_4))
        activity.click(R.id.moment_thump_up)
        activity.click(R.id.moment_button_4)

        assertEquals(R.id.navigation_moment5, activity.destination())
        assertFalse(activity.isShown(R.id.moment_cause_ext_group))
        activity.click(R.id.moment_cause_value)
        assertEquals(R.id.causeListFragment, activity.destination())
        activity.row(R.id.cause_list, "Money").performClick(); idle()
        assertEquals(R.id.navigation_moment5, activity.destination())
        assertEquals("Money", activity.page().findViewById<TextView>(R.id.moment_cause_value).text.toString())
        assertTrue(activity.isShown(R.id.moment_cause_ext_group))
        activity.click(R.id.moment_button_5)

        assertEquals(R.id.navigation_diary, activity.destination())
        waitFor("the moment saved") { activity.savedMoments().isNotEmpty() }
        val saved = activity.savedMoments().single()
        with(saved.moment!!) {
            // Stored indices are one lower than the control numbers: moment_stress_3 saves stress
            // 2 and moment_smile_2 saves smileInd 1.
            assertEquals(listOf(2, 1, "tired", 2, "Money"), listOf(stress, smileInd, smileText, situationInd, causeValue))
        }
        assertEquals("Work", saved.eventname)
        waitForToast("Moment added")
        // The diary row is found by its event name and must also show the stress as 30%.
        assertTrue(activity.rows(R.id.diary_recview, "Work").any { texts(it).containsAll(listOf("Work", "30%")) })
        // The flow is off the back stack: back from the diary does not reopen a step.
        activity.findNavController(R.id.nav_host_fragment).navigateUp(); idle()
        assertEquals(R.id.navigation_diary, activity.destination())
    }

    @Test
    fun anEventAddedFromTheEventStepBecomesTheMomentsEvent() {
        val activity = startApp()
        activity.toEventStep()
        activity.click(R.id.moment_event)
        activity.rows(R.id.event_list_recview, "Work")
        activity.menu(R.id.navmenu_addevent)
        assertEquals(R.id.navigation_eventedit, activity.destination())
        val name = activity.page().findViewById<EditText>(R.id.event_name)
        assertFalse(activity.isEnabled(R.id.event_button_ok))
        // A 26-character name keeps OK disabled, just as the empty name did, while "Gym" enables
        // it.
        name.setText("x".repeat(26))
        assertFalse(activity.isEnabled(R.id.event_button_ok))
        name.setText("Gym")
        activity.click(R.id.event_button_ok)
        // Saving the event returns to the event step asynchronously, so the destination is polled.
        waitFor("back on the event step") { activity.destination() == R.id.navigation_moment3 }
        assertEquals("Gym", activity.page().findViewById<TextView>(R.id.moment_event).text.toString())

        // The event list opens again and stays open (eventChosen was left set before).
        activity.click(R.id.moment_event)
        assertEquals(R.id.navigation_eventlist, activity.destination())
        assertTrue("Gym" in activity.rows(R.id.event_list_recview, "Gym").flatMap { texts(it) })
        // Leaving the list by navigateUp, without picking a row, keeps Gym as the chosen event.
        activity.findNavController(R.id.nav_host_fragment).navigateUp(); idle()

        activity.finishWith(R.id.moment_smile_4, R.id.moment_thump_down)
        val saved = activity.savedMoments().single()
        assertEquals("Gym", saved.eventname)
        // No cause was picked: a new moment gets "I don't know".
        assertEquals("I don't know", saved.moment!!.causeValue)
    }

    @Test
    fun theSimpleMomentFinishSavesAtOnce() {
        val activity = startApp()
        activity.toEventStep()
        activity.pickEvent("Nothing special")
        // With details typed the moment is not simple: the mood step goes on to the result.
        activity.page().findViewById<EditText>(R.id.moment_event_text).setText("late bus")
        // With details typed, the mood step shows the normal next button and not the button that
        // finishes at once.
        activity.click(R.id.moment_button_3)
        assertTrue(activity.isShown(R.id.moment_button_1))
        assertFalse(activity.isShown(R.id.moment_button_1_over))
        // Goes back to the event step to clear the details, so the same moment now counts as
        // simple.
        activity.findNavController(R.id.nav_host_fragment).navigateUp(); idle()
        activity.page().findViewById<EditText>(R.id.moment_event_text).setText("")
        activity.click(R.id.moment_button_3)

        // In the simple case the mood step shows moment_button_1_over, which saves at once and
        // leads to the diary, skipping the thumb and cause steps.
        assertFalse(activity.isShown(R.id.moment_button_1))
        assertTrue(activity.isShown(R.id.moment_button_1_over))
        assertFalse(activity.isEnabled(R.id.moment_button_1_over))
        activity.click(R.id.moment_smile_5)
        activity.click(R.id.moment_button_1_over)

        assertEquals(R.id.navigation_diary, activity.destination())
        waitFor("the moment saved") { activity.savedMoments().isNotEmpty() }
        val saved = activity.savedMoments().single()
        with(saved.moment!!) {
            assertEquals(listOf(2, 4, 1, "I don't know"), listOf(stress, smileInd, situationInd, causeValue))
        }
        assertEquals("Nothing special", saved.eventname)
        assertTrue(activity.rows(R.id.diary_recview, "Nothing special").isNotEmpty())
    }

    private fun MainActivity.picker(chip: Int): View {
        findViewById<View>(chip).performClick(); idle()
        // The picker opened by the toolbar chip is taken to be the last fragment added to the
        // activity's fragment manager.
        return (supportFragmentManager.fragments.last() as DialogFragment).requireView()
    }

    /**
     * Collects every EditText in the view tree depth-first, in child order.
     */
    private fun edits(view: View): List<EditText> =
        if (view is EditText) listOf(view)
        else if (view is android.view.ViewGroup) (0 until view.childCount).flatMap { edits(view.getChildAt(it)) }
        else listOf()

    private fun MainActivity.chooseTime(hour: String, minute: String) {
        val picker = picker(R.id.tb_moment_time)
        // The mode button switches to keyboard entry, where the first two EditTexts are the hour
        // and the minute.
        picker.findViewById<View>(R.id.material_timepicker_mode_button).performClick(); idle()
        edits(picker).let { it[0].setText(hour); it[1].setText(minute) }
        picker.findViewById<View>(R.id.material_timepicker_ok_button).performClick(); idle()
    }

    /** Confirms the date picker, typing [date] (M/d/yyyy) first when given. */
    private fun MainActivity.chooseDate(date: String?) {
        val picker = picker(R.id.tb_moment_date)
        if (date != null) {
            // The header toggle switches to text input, which must have exactly one EditText;
            // single() throws otherwise.
            picker.findViewById<View>(R.id.mtrl_picker_header_toggle).performClick(); idle()
            edits(picker).single().setText(date)
        }
        picker.findViewById<View>(R.id.confirm_button).performClick(); idle()
    }

    @Test
    fun theToolbarPickersSetTheMomentsDateAndTimeInAnyTimeZone() {
        val zone = TimeZone.getDefault()
        try {
            // West of UTC the picked day came back one day early.
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
            val activity = startApp()
            activity.toEventStep()
            val date = activity.findViewById<TextView>(R.id.tb_moment_date)
            val time = activity.findViewById<TextView>(R.id.tb_moment_time)
            activity.chooseTime("08", "30")
            activity.chooseDate("03/07/2026")
            // The labels are checked as shown, day of week in capitals, and the time in 24-hour
            // form.
            assertEquals(listOf("SAT 7 March", "08:30"), listOf(date.text.toString(), time.text.toString()))

            // East of UTC, in the night, confirming the preset day moved the moment a day back.
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"))
            // The time is set first, so the date is confirmed while the moment is at 01:15 Moscow
            // time, UTC+3, which is 22:15 of the previous day in UTC.
            activity.chooseTime("01", "15")
            activity.chooseDate(null)
            assertEquals(listOf("SAT 7 March", "01:15"), listOf(date.text.toString(), time.text.toString()))

            activity.pickEvent("Work")
            activity.finishWith(R.id.moment_smile_1, R.id.moment_thump_up)
            // SimpleDateFormat uses the default zone, still Moscow here, so the stored instant
            // must read back as the picked local date and time.
            assertEquals("2026-03-07 01:15", java.text.SimpleDateFormat("yyyy-MM-dd HH:mm")
                .format(activity.savedMoments().single().moment!!.datetime!!))
        } finally {
            // Restores the default zone even when an assertion fails.
            TimeZone.setDefault(zone)
        }
    }
}
