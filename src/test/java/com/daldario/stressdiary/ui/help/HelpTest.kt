/*
 * Tests how the help pages are reached and linked inside the running MainActivity. The helpers
 * read a container's direct children, the action bar title and a help title found by resource
 * name, and openPage opens the contents and taps the entry with that title. The tests check the
 * contents against the help_ids array, the links and back buttons, the Next chain across all
 * pages, and the help entry points on other screens. The shown page is identified by its title or
 * by the "help_id" argument of the current back stack entry.
 */
package com.daldario.stressdiary.ui.help

import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.daldario.stressdiary.MainActivity
import com.daldario.stressdiary.R
import com.daldario.stressdiary.database.Moment
import com.daldario.stressdiary.database.Repository
import com.daldario.stressdiary.database.TestAnswers
import com.daldario.stressdiary.destination
import com.daldario.stressdiary.openTab
import com.daldario.stressdiary.page
import com.daldario.stressdiary.resetRepository
import com.daldario.stressdiary.screen
import com.daldario.stressdiary.startApp
import com.daldario.stressdiary.tap
import com.daldario.stressdiary.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class HelpTest {
    /**
     * Returns only the direct children, in layout order; nested views are not included.
     */
    private fun MainActivity.blocks(id: Int) = page().findViewById<LinearLayout>(id).let { c -> (0 until c.childCount).map { c.getChildAt(it) } }
    private fun MainActivity.title() = supportActionBar?.title.toString()
    /**
     * Idles the main looper so the navigation started by back finishes before the next check.
     */
    private fun MainActivity.back() { onBackPressed(); ShadowLooper.idleMainLooper() }
    /**
     * Looks up the string named "h_" + id at runtime; an id with no such string gives identifier
     * 0, and getString then throws.
     */
    private fun MainActivity.h(id: String) = getString(resources.getIdentifier("h_$id", "string", packageName))
    private fun MainActivity.openContents() {
        openTab(R.id.navigation_settings)
        tap(R.id.menu_info)
    }
    /**
     * Matches the entry by its displayed title, and first throws if no entry has that title.
     */
    private fun MainActivity.openPage(id: String) { openContents(); tap(blocks(R.id.helpcontents_container).first { (it as TextView).text == h(id) }) }

    @Test
    fun theContentsListEveryChapterAndOpenItsPage() {
        val activity = startApp()
        activity.openContents()
        assertEquals(R.id.navigation_help_contents, activity.destination())
        // Each help_ids entry is split on ':' and ',' into single ids, and the contents must show
        // one entry per id in exactly that order.
        val ids = activity.resources.getStringArray(R.array.help_ids).flatMap { it.split(':', ',') }
        assertEquals(ids.map { activity.h(it) }, activity.blocks(R.id.helpcontents_container).map { (it as TextView).text.toString() })

        // The first entry must open the eustress page, whose first block is its first header.
        tap(activity.blocks(R.id.helpcontents_container).first())
        assertEquals(activity.getString(R.string.h_eustress), activity.title())
        assertEquals(activity.getString(R.string.h_eustress_header_01), (activity.blocks(R.id.help_container).first() as TextView).text.toString())
        // the page's button goes to the contents, whose button goes to the settings
        activity.tap(R.id.help_button_back)
        assertEquals(R.id.navigation_help_contents, activity.destination())
        // a sub-chapter opens its own page
        tap(activity.blocks(R.id.helpcontents_container).first { (it as TextView).text == activity.getString(R.string.h_gadget) })
        // The page is chosen by its "help_id" argument, here "gadget", and the title is checked as
        // well.
        assertEquals("gadget", activity.findNavController(R.id.nav_host_fragment).currentBackStackEntry?.arguments?.getString("help_id"))
        assertEquals(activity.getString(R.string.h_gadget), activity.title())
        activity.tap(R.id.help_button_back)
        activity.tap(R.id.helpcontents_button)
        assertEquals(R.id.navigation_settings, activity.destination())
    }

    @Test
    fun linksOpenTheLinkedPageAndATaggedLinkScrollsToItsSection() {
        val activity = startApp()
        activity.openPage("physical")
        // Linked blocks are those that contain the linked-text view; the physical page must have
        // exactly two.
        val linked = activity.blocks(R.id.help_container).filter { it.findViewById<View>(R.id.help_block_list_item_text_linked) != null }
        assertEquals(2, linked.size)
        tap(linked[0])
        assertEquals(activity.getString(R.string.h_strategy), activity.title())
        // The first link carries no section, so the strategy page opens scrolled to the top.
        assertEquals(0, activity.page().findViewById<ScrollView>(R.id.help_scroll_view).scrollY)
        activity.back()
        tap(activity.blocks(R.id.help_container).filter { it.findViewById<View>(R.id.help_block_list_item_text_linked) != null }[1])
        assertEquals(activity.getString(R.string.h_strategy), activity.title())
        // The second link targets the section tagged "replace". The scroll view must stop exactly
        // at that header's top, and top > 0 shows that it really scrolled.
        val section = activity.page().findViewWithTag<TextView>("replace")
        assertEquals(activity.getString(R.string.h_strategy_header_02), section.text.toString())
        assertTrue(section.top > 0)
        assertEquals(section.top, activity.page().findViewById<ScrollView>(R.id.help_scroll_view).scrollY)
        activity.back()
        // A header of the physical page also acts as a link, to the eustress page.
        tap(activity.blocks(R.id.help_container).first { (it as? TextView)?.text == activity.getString(R.string.h_physical_header_01) })
        assertEquals(activity.getString(R.string.h_eustress), activity.title())

        // the gift page's "_gift" link opens the gift screen, whose "more" opens the gift page
        activity.openPage("gift")
        tap(activity.blocks(R.id.help_container).first { (it as? TextView)?.text == activity.getString(R.string.h_gift_header_04) })
        assertEquals(R.id.navigation_gift, activity.destination())
        activity.tap(R.id.gift_more)
        assertEquals(activity.getString(R.string.h_gift), activity.title())
    }

    @Test
    fun nextChainsAllNineteenPages() {
        val activity = startApp()
        activity.openPage("eustress")
        // Eighteen ids follow eustress, making nineteen pages. Each tap on a page's last block,
        // its Next link, must open the next id in this order.
        val chain = listOf("symptom", "cause", "evaluation", "strategy", "habitlow", "physical", "practic", "diary", "gift",
            "time", "eco", "hobby", "habithigh", "gadget", "alcohol", "sleep", "lowstress", "increase")
        for (id in chain) {
            tap(activity.blocks(R.id.help_container).last())
            assertEquals(activity.h(id), activity.title())
        }
        // the last page has no Next: it ends with its link back to "lowstress"
        val last = activity.blocks(R.id.help_container).last() as TextView
        assertEquals(activity.getString(R.string.h_increase_header_02), last.text.toString())
    }

    @Test
    fun otherScreensOpenTheirHelpPages() {
        val app = RuntimeEnvironment.getApplication()
        // Starts from an empty repository with both tutorial flags already set before start-up. It
        // then seeds a moment from an hour ago with stress 7 and today's test answers, so the
        // diary has the rows tapped below.
        resetRepository()
        Repository.getAppPreferences(app).edit().putBoolean("tutorial_shown", true).putBoolean("tutorial_nopics_shown", true).commit()
        val activity = startApp()
        runBlocking {
            Repository.addMoment(activity, Moment(java.sql.Timestamp(System.currentTimeMillis() - 3_600_000), smileInd = 3, stress = 7, situationInd = 1))
            Repository.saveTestAnswers(activity, TestAnswers(MainActivity.startOfDay()).apply { loadAnswersFromString("1".repeat(20)); calcStressResistance() })
        }
        fun helpId() = activity.findNavController(R.id.nav_host_fragment).currentBackStackEntry?.arguments?.getString("help_id")
        // The list is measured and laid out by hand at 1000 by 4000 so it creates rows to search.
        // Returns the first visible view with the id, or null while the list or the row is
        // missing.
        fun diaryRow(id: Int): View? {
            val list = activity.screen().view?.findViewById<RecyclerView>(R.id.diary_recview) ?: return null
            list.measure(1000, 4000); list.layout(0, 0, 1000, 4000)
            return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<View>(id) }.firstOrNull { it.visibility == View.VISIBLE }
        }
        fun fromDiary(id: Int) { waitFor("diary row") { diaryRow(id) != null }; tap(diaryRow(id)!!) }

        // The habits row opens the actions screen, whose two help links lead to the raising and
        // lowering pages. Two backs then return through the actions screen to the diary.
        fromDiary(R.id.diary_day_actions)
        activity.tap(R.id.actions_help_increase)
        assertEquals("habithigh", helpId())
        activity.back()
        activity.tap(R.id.actions_help_lower)
        assertEquals("habitlow", helpId())
        activity.back(); activity.back()

        fromDiary(R.id.diary_moment_item)
        // The enhance button sits in a child fragment of the viewer, so every child fragment's
        // view is searched and the first visible button is taken.
        val viewer = { activity.screen().childFragmentManager.fragments.mapNotNull { it.view?.findViewById<View>(R.id.momentview_button_enhance) }.firstOrNull { it.visibility == View.VISIBLE } }
        waitFor("enhance") { viewer() != null }
        tap(viewer()!!)
        assertEquals("habitlow", helpId()) // stress index 7 is above 4
        activity.back(); activity.back()

        fromDiary(R.id.diary_day_test)
        waitFor("result") { activity.screen().view?.findViewById<View>(R.id.testresult_value)?.visibility == View.VISIBLE }
        activity.tap(R.id.testresult_help)
        assertEquals("strategy", helpId())
        // The test result's help opens the strategy page at the top, not at a section.
        assertEquals(0, activity.page().findViewById<ScrollView>(R.id.help_scroll_view).scrollY)

        activity.openTab(R.id.navigation_settings)
        activity.tap(R.id.menu_test)
        activity.tap(R.id.test_help_link)
        assertEquals("increase", helpId())

        // The floating button opens the stress step. Its help menu item shows a dialog, and that
        // dialog's negative button must open the evaluation page.
        activity.findViewById<View>(R.id.fab).performClick(); ShadowLooper.idleMainLooper()
        assertEquals(R.id.navigation_moment2, activity.destination())
        activity.screen().onOptionsItemSelected(RoboMenuItem(R.id.navmenu_help)); ShadowLooper.idleMainLooper()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); ShadowLooper.idleMainLooper()
        assertEquals("evaluation", helpId())
        assertEquals(activity.getString(R.string.h_evaluation), activity.title())
    }
}
