/*
 * Renames and deletes events from the extended event list under Settings and checks what happens
 * to their moments. The moments are added straight through Repository. eventRows reads each row's
 * texts, which are the name and the moment count. answer reads an open dialog's texts and then
 * presses one of its buttons.
 */
package com.daldario.stressdiary.ui.events

import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.daldario.stressdiary.MainActivity
import com.daldario.stressdiary.R
import com.daldario.stressdiary.click
import com.daldario.stressdiary.database.Moment
import com.daldario.stressdiary.database.Repository
import com.daldario.stressdiary.destination
import com.daldario.stressdiary.idle
import com.daldario.stressdiary.row
import com.daldario.stressdiary.rows
import com.daldario.stressdiary.savedMoments
import com.daldario.stressdiary.startApp
import com.daldario.stressdiary.texts
import com.daldario.stressdiary.waitFor
import com.daldario.stressdiary.waitForToast
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.sql.Timestamp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class EventListExtFragmentTest {
    /**
     * Looks up the seeded event by name; the `!!` fails the test if that name was not seeded.
     */
    private fun MainActivity.addMoment(event: String, stress: Int) = runBlocking {
        val id = Repository.getEventByName(this@addMoment, event)!!.uid
        Repository.addMoment(this@addMoment, Moment(Timestamp(System.currentTimeMillis()), 3, "", stress, id, "", 2, "", "", null))
    }

    private fun MainActivity.eventRows() = rows(R.id.event_list_ext).map { texts(it) }

    /**
     * Reads the dialog's texts before the click, since pressing a button closes it.
     */
    private fun MainActivity.answer(button: Int): List<String> {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val shown = texts(dialog.window!!.decorView)
        dialog.getButton(button).performClick(); idle()
        return shown
    }

    @Test
    fun eventsAreRenamedAndDeletedWithTheirMomentsFromTheSettingsList() {
        val activity = startApp()
        // Seeding is taken as done once "Family" can be found.
        waitFor("the first events") { runBlocking { Repository.getEventByName(activity, "Family") } != null }
        // Moment 1 has Work, moment 2 has Family: deleting Work must take moment 1 only.
        activity.addMoment("Work", 4)
        activity.addMoment("Family", 8)
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_settings; idle()
        activity.click(R.id.menu_change)
        assertEquals(R.id.navigation_eventlist_ext, activity.destination())
        // Each row holds the name and how many moments use it: Work has 1 and Health has 0.
        assertTrue(listOf("Work", "1") in activity.eventRows())
        assertTrue(listOf("Health", "0") in activity.eventRows())

        activity.row(R.id.event_list_ext, "Work").findViewById<View>(R.id.eventlistext_item).performClick(); idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<EditText>(R.id.inputtext_text)!!.setText("Job")
        // Confirms the new name typed into the dialog's input field.
        activity.answer(AlertDialog.BUTTON_POSITIVE)
        activity.rows(R.id.event_list_ext, "Job")
        assertTrue(listOf("Job", "1") in activity.eventRows())
        waitForToast("Event renamed")
        // Moments refer to their event by id, so the old Work moment reads back under the new name
        // Job.
        assertEquals(listOf("Job", "Family"), activity.savedMoments().sortedBy { it.moment!!.uid }.map { it.eventname })

        // Cancel keeps the event; Delete takes it and its moment.
        activity.row(R.id.event_list_ext, "Job").findViewById<View>(R.id.eventlistext_delete).performClick(); idle()
        // Cancel must leave Job in the list; the next tap opens the dialog again.
        activity.answer(AlertDialog.BUTTON_NEGATIVE)
        activity.row(R.id.event_list_ext, "Job").findViewById<View>(R.id.eventlistext_delete).performClick(); idle()
        // The dialog states how many moments will go with the event, here 1.
        assertTrue("Moments with this event will be deleted too: 1" in activity.answer(AlertDialog.BUTTON_POSITIVE))
        waitFor("Job gone") { activity.eventRows().none { "Job" in it } }
        waitForToast("Event and its moments deleted: 1")
        // Only the Family moment, stress 8, remains.
        assertEquals(listOf(8), activity.savedMoments().map { it.moment!!.stress })

        // An event without moments is deleted with the other hint and toast.
        activity.row(R.id.event_list_ext, "Health").findViewById<View>(R.id.eventlistext_delete).performClick(); idle()
        // Health has no moments, so the dialog shows the other hint and the deletion leaves the
        // one remaining moment alone.
        assertTrue("No moments have this event." in activity.answer(AlertDialog.BUTTON_POSITIVE))
        waitFor("Health gone") { activity.eventRows().none { "Health" in it } }
        waitForToast("Event deleted")
        assertEquals(1, activity.savedMoments().size)
    }
}
