/*
 * Goes from a diary day to its habits screen. The test marks two bad and two good habits, types
 * both free texts and saves through the toolbar menu. It then checks the toast and the return to
 * the diary, the strings stored for the day, and which habit icons the diary day row shows.
 */
package com.daldario.stressdiary.ui.actions

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.daldario.stressdiary.MainActivity
import com.daldario.stressdiary.R
import com.daldario.stressdiary.addMoments
import com.daldario.stressdiary.database.Repository
import com.daldario.stressdiary.startApp
import com.daldario.stressdiary.waitFor
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ActionsTest {
    @Test
    fun savingADaysHabitsShowsThemOnThatDiaryDay() {
        val activity = startApp()
        val day = MainActivity.startOfDay()
        // Gives today a moment so the diary shows a day row with a habits area to tap.
        activity.addMoments(day, 1 to 4)
        val diaryDay = { activity.findViewById<RecyclerView>(R.id.diary_recview).findViewById<View>(R.id.diary_day_actions) }
        waitFor("diary day") { diaryDay() != null }
        diaryDay()!!.performClick()
        // The habits screen's header must end with the day formatted this way, which confirms the
        // screen opened for the tapped day.
        val header = SimpleDateFormat("d MMMM yyyy", Locale.getDefault()).format(Date(day))
        waitFor("habits of the day") { activity.findViewById<TextView>(R.id.actions_day)?.text?.endsWith(header) == true }

        // bad: sleep < 7 h (2nd), other (5th); good: practices (2nd of 8), other (8th)
        for (id in listOf(R.id.actions_action_2, R.id.actions_action_5, R.id.actions_action_8, R.id.actions_action_14))
            activity.findViewById<View>(id).performClick()
        // Lets the click handlers run before a selection state is read.
        ShadowLooper.idleMainLooper()
        assertTrue(activity.findViewById<LinearLayout>(R.id.actions_action_5).findViewById<ImageView>(R.id.actions_action_img).isSelected)
        // Stored later as its first 20 characters, "a much too long othe".
        activity.findViewById<TextInputEditText>(R.id.actions_action_bad_text).setText("a much too long other habit")
        activity.findViewById<TextInputEditText>(R.id.actions_action_good_text).setText("walked the dog")
        ShadowLooper.idleMainLooper()
        // Triggers the save item as a toolbar tap would.
        activity.findViewById<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.navmenu_save_action, 0)
        ShadowLooper.idleMainLooper()

        assertEquals(activity.getString(R.string.toast_actions_saved),
            ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.custom_toast_text).text.toString())
        assertEquals(R.id.navigation_diary, activity.findNavController(R.id.nav_host_fragment).currentDestination?.id)
        waitFor("saved") { runBlocking { Repository.getActionsByDayValue(activity, day) } != null }
        val saved = runBlocking { Repository.getActionsByDayValue(activity, day) }!!
        // Bad habits map to a five-digit string and good habits to an eight-digit string. Bad
        // action_2 and action_5 set bad digits 1 and 4, giving "01001". Good action_8 and
        // action_14 set good digits 1 and 7, giving "01000001".
        assertEquals(listOf("01001", "01000001", "a much too long othe", "walked the dog"),
            listOf(saved.badActions, saved.goodActions, saved.badText, saved.goodText))

        // The diary row shows icons only for set digits. Bad digits 1 and 4 show icons 2 and 5,
        // and good digits 1 and 7 show icons 7 and 13. Icons 1 and 6 stay hidden.
        val icons = listOf(R.id.diary_day_action_1, R.id.diary_day_action_2, R.id.diary_day_action_5,
            R.id.diary_day_action_6, R.id.diary_day_action_7, R.id.diary_day_action_13)
        waitFor("icons on the diary day") {
            diaryDay()?.let { row -> icons.map { row.findViewById<View>(it).visibility == View.VISIBLE } } ==
                listOf(false, true, true, false, true, true)
        }
    }
}
