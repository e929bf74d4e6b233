/*
 * Hosts the app's single activity and the shared helpers for dates, reminder scheduling and the
 * reminder notification. On start it applies the stored theme, wires the toolbar and bottom
 * navigation to the navigation controller, creates the notification channel, seeds the database on
 * first launch and schedules the next reminder. While resumed, a destination listener adjusts the
 * app bar, bottom bar, background colour and moment date/time header for each screen.
 * createNextAlarm and showNotification share preference keys for today's shown count and the last
 * shown time: each shown notification updates them and then schedules the next alarm.
 */
package com.daldario.stressdiary

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.AudioAttributes
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.play.core.review.ReviewManagerFactory
import com.daldario.stressdiary.database.Repository
import com.daldario.stressdiary.ui.diary.DiaryViewModel
import com.daldario.stressdiary.ui.export.ExportViewModel
import com.daldario.stressdiary.ui.moment.MomentViewModel
import com.daldario.stressdiary.ui.settings.TimeHM
import com.daldario.stressdiary.ui.tutorial.TutorialScenario
import com.daldario.stressdiary.ui.tutorial.TutorialViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.max
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The view models are obtained through viewModels, so they are scoped to this activity; fragments
 * that reach them through the activity share the same instances.
 */
class MainActivity : AppCompatActivity() {
    private val exportViewModel by viewModels<ExportViewModel>()
    internal val diaryViewModel by viewModels<DiaryViewModel>()
    internal val momentViewModel by viewModels<MomentViewModel>()
    internal val tutorialViewModel by viewModels<TutorialViewModel>()

    /**
     * Registered in onResume and removed in onPause, so screen changes are handled only while the
     * activity is in the foreground.
     */
    private val listener = object : NavController.OnDestinationChangedListener {
        override fun onDestinationChanged(controller: NavController, destination: NavDestination, bundle: Bundle?)
        {
            (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(findViewById<View>(
                android.R.id.content).windowToken, 0)

            // A null label becomes an empty string before it is logged together with the
            // destination's display name.
            Analytics.logScreenViewEvent((destination.label ?: "") as String, destination.displayName)

            val destId = destination.id
            // The review check runs on every destination except the five moment screens, 500 ms
            // after the change. Any exception it throws is caught and dropped, so a failing review
            // request never interrupts navigation.
            if(destId != R.id.navigation_moment1 && destId != R.id.navigation_moment2  && destId != R.id.navigation_moment3 &&
                destId != R.id.navigation_moment4  && destId != R.id.navigation_moment5)
            {
                // delayed in-app review check outside of the moment screens
                Handler(Looper.getMainLooper()).postDelayed({
                    try {
                        checkAndShowInAppReview()
                    } catch (e: Exception) { }
                }, 500)
            }

            // setting colors & appbars for toolbar
            val container = findViewById<ConstraintLayout>(R.id.container)
            // Branches are tried in order and only the first match runs. tutorial02Fragment goes
            // to the first branch unless the scenario is TEST_AND_MOMENT, in which case it goes to
            // the second. Only the final branch restores the default background colour.
            when {
                (destId == R.id.tutorial02Fragment && tutorialViewModel.scenario != TutorialScenario.TEST_AND_MOMENT) ||
                destId == R.id.tutorial01Fragment || destId == R.id.tutorialPicsFragment -> {
                    // animation from the current bg to grey bg
                    val colorFromBg = ContextCompat.getColor(this@MainActivity, R.color.colorGreyLight)
                    val cd = container.background
                    // The animation starts from the container's current colour when its background
                    // is a plain colour, and from light grey otherwise.
                    val colorFrom = if (cd is ColorDrawable) cd.color else colorFromBg
                    val colorToBg =
                        if(destId == R.id.tutorial01Fragment || destId == R.id.tutorialPicsFragment)
                            ContextCompat.getColor(this@MainActivity, R.color.colorGreyLight)
                        else ContextCompat.getColor(this@MainActivity, R.color.colorGreyLight)
                    // Fades the container background over 1.5 seconds, setting the colour on every
                    // animation frame.
                    ValueAnimator.ofObject(ArgbEvaluator(), colorFrom, colorToBg).apply {
                        duration = 1500
                        addUpdateListener { animator -> container.setBackgroundColor(animator.animatedValue as Int) }
                    }.start()

                    // AppBar hide
                    findViewById<AppBarLayout>(R.id.appbar_layout).apply {
                        // INVISIBLE keeps the app bar's space in the layout, unlike the GONE used
                        // in the other hiding branches, which frees that space.
                        visibility = View.INVISIBLE
                    }
                }
                destId == R.id.tutorial02Fragment && tutorialViewModel.scenario == TutorialScenario.TEST_AND_MOMENT ||
                destId == R.id.tutorial03Fragment || destId == R.id.tutorial04Fragment ||
                destId == R.id.tutorial05Fragment || destId == R.id.tutorial06Fragment || destId == R.id.tutorial07Fragment
                -> {
                    // AppBar hide
                    findViewById<AppBarLayout>(R.id.appbar_layout).apply {
                        visibility = View.GONE
                    }
                }
                destId == R.id.navigation_test || destId == R.id.navigation_question -> {
                    // AppBar hide
                    findViewById<AppBarLayout>(R.id.appbar_layout).apply {
                        visibility = View.GONE
                    }
                }
                destId == R.id.onboard01Fragment || destId == R.id.onboard02Fragment
                    || destId == R.id.onboard04Fragment || destId == R.id.onboard05Fragment -> {
                    // AppBar hide
                    findViewById<AppBarLayout>(R.id.appbar_layout).apply {
                        visibility = View.GONE
                    }
                }
                else -> {
                    // AppBar visible again
                    findViewById<AppBarLayout>(R.id.appbar_layout).apply {
                        visibility = View.VISIBLE
                    }
                    // returning default bg color for container
                    container.setBackgroundColor(ContextCompat.getColor(this@MainActivity,R.color.colorBg))
                }
            }

            // Menu positions 0, 1 and 2 stand for settings, diary and statistics. Checking the
            // item here keeps the bottom bar in step when one of these screens is reached other
            // than by tapping the bar.
            if (destId == R.id.navigation_settings)
                findViewById<BottomNavigationView>(R.id.nav_view).menu.getItem(0).isChecked = true
            if (destId == R.id.navigation_diary)
                findViewById<BottomNavigationView>(R.id.nav_view).menu.getItem(1).isChecked = true
            if (destId == R.id.navigation_statistics)
                findViewById<BottomNavigationView>(R.id.nav_view).menu.getItem(2).isChecked = true

            if (destId == R.id.navigation_eventedit || destId == R.id.navigation_momentedit)
                supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_baseline_close_24)
            if (destId == R.id.navigation_testresult)
                supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_delete_2)

            // The bottom bar container is shown only on the three top-level screens. The root
            // layout's bottom margin is 0 elsewhere and 60 dp on those screens, so their content
            // is not covered by the bar.
            if(destId != R.id.navigation_diary && destId != R.id.navigation_settings && destId != R.id.navigation_statistics) {
                findViewById<CoordinatorLayout>(R.id.coordinatorLayout).visibility = View.GONE
                val marginParams = findViewById<LinearLayout>(R.id.linear_root).layoutParams as ViewGroup.MarginLayoutParams
                marginParams.bottomMargin = 0
            } else {
                findViewById<CoordinatorLayout>(R.id.coordinatorLayout).visibility = View.VISIBLE
                // For example, on a display with density 2.0, 60 dp becomes 120 px.
                val px = dpToPx(this@MainActivity, 60f)
                val marginParams = findViewById<LinearLayout>(R.id.linear_root).layoutParams as ViewGroup.MarginLayoutParams
                marginParams.bottomMargin = px
            }

            // On any moment screen the toolbar shows a date/time header bound to the moment's
            // timestamp. The header can be tapped to change the time or date through the shared
            // view model.
            if(destId == R.id.navigation_moment1 || destId == R.id.navigation_moment2  || destId == R.id.navigation_moment3 ||
                destId == R.id.navigation_moment4  || destId == R.id.navigation_moment5) {
                // Old observers are removed first. Moving from one moment screen to the next calls
                // this again, and without the removal every move would add another observer
                // updating the same views.
                momentViewModel.timestamp.removeObservers(this@MainActivity)
                momentViewModel.timestamp.observe(this@MainActivity, Observer {
                    findViewById<TextView>(R.id.tb_moment_date).text = Common.formatDate(it)
                    findViewById<TextView>(R.id.tb_moment_time).text = Common.formatTime(it)
                })
                Common.setChooseTimeListener(findViewById<TextView>(R.id.tb_moment_time), momentViewModel, supportFragmentManager)
                Common.setChooseDateListener(findViewById<TextView>(R.id.tb_moment_date), momentViewModel, supportFragmentManager)
                findViewById<LinearLayout>(R.id.tb_moment_datetime).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.tb_moment_datetime).visibility = View.GONE
            }
        }
    }

    companion object {
        /**
         * byPush is true when the moment is opened from the notification (onCreate, onNewIntent)
         * and false for the in-app button (fabClick). The model is cleared before navigation, so
         * the new moment screens start from a fresh state.
         */
        fun enterMoment(model: MomentViewModel, nav: NavController, byPush: Boolean) {
            model.clearAll(byPush)
            nav.navigateSafe(R.id.action_global_new_moment)
        }

        /**
         * Uses the device's default time zone, so the result is local midnight. For example, 14:30
         * on some day gives 00:00 of that same day.
         */
        fun startOfDay(time: Long = System.currentTimeMillis()): Long {
            val calendar: Calendar = Calendar.getInstance()
            calendar.timeInMillis = time
            calendar[Calendar.HOUR_OF_DAY] = 0
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0
            return calendar.timeInMillis;
        }
        /**
         * Zeroes the time of day and then sets the day to 1, so the 15th at 14:30 becomes 00:00 on
         * the 1st of the same month.
         */
        fun startOfMonth(time: Long = System.currentTimeMillis()): Long {
            val calendar: Calendar = Calendar.getInstance()
            calendar.timeInMillis = time
            calendar[Calendar.HOUR_OF_DAY] = 0
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0
            calendar[Calendar.DAY_OF_MONTH] = 1
            return calendar.timeInMillis;
        }

        /**
         * The fractional pixel result is truncated toward zero by toInt.
         */
        fun dpToPx(context: Context, dp: Float): Int {
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.resources.displayMetrics
            ).toInt()
        }

        /**
         * Spreads the day's notificationCount reminders evenly across the stored start–finish
         * window and arms one exact alarm for the next reminder. Each call to showNotification
         * calls this again, so the reminders form a chain of single alarms. Any pending alarm is
         * cancelled before any early return, so turning reminders off, or an empty window, leaves
         * no alarm set.
         */
        fun createNextAlarm(context: Context) {
            val pref = Repository.getAppPreferences(context)

            // With the defaults the window is 08:00–08:00, which is empty, so nothing is scheduled
            // until both times are stored.
            val nEnabled = pref.getBoolean("notificationEnabled", false)
            val nCount = pref.getInt("notificationCount", 10)
            val start = TimeHM(pref.getInt("time1h", 8), pref.getInt("time1m", 0))
            val finish = TimeHM(pref.getInt("time2h", 8), pref.getInt("time2m", 0))
            val nLast = pref.getLong("notificationLastShown", 0)
            // The stored count is of the day of the last alert; on a new day none are shown yet.
            var nShown = if (startOfDay(nLast) != startOfDay()) 0 else pref.getInt("notificationShownCount", 0)

            // Setup the alarm-notification
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Request code 10 and the same receiver intent are used on every call. getBroadcast
            // therefore matches the alarm set by an earlier call, and the cancel that follows can
            // remove it.
            val pendingAlert = PendingIntent.getBroadcast(
                context,
                10,
                Intent(context, AlertReceiver::class.java),
                PendingIntent.FLAG_ONE_SHOT
            )
            // make sure to cancel current one first
            alarmManager.cancel(pendingAlert)

            // A count of 0 also guards the division that computes the period below.
            if(nEnabled && nCount != 0) {
                // For example, with a count of 10 and 3 shown today, 7 remain. The result is
                // clamped at 0 if more were shown than are now configured.
                val remains = max(0, nCount - nShown)
                val today_start = startOfDay()
                val now = System.currentTimeMillis()

                var finishLong =
                    today_start + finish.hh * 3600 * 1000 + finish.mm * 60 * 1000
                var startLong = today_start + start.hh * 3600 * 1000 + start.mm * 60 * 1000

                // A finish time at or before the start time, which would mean a window crossing
                // midnight, is not supported and schedules nothing.
                if (finishLong <= startLong)
                    return // nothing to schedule when the interval is empty

                // For example, 08:00–20:00 with 10 reminders gives a period of 72 minutes and a
                // half period of 36 minutes, both in milliseconds.
                val period = (finishLong - startLong) / nCount
                val halfPeriod = period / 2
                // Before the window opens, the next reminder is counted from its start rather than
                // from now.
                var nextInstant = max(now, startLong)

                // Continuing the example, at 19:30 the sum 19:30 + 36 min = 20:06 is past 20:00,
                // so scheduling moves to tomorrow's window, which restarts at 08:00.
                if(remains <= 0 || nextInstant + halfPeriod > finishLong)
                {
                    // no notifications left for today (or no time left in the interval) - schedule for tomorrow
                    // 36 hours on is always within tomorrow, also on a clock change day
                    val tmrw_start = startOfDay(startOfDay() + 36 * 3600 * 1000)
                    finishLong =
                        tmrw_start + finish.hh * 3600 * 1000 + finish.mm * 60 * 1000
                    startLong = tmrw_start + start.hh * 3600 * 1000 + start.mm * 60 * 1000
                    // Tomorrow's start is always after now, so this gives tomorrow's start.
                    // Resetting the shown count makes the first reminder come half a period in,
                    // for example at 08:36.
                    nextInstant = max(now, startLong)
                    nShown = 0
                }

                val sdf = SimpleDateFormat("MMM dd,yyyy HH:mm", Locale.getDefault())
                val sdfWithSec = SimpleDateFormat("MMM dd,yyyy HH:mm:ss", Locale.getDefault())
                // Reachable only when the today branch was kept and now is at or after the finish.
                if(finishLong <= nextInstant) {
                    return // not scheduling anything since there is no time left
                }

                // a full period after an earlier alert, half a period for the first one
                var target = (if (nShown > 0) halfPeriod * 2 else halfPeriod) + nextInstant
                // For example, at 19:00 after an earlier reminder, 19:00 + 72 min = 20:12 is past
                // 20:00, so the target becomes 19:36.
                if (target >= finishLong) // too close to finish - take half a period
                    target = nextInstant + halfPeriod

                val tstart = sdf.format(Date(startLong))
                val tfinish = sdf.format(Date(finishLong))
                val tcurrent = sdf.format(Date(nextInstant))
                val ttarget = sdf.format(Date(target))
                val tlast = sdf.format(Date(nLast))
                // Only a debug trace of the computed times; it does not affect scheduling.
                Log.d(
                    "prdeb_alarm",
                    "now: ${sdfWithSec.format(Date())} start: ${tstart} cur: ${tcurrent} fin: ${tfinish} target: ${ttarget} totalCount: ${nCount} shownCount: ${nShown} last: ${tlast}"
                )

                // RTC_WAKEUP takes a wall-clock time and can wake the device to deliver the
                // broadcast.
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, target, pendingAlert)
            }
        }

        /**
         * These formatters are created on each call and use the default locale, so month names and
         * digits follow the device language.
         */
        fun dateToStr(dt:Long):String
        {
            val sdf = SimpleDateFormat("MMM dd,yyyy HH:mm", Locale.getDefault())
            return sdf.format(Date(dt))
        }
        fun dateToStrChart(dt:Long):String
        {
            val sdf = SimpleDateFormat("dd.MM", Locale.getDefault())
            return sdf.format(Date(dt))
        }
        fun timeToStrChart(dt:Long):String
        {
            val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
            return sdf.format(Date(dt))
        }

        /**
         * Builds a day stamp with underscores, day first, then month, then the four-digit year.
         */
        fun dateToStamp(dt:Long):String
        {
            val sdf = SimpleDateFormat("dd_MM_yyyy", Locale.getDefault())
            return sdf.format(Date(dt))
        }

        /**
         * Shows the reminder notification and then schedules the next one. The shown count and
         * time are written before createNextAlarm runs, so the scheduler sees this reminder as
         * already shown.
         */
        fun showNotification(context: Context) {
            val pref = Repository.getAppPreferences(context)

            val nLast = pref.getLong("notificationLastShown", 0)
            // On the first reminder of a new day the count restarts at 1; otherwise it is the
            // stored count plus one.
            val nShown = if(startOfDay(nLast) != startOfDay()) 1 else (pref.getInt("notificationShownCount", 0) + 1)

            // commit = true writes the values synchronously before continuing.
            pref.edit(commit = true) {
                putInt("notificationShownCount", nShown)
                putLong("notificationLastShown", System.currentTimeMillis())
            }

            // The "open" = "moment" extra makes onCreate or onNewIntent start a new moment. The id
            // 7777 extra lets them cancel this notification once the app is opened.
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("open", "moment")
            intent.putExtra("NOTIFICATION_ID", 7777);
            val ansIntent =
                PendingIntent.getActivity(
                    context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT)
            val svcIntent =
                NotificationActivity.getDismissIntent(
                    7777,
                    context
                )

            // The channel id must match the one created in onCreate. On API 26 and later, the
            // channel's settings decide how the notification is shown.
            val builder =
                NotificationCompat.Builder(
                    context,
                    "Stress_Channel"
                )
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(context.getString(R.string.notification_question))
                    .setPriority(Notification.PRIORITY_HIGH)//'Heads-up' Notification
                    .setCategory(Notification.CATEGORY_CALL)
                    .setLargeIcon(
                        BitmapFactory.decodeResource(
                            context.resources,
                            R.mipmap.ic_launcher_round
                        )
                    )
                    .setSmallIcon(R.drawable.ic_mystressdiary_icon)
                    .addAction(0, context.getString(R.string.answer_later), svcIntent)
                    .addAction(0, context.getString(R.string.answer_now), ansIntent)

            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            //Removes the notification with the specified id
            try {
                // Id 7777 is used for cancel, notify, the dismiss intent and the intent extra, so
                // a new reminder replaces the earlier one rather than stacking.
                notificationManager.cancel(7777)
            } catch(e: Exception) { } //nothing to cancel

            notificationManager.notify(
                7777,
                builder.build()
            )

            // Arms the alarm for the next reminder, which continues the chain started in onCreate.
            createNextAlarm(context)
        }
    }

    /**
     * The first-launch flag is cleared only after seeding finishes, inside the same coroutine. If
     * the process ends before that, the seeding runs again on the next launch.
     */
    fun initDB()
    {
        val pref = Repository.getAppPreferences(application)
        val isFirstLaunch: Boolean = pref.getBoolean("isFirstLaunch", true)
        if(isFirstLaunch) {
            // first launch: seed the database with initial events
            GlobalScope.launch {
                Repository.addInitialEvents(this@MainActivity)
                pref.edit(commit = true) {
                    putBoolean("isFirstLaunch", false)
                }
            }
        }
    }

    /**
     * The default filter and the night mode are set before super.onCreate, so the activity and its
     * fragments are created with them already in place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        diaryViewModel.setUpDefaultFilter()
        val installDate = packageManager.getPackageInfo(packageName, 0).firstInstallTime
        val stamp = dateToStr(installDate)
        Analytics.setInstalledDate(stamp)

        if(Repository.getAppPreferences(application).getBoolean("darkThemeEnabled", false))
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        else AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)


        super.onCreate(savedInstanceState)
        // Below API 23 the status bar gets a fixed grey; otherwise it uses the app background
        // colour.
        if (Build.VERSION.SDK_INT < 23)
            window.statusBarColor = Color.GRAY
        else window.statusBarColor = ContextCompat.getColor(this, R.color.colorBg)
        setContentView(R.layout.activity_main)
        val toolbar: MaterialToolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        // Requires setContentView first, since the nav host fragment must already exist in the
        // layout.
        val navController = findNavController(R.id.nav_host_fragment)
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        val appBarConfiguration = AppBarConfiguration.Builder(
            setOf(
                R.id.navigation_diary, R.id.navigation_settings, R.id.navigation_statistics
            )
        )
            .setOpenableLayout(null)
            .setFallbackOnNavigateUpListener { false }
            .build()
        // The three bottom-bar destinations are top level, so they show no Up arrow. Every other
        // destination gets one, which onSupportNavigateUp handles.
        setupActionBarWithNavController(navController, appBarConfiguration)
        val navView: BottomNavigationView = findViewById(R.id.nav_view)
        navView.setupWithNavController(navController)

        // Notification channels exist only from API 26. Creating a channel with an existing id
        // does not replace the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: CharSequence = getString(R.string.notification_channel)
            val importance = NotificationManager.IMPORTANCE_HIGH //Set the importance level
            val mChannel = NotificationChannel("Stress_Channel", name, importance)
            mChannel.description = getString(R.string.notification_channel)

            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build()

            mChannel.enableLights(true)
            mChannel.enableVibration(true)

            notificationManager.createNotificationChannel(mChannel)
        }

        // Each launch re-arms the reminder alarm from the stored preferences, so an alarm is
        // restored whenever the app is opened.
        initDB()

        // Scheduling the next notification
        createNextAlarm(this@MainActivity.application)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // When there is no id extra, -1 is passed, which matches none of this code's
        // notifications.
        notificationManager.cancel(intent.getIntExtra("NOTIFICATION_ID", -1))

        if(intent.getStringExtra("open") == "moment") {
            intent.putExtra("open","")// to not open when 'return from' this activity
            Analytics.logFirebaseEvent("notification_moment")
            Analytics.logNotificationReaction(true)
            enterMoment(momentViewModel, navController, true)
        }
    }


    /**
     * Handles a notification tap while the activity already exists, using the same steps onCreate
     * applies to its launch intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if(intent != null) {
            val navController = findNavController(R.id.nav_host_fragment)
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(intent.getIntExtra("NOTIFICATION_ID", -1))
            if(intent.getStringExtra("open") == "moment")  {
                intent.putExtra("open","")// to not open when 'return from' this activity
                Analytics.logFirebaseEvent("notification_moment")
                Analytics.logNotificationReaction(true)
                enterMoment(momentViewModel, navController, true)
            }
        }
    }

    /**
     * Falls back to the default handling when the navigation graph has nowhere to go up to.
     */
    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment)
        return navController.navigateUp() || super.onSupportNavigateUp()
    }

    /**
     * Toast watching is attached for three of the four view models; the tutorial model gets none
     * here.
     */
    override fun onResume() {
        super.onResume()
        findNavController(R.id.nav_host_fragment).addOnDestinationChangedListener(listener)
        Common.watchForToastMessages(momentViewModel, this)
        Common.watchForToastMessages(exportViewModel, this)
        Common.watchForToastMessages(diaryViewModel, this)
    }

    /**
     * The listener is removed before super.onPause, mirroring its addition after super.onResume.
     */
    override fun onPause() {
        findNavController(R.id.nav_host_fragment).removeOnDestinationChangedListener(listener)
        super.onPause()
    }

    /**
     * byPush = false marks the moment as entered by hand, unlike the notification paths.
     */
    fun fabClick(view: View) {
        enterMoment(momentViewModel, findNavController(R.id.nav_host_fragment), false)
    }

    /**
     * The diary view model decides whether a review is due. After the review flow completes it is
     * told the review was just shown, which lets it suppress further requests. A failed request
     * only logs and leaves that state unchanged.
     */
    fun checkAndShowInAppReview() {
        if(!diaryViewModel.needToShowInAppReview()) return

        val manager = ReviewManagerFactory.create(this)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener{ task ->
            if (task.isSuccessful) {
                // We got the ReviewInfo
                val reviewInfo = task.result
                // The completion listener runs whether or not a review dialog actually appeared,
                // so the shown state is recorded on every completed launch.
                manager.launchReviewFlow(this, reviewInfo).addOnCompleteListener { _ ->
                    Log.d("prdeb", "REVIEW UI SHOWN")
                    Analytics.logFirebaseEvent("review_shown")
                    diaryViewModel.setInAppReviewJustShown()
                }
            } else {
                Log.d("prdeb", "REVIEW UI ERROR")

            }
        }
    }
}
