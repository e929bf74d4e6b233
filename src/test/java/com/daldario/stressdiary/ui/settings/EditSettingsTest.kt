/*
 * Exercises the Settings tab and the Edit settings screen under Robolectric. It checks where each
 * menu row navigates, and the store link both with and without an app to open it. It checks that
 * notification time, count, switches and theme are saved to the app preferences, that alarms are
 * rescheduled from them, and how the default diary filter period behaves. Views are found again
 * after every tap, and idleMainLooper or waitFor runs before preferences, alarms or views are
 * read, because their updates are posted or loaded off the main thread.
 */
package com.daldario.stressdiary.ui.settings

import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.daldario.stressdiary.MainActivity
import com.daldario.stressdiary.R
import com.daldario.stressdiary.addMoments
import com.daldario.stressdiary.alarms
import com.daldario.stressdiary.database.FilterOptions
import com.daldario.stressdiary.database.Repository
import com.daldario.stressdiary.openTab
import com.daldario.stressdiary.pinLocalTime
import com.daldario.stressdiary.reminders
import com.daldario.stressdiary.startApp
import com.daldario.stressdiary.startSeenTutorials
import com.daldario.stressdiary.tap
import com.daldario.stressdiary.ui.diary.DiaryItem
import com.daldario.stressdiary.ui.diary.DiaryRecyclerViewAdapter
import com.daldario.stressdiary.waitFor
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * Alarm times below are built from minute counts, such as 510 minutes for 08:30.
 */
private const val MINUTE = 60_000L

@RunWith(RobolectricTestRunner::class)
class EditSettingsTest {
    /**
     * JUnit creates a new instance for each test, so this holds the zone from before that test,
     * and restoreZone puts it back afterwards.
     */
    private val zone = TimeZone.getDefault()

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    /** Goes to Settings by the bottom navigation, then taps [views] in turn. */
    private fun MainActivity.tap(vararg views: Int) {
        openTab(R.id.navigation_settings)
        views.forEach { tap(findViewById<View>(it)) }
    }

    /**
     * A getter, so each read sees the writes made during the test.
     */
    private val prefs get() = Repository.getAppPreferences(RuntimeEnvironment.getApplication())

    @Test
    fun settingsRowsReachTheirDestinations() {
        val activity = startApp()
        val nav = activity.findNavController(R.id.nav_host_fragment)
        mapOf(
            R.id.menu_change to R.id.navigation_eventlist_ext, R.id.menu_info to R.id.navigation_help_contents,
            R.id.menu_gift to R.id.navigation_gift, R.id.menu_about to R.id.navigation_about,
            R.id.menu_export to R.id.navigation_export, R.id.menu_test to R.id.navigation_test,
            R.id.menu_settings to R.id.navigation_editsettings
        ).forEach { (row, destination) ->
            activity.tap(row)
            // The row's resource entry name is the failure message, so a wrong destination names
            // its row.
            assertEquals(activity.resources.getResourceEntryName(row), destination, nav.currentDestination?.id)
            // Returning to the diary after each row gives every tap the same back stack to start
            // from.
            nav.popBackStack(R.id.navigation_diary, false)
        }
        activity.tap(R.id.menu_star)
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.daldario.stressdiary", store.dataString)
        // with no store app, the web page
        val web = "http://play.google.com/store/apps/details?id=com.daldario.stressdiary"
        // With activity checking on, starting an intent that nothing resolves fails. The market
        // intent has no resolver and the web URL gets one below, so the web page is the intent
        // expected to start.
        shadowOf(activity.application).checkActivities(true)
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(web)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        activity.tap(R.id.menu_star)
        assertEquals(web, shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun editSettingsSavesEachChoiceAndReschedules() {
        val activity = startApp()
        pinLocalTime(3, 0)
        activity.tap(R.id.menu_settings, R.id.menu_notification, R.id.menu_time2)
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            updateTime(20, 0)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Two taps on the right arrow; together with the asserted count of 12, this shows the
        // count went up.
        repeat(2) { activity.findViewById<View>(R.id.menu_img_notifications_right).performClick() }
        ShadowLooper.idleMainLooper()
        assertEquals("20:00", activity.findViewById<TextView>(R.id.menu_time2).text.toString())
        assertEquals(mapOf("notificationEnabled" to true, "time1h" to 8, "time2h" to 20, "notificationCount" to 12),
            prefs.all.filterKeys { it in listOf("notificationEnabled", "time1h", "time2h", "notificationCount") })
        // 08:00-20:00 and 12 a day: the first at 08:30
        assertEquals(MainActivity.startOfDay() + (8 * 60 + 30) * MINUTE, alarms().single().triggerAtMs)

        // the count stops at one, where its left arrow is disabled
        val less = activity.findViewById<View>(R.id.menu_img_notifications_left)
        // Going from 12 down to 1 takes eleven taps, so the twelfth checks that the count does not
        // fall below one.
        repeat(12) { less.performClick() }
        ShadowLooper.idleMainLooper()
        assertFalse(less.isEnabled)
        assertEquals(1, prefs.getInt("notificationCount", 0))

        activity.findViewById<View>(R.id.menu_switch_notification).performClick()
        activity.findViewById<View>(R.id.menu_switch_pictures).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(prefs.getBoolean("notificationEnabled", true))
        // With notifications off, no alarm is left pending.
        assertEquals(emptyList<Any>(), alarms())
        assertFalse(prefs.getBoolean("picturesEnabled", true))

        // dark theme: saved, and the recreated MainActivity applies it in onCreate
        activity.findViewById<View>(R.id.menu_switch_darktheme).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(prefs.getBoolean("darkThemeEnabled", false))
        // The default night mode is process-wide, so reading it here shows what the recreated
        // activity applies.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun aSaveTheMorningAfterAFullDayKeepsTodaysReminders() {
        val activity = startApp()
        pinLocalTime(10, 0)
        // Ten reminders counted as shown, the last one an hour before today began, so they belong
        // to yesterday.
        reminders(shown = 10, lastShown = MainActivity.startOfDay() - 60 * MINUTE)
        val before = System.currentTimeMillis()
        activity.tap(R.id.menu_settings, R.id.menu_img_notifications_left)
        // 9 a day: today's first is half of 80 minutes away, not tomorrow
        val alarm = alarms().single()
        // The message is the trigger time as text, so a failure shows when the alarm was set. The
        // range allows for the clock moving during the tap.
        assertTrue(MainActivity.dateToStr(alarm.triggerAtMs),
            alarm.triggerAtMs in before + 40 * MINUTE..System.currentTimeMillis() + 40 * MINUTE)
        // Sending the alarm's PendingIntent runs its receiver. Afterwards the shown count reads 1,
        // not 11, so yesterday's count was started over.
        alarm.operation!!.send()
        ShadowLooper.idleMainLooper()
        assertEquals(1, prefs.getInt("notificationShownCount", 0))
    }

    @Test
    fun theDefaultFilterPeriodFiltersTheDiary() {
        val activity = startSeenTutorials()
        val today = MainActivity.startOfDay()
        activity.addMoments(today, 1 to 3)
        activity.addMoments(today - 20 * 24 * 60 * MINUTE, 0 to 5)
        // Null while the list or its adapter does not exist yet, so waitFor can poll across screen
        // changes.
        fun moments(on: MainActivity) = (on.findViewById<RecyclerView>(R.id.diary_recview)?.adapter as DiaryRecyclerViewAdapter?)
            ?.values?.count { it.itemType == DiaryItem.DIARY_ITEM_MOMENT }
        waitFor("both moments") { moments(activity) == 2 }

        // The third radio button is saved as LAST_WEEK.
        activity.tap(R.id.menu_settings, R.id.radio_button_3)
        assertEquals("LAST_WEEK", prefs.getString("default_filter_period", ""))
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_diary
        // Only today's moment lies within the last week; the one from 20 days ago is left out.
        waitFor("last week's moment only") { moments(activity) == 1 }
        // a filter set in the diary outlives a visit to Edit settings that changes nothing
        runBlocking { Repository.setFilter(FilterOptions(filterStress = true, stress1 = 2)) }
        waitFor("the stress filter") { moments(activity) == 2 }
        activity.tap(R.id.menu_settings)
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_diary
        waitFor("the diary") { moments(activity) != null }
        // Two moments still show after visiting Edit settings and changing nothing, so the filter
        // set from the diary was not put back to the default period.
        assertEquals(2, moments(activity))

        // a new start reads the saved period
        Repository.defaultFilterPeriod = DefaultFilterPeriod.ALL_MOMENTS
        runBlocking { Repository.updateDefaultFilterPeriod() }
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("last week's moment only after a new start") { moments(again) == 1 }
    }
}
