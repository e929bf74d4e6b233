/*
 * Robolectric tests of the filter screen, driven through the toolbar menu and taps. Results are
 * read from the OK button's "Show moments: N" text and from the diary rows. Each test starts with
 * startSeenTutorials so no tutorial covers the screens, adds moments through the Repository, and
 * then waits for Room's answers with waitFor.
 */
package com.daldario.stressdiary

import android.app.TimePickerDialog
import android.os.Bundle
import android.os.Parcel
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.daldario.stressdiary.database.Event
import com.daldario.stressdiary.database.Repository
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.datepicker.MaterialDatePicker
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class FilterTest {
    /**
     * Start of the local day when the test object is built; the moments are placed at hours after
     * it.
     */
    private val today = MainActivity.startOfDay()

    private fun MainActivity.okButton() = findViewById<MaterialButton>(R.id.filter_button_ok)

    /**
     * Matches only while the filter screen is shown, so a count read on another screen never
     * passes.
     */
    private fun MainActivity.waitForCount(count: Int) =
        waitFor("count $count") { destination() == R.id.navigation_filter && okButton()?.text == "Show moments: $count" }

    /** Turns the date filter on; its chips and date text take taps once the whole range shows. */
    private fun MainActivity.dateFilterOn() {
        tap(R.id.filter_switch_date)
        waitFor("the whole range") { findViewById<Chip>(R.id.filter_chip_3).isChecked }
    }

    @Test
    fun aFilterByStressRangeAndEventNarrowsTheCountAndTheDiaryUntilReset() {
        val activity = startSeenTutorials()
        val (office, home) = runBlocking { Repository.addEvent(activity, Event("Office")) to Repository.addEvent(activity, Event("Home")) }
        // Three moments today: Office at 09:00 and 11:00 with stress indices 1 and 8, and Home at
        // 10:00 with 5.
        activity.addMoments(today, 9 to 1, 11 to 8, eventId = office)
        activity.addMoments(today, 10 to 5, eventId = home)
        // Five rows: one day header, the three moments and the closing picture.
        activity.diaryRows(5)

        activity.menu(R.id.navmenu_filter)
        // With no filter on, all three moments count.
        activity.waitForCount(3)
        // stress from the 5th bar to the 9th: 50% - 90%
        activity.tap(R.id.filter_switch_stress)
        activity.tap(R.id.filter_stress_5)
        activity.tap(R.id.filter_stress_9)
        // The moments with stress 5 and 8 fall within the range and the one with 1 does not, which
        // leaves 2.
        activity.waitForCount(2)
        assertEquals("50% - 90%", activity.findViewById<TextView>(R.id.filter_stress_value).text.toString())

        // an event from the event list, which offers only the events of the moments left
        activity.tap(R.id.filter_switch_events)
        fun pickOffice() {
            activity.tap(R.id.filter_button_add_event)
            assertEquals(R.id.navigation_eventlist, activity.destination())
            val events = activity.findViewById<RecyclerView>(R.id.event_list_recview)
            waitFor("event list") { events.childCount == 2 }
            // The remaining moments have one event each, so there are two rows. The Office row is
            // found by its text, not by its position.
            val workRow = (0 until 2).map { events.getChildAt(it) }.single { texts(it).contains("Office") }
            workRow.findViewById<View>(R.id.eventlist_item).performClick()
            // Of the two moments in range only Office at 11:00 is left, which gives 1.
            activity.waitForCount(1)
            assertEquals(listOf("Office"), texts(activity.findViewById(R.id.filter_events)))
        }
        pickOffice()
        // a removed event stays out when the event list is left without a pick
        activity.tap(R.id.eventfilter_delete)
        // With the only chosen event removed, the count falls to 0.
        activity.waitForCount(0)
        activity.tap(R.id.filter_button_add_event)
        activity.onSupportNavigateUp()
        activity.waitForCount(0)
        pickOffice()

        activity.okButton().performClick()
        val rows = activity.diaryRows(3)
        // Three rows: the day header, the single Office moment and the closing picture. The middle
        // row reads time, event and stress.
        assertEquals(listOf("11:00", "Office", "90%"), texts(rows[1]))

        // the filter opens again on the one applied; reset clears it
        activity.menu(R.id.navmenu_filter)
        activity.waitForCount(1)
        activity.menu(R.id.navmenu_reset)
        // Reset brings back all three moments, and after OK the diary shows its five rows again.
        activity.waitForCount(3)
        activity.okButton().performClick()
        activity.diaryRows(5)
    }

    @Test
    fun theLastWeekChipAndATimeWindowNarrowTheCount() {
        val activity = startSeenTutorials()
        // One moment 20 days back and two today.
        activity.addMoments(MainActivity.startOfDay(today - 20 * 24 * 3600_000L), 10 to 4)
        activity.addMoments(today, 9 to 4, 11 to 4)
        activity.diaryRows(6)
        activity.menu(R.id.navmenu_filter)
        activity.dateFilterOn()
        // With the whole range chosen, all three moments count.
        activity.waitForCount(3)
        activity.tap(R.id.filter_chip_1)
        // The chip the test's name calls the last week drops the 20-day-old moment, which leaves
        // the two from today.
        activity.waitForCount(2)
        // a moment saved meanwhile keeps the picked week
        activity.addMoments(today, 12 to 4)
        // The 12:00 moment is counted without another tap, so the filter follows new data and
        // keeps the chip.
        activity.waitForCount(3)
        // from 10:00 on
        activity.tap(R.id.filter_time1)
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.updateTime(10, 0)
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick()
        // From 10:00 on, the 09:00 moment drops out and 11:00 and 12:00 stay, which gives 2.
        activity.waitForCount(2)
        // Choosing a time does not clear the chosen chip.
        assertTrue(activity.findViewById<Chip>(R.id.filter_chip_1).isChecked)
    }

    @Test
    fun theOpenDateRangePickerComesBackWhenTheAppIsRestored() {
        val activity = startSeenTutorials()
        activity.addMoments(today, 9 to 4)
        activity.diaryRows(3)
        activity.menu(R.id.navmenu_filter)
        activity.dateFilterOn()
        // Opens the date range picker, so it is showing when the state is saved.
        activity.tap(R.id.filter_date)
        // Android ends the app in the background and starts it again from its saved state
        val state = Bundle().also { InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, it) }
        // A round trip through a Parcel makes the saved state go through the same marshalling it
        // meets when the process is ended.
        val parcel = Parcel.obtain().apply { writeBundle(state); setDataPosition(0) }
        // setup with the bundle hands it to the new activity as its savedInstanceState.
        val restored = Robolectric.buildActivity(MainActivity::class.java).setup(parcel.readBundle(javaClass.classLoader)).get()
        assertEquals(R.id.navigation_filter, restored.destination())
        // The picker has to come back from the fragment manager's restored state, because no tap
        // opens it on the new activity.
        assertTrue(restored.screen().parentFragmentManager.fragments.any { it is MaterialDatePicker<*> })
    }
}
