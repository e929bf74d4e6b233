/*
 * Tests the moment viewer: paging between moments, the habit icons, sharing, help, editing and
 * deleting. openOlderMoment builds two days, today and two days back, with one moment each and a
 * bad habit on the older day. It then opens the older moment and waits for the pictures tutorial.
 * page(time) reads the ViewPager2's current page and waits until that page shows the given time,
 * so each check runs on the moment actually on screen. The edit and delete tests then check both
 * the viewer and the diary rows.
 */
package com.daldario.stressdiary.ui.moment

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.daldario.stressdiary.MainActivity
import com.daldario.stressdiary.R
import com.daldario.stressdiary.addMoments
import com.daldario.stressdiary.database.Actions
import com.daldario.stressdiary.database.Event
import com.daldario.stressdiary.database.Repository
import com.daldario.stressdiary.destination
import com.daldario.stressdiary.diaryRows
import com.daldario.stressdiary.savedMoments
import com.daldario.stressdiary.startSeenTutorials
import com.daldario.stressdiary.tap
import com.daldario.stressdiary.menu
import com.daldario.stressdiary.texts
import com.daldario.stressdiary.waitFor
import java.sql.Timestamp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class MomentViewerTest {
    private val today = MainActivity.startOfDay()
    /**
     * Goes 2 × 24 × 3600000 = 172800000 ms back from today's start and passes the result through
     * startOfDay.
     */
    private val older = MainActivity.startOfDay(today - 2 * 24 * 3600_000L)

    /** A diary of two days, one moment each, opened on the older moment: first the pictures tutorial. */
    private fun openOlderMoment(): MainActivity {
        val activity = startSeenTutorials()
        val office = runBlocking { Repository.addEvent(activity, Event("Office")) }
        // The pairs read as hour and stress index, as the checks below show: 10 to 2 is the 10:00
        // moment at 30%, and 9 to 7 is the 09:00 moment at 80%.
        activity.addMoments(older, 10 to 2, eventId = office)
        activity.addMoments(today, 9 to 7)
        runBlocking { Repository.saveActions(activity, Actions(older).apply { badActions = "10000" }) }
        // Five diary rows are expected. Index 3 is the older moment, as the later check of
        // texts(rows[3]) shows.
        activity.diaryRows(5)[3].performClick()
        waitFor("tutorial") { activity.destination() == R.id.tutorialPicsFragment }
        return activity
    }

    /** The page the viewer shows, once it shows the moment at [time]. */
    private fun MainActivity.page(time: String): View {
        // ViewPager2 keeps its pages in an inner RecyclerView as child 0, so the current page is
        // the view holder at currentItem, or null before layout.
        val page = {
            val pager = findViewById<ViewPager2>(R.id.momentview_pager)
            (pager?.getChildAt(0) as RecyclerView?)?.findViewHolderForAdapterPosition(pager.currentItem)?.itemView
        }
        waitFor("page at $time") { page()?.findViewById<TextView>(R.id.momentview_time)?.text == time }
        return page()!!
    }

    /** Opens a picker list from [field] and taps its row [name]; the list closes itself. */
    private fun MainActivity.pick(field: Int, list: Int, name: String) {
        findViewById<View>(field).performClick()
        // The rows are read again on every call, because the list fills asynchronously. The tap
        // goes to the eventlist_item view when the row has one, otherwise to the row itself.
        val rows = { findViewById<RecyclerView>(list)?.let { l -> (0 until l.childCount).map { l.getChildAt(it) } } ?: listOf() }
        waitFor("$name listed") { rows().any { texts(it).contains(name) } }
        rows().first { texts(it).contains(name) }.let { it.findViewById<View>(R.id.eventlist_item) ?: it }.performClick()
        waitFor("editor") { destination() == R.id.navigation_momentedit }
    }

    private fun View.stress() = findViewById<TextView>(R.id.momentview_dragon_value_stress).text.toString()

    /**
     * Reads the text of every toast shown, through the custom toast layout.
     */
    private fun MainActivity.toasts() = Shadows.shadowOf(application).shownToasts.map { it.view!!.findViewById<TextView>(R.id.custom_toast_text).text }

    @Test
    fun theViewerPagesBetweenMomentsWithTheirHabitsHelpAndShare() {
        val activity = openOlderMoment()
        assertEquals("30%", activity.findViewById<TextView>(R.id.tutorial_pics_dragon_value_stress).text.toString())
        activity.tap(R.id.tutorial_pics_ok)

        var page = activity.page("10:00")
        assertEquals("30%", page.stress())
        // The older day's badActions has only its first flag set, and the page shows habit icon 1
        // but not icon 6.
        assertEquals(listOf(true, false), listOf(R.id.diary_day_action_1, R.id.diary_day_action_6).map { page.findViewById<View>(it).isShown })
        // The older moment is the first page, so left is disabled; on today's 09:00 page, right is
        // disabled.
        assertFalse(page.findViewById<View>(R.id.momentview_button_left).isEnabled)

        // sharing hands its picture as a PNG through the FileProvider
        page.findViewById<View>(R.id.momentview_button_share).performClick()
        // The share intent is wrapped in a chooser, so the real intent is the EXTRA_INTENT of the
        // started activity.
        val share = Shadows.shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/png", share.type)
        val picture = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.daldario.stressdiary.provider", picture.authority)
        // Reading through the content resolver shows that the provider serves a non-empty file.
        assertTrue(activity.contentResolver.openInputStream(picture)!!.use { it.readBytes().size } > 0)

        page.findViewById<View>(R.id.momentview_button_right).performClick()
        page = activity.page("09:00")
        assertEquals("80%", page.stress())
        assertFalse(page.findViewById<View>(R.id.momentview_button_right).isEnabled)
        page.findViewById<View>(R.id.momentview_button_left).performClick()
        // a low stress leads to the help on raising it
        activity.page("10:00").findViewById<View>(R.id.momentview_button_enhance).performClick()
        assertEquals(R.id.navigation_help, activity.destination())
        assertEquals("increase", activity.findNavController(R.id.nav_host_fragment).currentBackStackEntry?.arguments?.getString("help_id"))
        // Up from the help returns to the viewer on the same 10:00 moment.
        activity.onSupportNavigateUp()
        activity.page("10:00")

        // back in the diary and into the viewer again: no tutorial this time
        activity.onSupportNavigateUp()
        // Row 1 is today's 09:00 moment, and the viewer now opens directly, with no tutorial.
        activity.diaryRows(5)[1].performClick()
        waitFor("viewer") { activity.destination() == R.id.navigation_moment_view }
        activity.page("09:00")
    }

    @Test
    fun editingAMomentsStressEventAndCauseChangesTheViewerAndTheDiary() {
        val activity = openOlderMoment()
        runBlocking { Repository.addEvent(activity, Event("Home")) }
        activity.tap(R.id.tutorial_pics_ok)
        activity.page("10:00")

        activity.menu(R.id.navmenu_editmoment)
        val value = { activity.findViewById<TextView>(R.id.momentedit_stress_value).text.toString() }
        // The editor's fields fill asynchronously, so the stored 30% is polled for.
        waitFor("editor") { value() == "30%" }
        // an edit left by the up arrow is dropped: the editor opens again on the stored 30%
        activity.tap(R.id.momentedit_stress_right)
        activity.onSupportNavigateUp()
        activity.page("10:00")
        activity.menu(R.id.navmenu_editmoment)
        waitFor("editor") { value() == "30%" }
        activity.tap(R.id.momentedit_stress_right)
        activity.tap(R.id.momentedit_stress_right)
        // Each tap on right adds 10%, so two taps give 30 + 10 + 10 = 50%.
        assertEquals("50%", value())
        activity.pick(R.id.momentedit_event, R.id.event_list_recview, "Home")
        waitFor("event") { activity.findViewById<TextView>(R.id.momentedit_event)?.text == "Home" }
        activity.pick(R.id.momentedit_cause_value, R.id.cause_list, "Family")
        waitFor("cause") { activity.findViewById<TextView>(R.id.momentedit_cause_value)?.text == "Family" }
        // Picking an event and a cause must not reset the unsaved stress, hence this second check
        // for 50%.
        assertEquals("50%", value())
        activity.menu(R.id.navmenu_save_moment)

        // Saving must return to the viewer and show "Moment saved".
        waitFor("saved") { activity.destination() == R.id.navigation_moment_view && activity.toasts().contains("Moment saved") }
        waitFor("new stress") { activity.page("10:00").stress() == "50%" }
        assertTrue(texts(activity.page("10:00")).containsAll(listOf("Home", "Family")))
        activity.onSupportNavigateUp()
        val rows = activity.diaryRows(5)
        // Row 2 shows 50.0%, with one decimal, for the older day's only moment. Row 3 is that
        // moment with its new event and stress.
        assertTrue(texts(rows[2]).contains("50.0%"))
        assertEquals(listOf("10:00", "Home", "50%"), texts(rows[3]))
    }

    @Test
    fun deletingAMomentAfterConfirmationTakesItOutOfTheDiary() {
        val activity = openOlderMoment()
        activity.tap(R.id.tutorial_pics_ok)
        activity.page("10:00")

        activity.menu(R.id.navmenu_deletemoment)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitFor { true }
        assertEquals(2, activity.diaryViewModel.allMoments.value?.size)

        // moved to 15:00 today, the moment on screen sorts after the other one: Delete still takes it
        val moved = activity.savedMoments().first { it.moment!!.stress == 2 }.moment!!
        // copy does not carry uid, so uid is set again and the update changes the same stored
        // moment.
        runBlocking { Repository.updateMoment(activity, moved.copy(datetime = Timestamp(today + 15 * 3600_000L)).also { it.uid = moved.uid }) }
        activity.page("15:00")
        activity.menu(R.id.navmenu_deletemoment)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // the viewer now holds the one moment left; the message shows once
        activity.page("09:00")
        // The delete message must appear once, not once per observer.
        assertEquals(1, activity.toasts().count { it == "Moment deleted" })
        activity.onSupportNavigateUp()
        // Three rows remain, and the remaining moment's row has an empty event name.
        assertEquals(listOf("09:00", "", "80%"), texts(activity.diaryRows(3)[1]))

        // deleting the last moment closes the viewer onto the empty diary
        activity.diaryRows(3)[1].performClick()
        activity.page("09:00")
        activity.menu(R.id.navmenu_deletemoment)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Deleting the last moment must leave the diary showing its empty-state view.
        waitFor("empty diary") { activity.destination() == R.id.navigation_diary && activity.findViewById<View>(R.id.diary_scroll_needfill)?.isShown == true }
    }
}
