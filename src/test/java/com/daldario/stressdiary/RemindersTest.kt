/*
 * Robolectric tests of the reminder alarms and notifications. pinLocalTime moves the default time
 * zone so that now reads as a chosen local time. reminders writes the settings the scheduler
 * reads, and alarms lists what the shadow AlarmManager holds. The tests call
 * MainActivity.createNextAlarm and showNotification directly, fire the alarm's PendingIntent,
 * start the notification's actions, and send the boot broadcast. They then check trigger times,
 * notification 7777 and the navigation, and the zone is put back after each test.
 */
package com.daldario.stressdiary

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import androidx.navigation.findNavController
import com.daldario.stressdiary.database.Repository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowLooper
import java.util.SimpleTimeZone
import java.util.TimeZone

private const val MINUTE = 60_000L
private const val DAY = 24 * 60 * MINUTE

/**
 * Fixes "now" as a local time of day without touching the clock the app reads: the default time zone
 * is chosen so that it is hh:mm here at this instant (and stays so for the few seconds of a test).
 */
fun pinLocalTime(hh: Int, mm: Int) {
    // Local time is UTC plus the offset, so the offset is the wanted time of day minus the UTC
    // time of day. Example: at 14:00 UTC, pinning 03:00 gives (180 - 840) minutes = -660 minutes,
    // and the sign of % follows the dividend, so the offset is -11 h.
    var offset = ((hh * 60 + mm) * MINUTE - System.currentTimeMillis() % DAY) % DAY
    // These two steps fold the offset into -12 h to +12 h. Example: +13 h becomes -11 h, which
    // also moves the local date that startOfDay then reads.
    if (offset >= DAY / 2) offset -= DAY
    if (offset < -DAY / 2) offset += DAY
    // SimpleTimeZone built this way has no daylight saving, so the offset never shifts during the
    // test. "pinned" is only the zone's id.
    TimeZone.setDefault(SimpleTimeZone(offset.toInt(), "pinned"))
}

/** Reminders as the settings screen saves them; [shown] reminders were shown on the day of [lastShown]. */
fun reminders(count: Int = 10, from: Int = 8, to: Int = 20, shown: Int = 0, lastShown: Long = 0, enabled: Boolean = true) {
    // commit writes synchronously, so the settings are stored before the next step reads them.
    Repository.getAppPreferences(RuntimeEnvironment.getApplication()).edit()
        .putBoolean("notificationEnabled", enabled).putInt("notificationCount", count)
        .putInt("time1h", from).putInt("time1m", 0).putInt("time2h", to).putInt("time2m", 0)
        .putInt("notificationShownCount", shown).putLong("notificationLastShown", lastShown).commit()
}

/**
 * The tests expect each createNextAlarm to leave exactly one alarm here, as their single() calls
 * show.
 */
fun alarms(): List<ShadowAlarmManager.ScheduledAlarm> =
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms

@RunWith(RobolectricTestRunner::class)
class RemindersTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    /**
     * The zone before any pinning. restoreZone puts it back after each test, so later tests see
     * the real zone.
     */
    private val zone = TimeZone.getDefault()

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    /** Sets the next alarm with [prefs] at local [hh]:[mm]; returns it and the instants around the call. */
    private fun nextAlarm(hh: Int, mm: Int, prefs: () -> Unit): Triple<ShadowAlarmManager.ScheduledAlarm, Long, Long> {
        // Pinning comes before prefs, so a lambda that reads the time or the day already sees the
        // pinned zone.
        pinLocalTime(hh, mm)
        prefs()
        val before = System.currentTimeMillis()
        MainActivity.createNextAlarm(app)
        // before and after bracket the call, so an alarm set d after now must lie between before +
        // d and after + d.
        return Triple(alarms().single(), before, System.currentTimeMillis())
    }

    private fun assertAt(expectedFrom: Long, expectedTo: Long, alarm: ShadowAlarmManager.ScheduledAlarm) =
        assertTrue("alarm at ${alarm.triggerAtMs}, expected $expectedFrom..$expectedTo", alarm.triggerAtMs in expectedFrom..expectedTo)

    @Test
    fun createNextAlarmSpreadsTheRemindersOverTheWindow() {
        resetRepository()
        // 08:00-20:00 and 10 a day: a period of 72 minutes; the day's first comes half a period in
        val (first, _, _) = nextAlarm(3, 0) { reminders() }
        val today = MainActivity.startOfDay()
        assertEquals(AlarmManager.RTC_WAKEUP, first.type)
        // WINDOW_EXACT shows the alarm was set as an exact one, not an inexact or windowed one.
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, first.windowLengthMs)
        // 720 minutes / 10 = 72. At 03:00 the window has not begun, so the alarm is at 08:00 + 36
        // = 08:36 today.
        assertEquals(today + (8 * 60 + 36) * MINUTE, first.triggerAtMs)
        // The alarm's PendingIntent targets AlertReceiver, which posts the reminder.
        assertEquals(AlertReceiver::class.java.name, shadowOf(first.operation).savedIntent.component?.className)

        // after one shown today the next is a full period away, or half a period when that would pass the end
        val (alarm, before, after) = nextAlarm(10, 0) { reminders(shown = 1, lastShown = System.currentTimeMillis()) }
        // At 10:00 with one shown, the next reminder is 72 minutes on, near 11:12.
        assertAt(before + 72 * MINUTE, after + 72 * MINUTE, alarm)
        // At 19:00, a full period would give 20:12, past 20:00, so the alarm comes 36 minutes on,
        // at 19:36.
        nextAlarm(19, 0) { reminders(shown = 1, lastShown = System.currentTimeMillis()) }.let { (alarm, before, after) ->
            assertAt(before + 36 * MINUTE, after + 36 * MINUTE, alarm)
        }

        // today's ten shown: tomorrow
        nextAlarm(10, 0) { reminders(shown = 10, lastShown = System.currentTimeMillis()) }.let { (alarm, _, _) ->
            assertEquals(MainActivity.startOfDay() + DAY + (8 * 60 + 36) * MINUTE, alarm.triggerAtMs)
        }
    }

    @Test
    fun anEmptyWindowOrRemindersOffLeaveNoAlarm() {
        resetRepository()
        nextAlarm(3, 0) { reminders() }
        // The first nextAlarm has left an alarm, so an empty 08:00-08:00 window must cancel it,
        // not only skip adding a new one.
        reminders(from = 8, to = 8)
        MainActivity.createNextAlarm(app)
        assertEquals(emptyList<Any>(), alarms())

        nextAlarm(3, 0) { reminders() }
        // Turning reminders off must likewise remove the alarm already set.
        reminders(enabled = false)
        MainActivity.createNextAlarm(app)
        assertEquals(emptyList<Any>(), alarms())
    }

    @Test
    fun theAlarmPostsTheReminderWithItsTwoActionsAndSchedulesTheNext() {
        resetRepository()
        val (alarm, _, _) = nextAlarm(10, 0) { reminders() }
        alarm.operation!!.send()
        val before = System.currentTimeMillis()
        // The broadcast sent by the PendingIntent reaches AlertReceiver only when the looper runs.
        ShadowLooper.idleMainLooper()

        // 7777 is the id the reminder is posted under.
        val reminder = notifications.getNotification(7777)
        assertEquals(app.getString(R.string.notification_question), shadowOf(reminder).contentText)
        assertEquals(listOf(app.getString(R.string.answer_later), app.getString(R.string.answer_now)),
            reminder.actions.map { it.title })
        // The second action, answer now, opens MainActivity with the extra open = "moment".
        val answerNow = shadowOf(reminder.actions[1].actionIntent).savedIntent
        assertEquals(MainActivity::class.java.name, answerNow.component?.className)
        assertEquals("moment", answerNow.getStringExtra("open"))
        // Posting counts as shown, taking the count from 0 to 1, so the next alarm is a full
        // 72-minute period on.
        assertEquals(1, Repository.getAppPreferences(app).getInt("notificationShownCount", 0))
        assertAt(before + 72 * MINUTE, System.currentTimeMillis() + 72 * MINUTE, alarms().single())
    }

    @Test
    fun answerLaterRemovesTheReminderAndShowsNothing() {
        resetRepository()
        reminders()
        MainActivity.showNotification(app)
        val later = notifications.getNotification(7777).actions[0].actionIntent
        // Answer later starts an activity, not a broadcast. Its saved intent is used below to
        // start NotificationActivity directly.
        assertTrue(shadowOf(later).isActivity)

        // setup runs onCreate, which cancels the notification and finishes.
        val controller = Robolectric.buildActivity(NotificationActivity::class.java, shadowOf(later).savedIntent).setup()
        assertNull(notifications.getNotification(7777))
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun answerNowOpensTheFirstMomentStepOnStartAndWhenRunning() {
        resetRepository()
        // With onboarding marked shown, the start is not redirected to the onboarding pages.
        Repository.getAppPreferences(app).edit().putBoolean("onboard_shown", true).commit()
        reminders()
        MainActivity.showNotification(app)
        val answerNow = shadowOf(notifications.getNotification(7777).actions[1].actionIntent).savedIntent

        val controller = Robolectric.buildActivity(MainActivity::class.java, answerNow).setup()
        ShadowLooper.idleMainLooper()
        val nav = controller.get().findNavController(R.id.nav_host_fragment)
        assertEquals(R.id.navigation_moment2, nav.currentDestination?.id)
        assertNull(notifications.getNotification(7777))
        // Opening from the reminder sets byPush on the activity's MomentViewModel.
        assertTrue(controller.get().momentViewModel.byPush)

        // running: the manifest's singleTop hands the intent to onNewIntent
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP,
            app.packageManager.getActivityInfo(ComponentName(app, MainActivity::class.java), 0).launchMode)
        // Back to the diary and a fresh reminder, so the second check covers a new notification
        // being removed.
        nav.popBackStack(R.id.navigation_diary, false)
        ShadowLooper.idleMainLooper()
        MainActivity.showNotification(app)
        // newIntent hands a copy of the intent to the running activity, as singleTop delivery
        // does.
        controller.newIntent(Intent(answerNow))
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.navigation_moment2, nav.currentDestination?.id)
        assertNull(notifications.getNotification(7777))
    }

    @Test
    fun bootSetsTheAlarmAgain() {
        resetRepository()
        pinLocalTime(3, 0)
        reminders()
        // AlarmManager alarms do not survive a reboot, so the boot broadcast has to set the alarm
        // again.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        ShadowLooper.idleMainLooper()
        // With no reminder marked shown, the result is the same 08:36 slot as the day's first.
        assertEquals(MainActivity.startOfDay() + (8 * 60 + 36) * MINUTE, alarms().single().triggerAtMs)
    }
}
