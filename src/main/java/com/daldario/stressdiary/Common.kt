/*
 * Shared helpers for the diary screens. They map small integer indices to smiley, result and
 * action drawables or strings, and turn an Actions record's '0'/'1' flag strings into the
 * visibility of thirteen action icons. They also format epoch milliseconds and percentages, and
 * attach Material date and time pickers that read and write a MomentViewModel. Toast text flows
 * from a ViewModelWithMessage's message LiveData through watchForToastMessages to
 * showToastMessage, then to logFireBaseEvents. The object keeps no fields, and several helpers
 * cast the passed Context to Activity, LifecycleOwner or MainActivity, so they need such an
 * activity.
 */
package com.daldario.stressdiary

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import com.daldario.stressdiary.database.Actions
import com.daldario.stressdiary.ui.moment.MomentViewModel
import com.daldario.stressdiary.ui.test.ResistanceType

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

import kotlin.math.roundToInt
import kotlin.math.roundToLong

object Common {
    /**
     * Indices 0–2 get the bad background and 3–5 the good one, and the image number is the index
     * plus one, so 3 gives ic_bg_good with ic_smile_4. Any other value leaves the view as it was.
     */
    fun setSmilePic(view: ImageView, smileInd: Int) {
        if (smileInd == 0) {
            view.background = ContextCompat.getDrawable(view.context, R.drawable.ic_bg_bad)
            view.setImageResource(R.drawable.ic_smile_1)
        }
        if (smileInd == 1) {
            view.background = ContextCompat.getDrawable(view.context, R.drawable.ic_bg_bad)
            view.setImageResource(R.drawable.ic_smile_2)
        }
        if (smileInd == 2) {
            view.background = ContextCompat.getDrawable(view.context, R.drawable.ic_bg_bad)
            view.setImageResource(R.drawable.ic_smile_3)
        }
        if (smileInd == 3) {
            view.background = ContextCompat.getDrawable(view.context, R.drawable.ic_bg_good)
            view.setImageResource(R.drawable.ic_smile_4)
        }
        if (smileInd == 4) {
            view.background = ContextCompat.getDrawable(view.context, R.drawable.ic_bg_good)
            view.setImageResource(R.drawable.ic_smile_5)
        }
        if (smileInd == 5) {
            view.background = ContextCompat.getDrawable(view.context, R.drawable.ic_bg_good)
            view.setImageResource(R.drawable.ic_smile_6)
        }
    }

    /**
     * Index 0 pairs the bad background with the bad finger, while 1 and 2 both use the good
     * background. Other values change nothing.
     */
    fun setResultPic(view: ImageView, situationInd: Int) {
        if (situationInd == 0) {
            view.background = ContextCompat.getDrawable(view.context, R.drawable.ic_bg_bad)
            view.setImageResource(R.drawable.ic_finger_bad)
        }
        if (situationInd == 1) {
            view.background = ContextCompat.getDrawable(view.context, R.drawable.ic_bg_good)
            view.setImageResource(R.drawable.ic_finger_question)
        }
        if (situationInd == 2) {
            view.background = ContextCompat.getDrawable(view.context, R.drawable.ic_bg_good)
            view.setImageResource(R.drawable.ic_finger_good)
        }
    }

    /**
     * Indices 0–4 follow the five positions of Actions.badActions read in setActions, and index 4
     * is the "other" entry whose free text setActions can show. Out-of-range indices return an
     * empty string.
     */
    fun getBadActionByInd(context: Context, ind: Int): String {
        if (ind == 0) return context.resources.getString(R.string.action_nosleep)
        if (ind == 1) return context.resources.getString(R.string.action_sleep7)
        if (ind == 2) return context.resources.getString(R.string.action_gadget)
        if (ind == 3) return context.resources.getString(R.string.action_alcohol)
        if (ind == 4) return context.resources.getString(R.string.action_other)
        return ""
    }

    /**
     * Indices 0–7 follow the eight positions of Actions.goodActions, and index 7 reuses the same
     * action_other string as bad index 4. Out-of-range indices return an empty string.
     */
    fun getGoodActionByInd(context: Context, ind: Int): String {
        if (ind == 0) return context.resources.getString(R.string.action_sport)
        if (ind == 1) return context.resources.getString(R.string.action_practic)
        if (ind == 2) return context.resources.getString(R.string.action_diary)
        if (ind == 3) return context.resources.getString(R.string.action_gift)
        if (ind == 4) return context.resources.getString(R.string.action_time)
        if (ind == 5) return context.resources.getString(R.string.action_walk)
        if (ind == 6) return context.resources.getString(R.string.action_hobby)
        if (ind == 7) return context.resources.getString(R.string.action_other)
        return ""
    }

    /**
     * The view must contain every diary_day_* id used here, and the two text ids too when
     * withTexts is true. Null actions show the hint and hide all thirteen icons. Otherwise
     * badActions characters 0–4 drive icons 1–5 and goodActions characters 0–7 drive icons 6–13,
     * each shown only for '1'. The strings must therefore be at least 5 and 8 characters long, or
     * indexing throws. For example, "10001" with "00000000" shows icons 1 and 5 and hides the
     * hint.
     */
    fun setActions(view: View, actions: Actions?, withTexts: Boolean = false) {
        if (actions == null) {
            view.findViewById<TextView>(R.id.diary_day_actions_hint).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.diary_day_action_1).visibility = View.GONE
            view.findViewById<ImageView>(R.id.diary_day_action_2).visibility = View.GONE
            view.findViewById<ImageView>(R.id.diary_day_action_3).visibility = View.GONE
            view.findViewById<ImageView>(R.id.diary_day_action_4).visibility = View.GONE
            view.findViewById<ImageView>(R.id.diary_day_action_5).visibility = View.GONE
            view.findViewById<ImageView>(R.id.diary_day_action_6).visibility = View.GONE
            view.findViewById<ImageView>(R.id.diary_day_action_7).visibility = View.GONE
            view.findViewById<ImageView>(R.id.diary_day_action_8).visibility = View.GONE
            view.findViewById<ImageView>(R.id.diary_day_action_9).visibility = View.GONE
            view.findViewById<ImageView>(R.id.diary_day_action_10).visibility = View.GONE
            view.findViewById<ImageView>(R.id.diary_day_action_11).visibility = View.GONE
            view.findViewById<ImageView>(R.id.diary_day_action_12).visibility = View.GONE
            view.findViewById<ImageView>(R.id.diary_day_action_13).visibility = View.GONE
            if (withTexts) {
                view.findViewById<TextView>(R.id.diary_day_action_bad_text).visibility =
                    View.GONE
                view.findViewById<TextView>(R.id.diary_day_action_good_text).visibility =
                    View.GONE
            }
        } else {
            view.findViewById<ImageView>(R.id.diary_day_action_1).visibility =
                if (actions.badActions[0] == '1') View.VISIBLE else View.GONE
            view.findViewById<ImageView>(R.id.diary_day_action_2).visibility =
                if (actions.badActions[1] == '1') View.VISIBLE else View.GONE
            view.findViewById<ImageView>(R.id.diary_day_action_3).visibility =
                if (actions.badActions[2] == '1') View.VISIBLE else View.GONE
            view.findViewById<ImageView>(R.id.diary_day_action_4).visibility =
                if (actions.badActions[3] == '1') View.VISIBLE else View.GONE
            view.findViewById<ImageView>(R.id.diary_day_action_5).visibility =
                if (actions.badActions[4] == '1') View.VISIBLE else View.GONE
            view.findViewById<ImageView>(R.id.diary_day_action_6).visibility =
                if (actions.goodActions[0] == '1') View.VISIBLE else View.GONE
            view.findViewById<ImageView>(R.id.diary_day_action_7).visibility =
                if (actions.goodActions[1] == '1') View.VISIBLE else View.GONE
            view.findViewById<ImageView>(R.id.diary_day_action_8).visibility =
                if (actions.goodActions[2] == '1') View.VISIBLE else View.GONE
            view.findViewById<ImageView>(R.id.diary_day_action_9).visibility =
                if (actions.goodActions[3] == '1') View.VISIBLE else View.GONE
            view.findViewById<ImageView>(R.id.diary_day_action_10).visibility =
                if (actions.goodActions[4] == '1') View.VISIBLE else View.GONE
            view.findViewById<ImageView>(R.id.diary_day_action_11).visibility =
                if (actions.goodActions[5] == '1') View.VISIBLE else View.GONE
            view.findViewById<ImageView>(R.id.diary_day_action_12).visibility =
                if (actions.goodActions[6] == '1') View.VISIBLE else View.GONE
            view.findViewById<ImageView>(R.id.diary_day_action_13).visibility =
                if (actions.goodActions[7] == '1') View.VISIBLE else View.GONE
            // The hint appears only when neither whole string contains a '1'; this check also
            // covers characters past the indices read above.
            view.findViewById<TextView>(R.id.diary_day_actions_hint).visibility =
                if (actions.goodActions.contains('1') || actions.badActions.contains('1')) View.GONE else View.VISIBLE
            // Each free text is assigned even while hidden, and it becomes visible only when its
            // "other" flag (bad index 4, good index 7) is '1' and the text is non-empty.
            if (withTexts) {
                view.findViewById<TextView>(R.id.diary_day_action_bad_text).apply {
                    text = actions.badText
                    visibility = if (actions.badActions[4] == '1' && actions.badText != "")
                        View.VISIBLE else View.GONE;
                }
                view.findViewById<TextView>(R.id.diary_day_action_good_text).apply {
                    text = actions.goodText
                    visibility = if (actions.goodActions[7] == '1' && actions.goodText != "")
                        View.VISIBLE else View.GONE;
                }
            }

        }
    }

    /**
     * Builds a new SimpleDateFormat on every call and uses the device locale and time zone. The
     * weekday pattern carries its own trailing space and is upper-cased, so the result reads as
     * abbreviated weekday, space, day number, full month name; withoutDayOfWeek drops the first
     * part.
     */
    fun formatDate(ms: Long, withoutDayOfWeek: Boolean = false): String {
        val date = java.util.Date(ms)
        val sdfWd = SimpleDateFormat("EEE ", Locale.getDefault())
        val sdfDate = SimpleDateFormat("d MMMM", Locale.getDefault())
        return (if (withoutDayOfWeek) "" else sdfWd.format(date).toUpperCase(Locale.getDefault())) + sdfDate.format(
            date
        )
    }

    /**
     * Same locale and time zone as formatDate, but it adds the four-digit year and never shows the
     * weekday.
     */
    fun formatFullDate(ms: Long): String {
        val date = java.util.Date(ms)
        val sdfDate = SimpleDateFormat("d MMMM yyyy", Locale.getDefault())
        return sdfDate.format(date)
    }

    /**
     * Always 24-hour, zero-padded hours and minutes in the device time zone.
     */
    fun formatTime(ms: Long): String {
        val date = java.util.Date(ms)
        val sdfTime = SimpleDateFormat("HH:mm", Locale.getDefault())
        return sdfTime.format(date)
    }

    /**
     * Rounds to one decimal: 12.345 × 10 = 123.45, which rounds to 123, and 123 / 10.0f gives
     * "12.3%". A whole value such as 50 prints as "50.0%".
     */
    fun formatPercent(prc: Float) = "${(prc * 10).roundToLong() / 10.0f}%"

    fun formatIntPercent(prc: Int) = "${prc}%"

    /**
     * Each click reads the view model's current time into a fresh Calendar and presets a 24-hour
     * picker from it. On confirm, only the hour and minute are replaced, so the date, seconds and
     * milliseconds of the old value are kept before setTime. Cancelling writes nothing.
     */
    fun setChooseTimeListener(
        view: View,
        momentViewModel: MomentViewModel,
        fm: FragmentManager
    ) {
        view.setOnClickListener {
            val dateAndTime: Calendar = Calendar.getInstance()
            dateAndTime.timeInMillis = momentViewModel.getCurTime()
            val picker =
                MaterialTimePicker.Builder()
                    .setTimeFormat(TimeFormat.CLOCK_24H)
                    .setHour(dateAndTime[Calendar.HOUR_OF_DAY])
                    .setMinute(dateAndTime[Calendar.MINUTE])
                    .build()
            picker.addOnPositiveButtonClickListener {
                dateAndTime.set(Calendar.HOUR_OF_DAY, picker.hour)
                dateAndTime.set(Calendar.MINUTE, picker.minute)
                momentViewModel.setTime(dateAndTime.timeInMillis)
            }
            picker.show(fm, null)
        }
    }

    /**
     * Like the time listener, but the picker changes only the day, and the result goes to setDate.
     */
    fun setChooseDateListener(
        view: View,
        momentViewModel: MomentViewModel,
        fm: FragmentManager
    ){
        view.setOnClickListener {
            val dateAndTime: Calendar = Calendar.getInstance()
            dateAndTime.timeInMillis = momentViewModel.getCurTime()
            // The picker works in UTC days: the local date goes in as that day in UTC, and the
            // chosen UTC day comes back onto the local date. Adding the listener after show still
            // works because it fires only on a later confirm click.
            val picker = MaterialDatePicker.Builder.datePicker()
                .setSelection(dateAndTime.timeInMillis + dateAndTime[Calendar.ZONE_OFFSET] + dateAndTime[Calendar.DST_OFFSET])
                .setTitleText(view.context.getString(R.string.choose_date))
                .build()
            picker.show(fm, null)
            picker.addOnPositiveButtonClickListener {
                // Only year, month and day are read from the UTC calendar, so the local time of
                // day survives. For example, 01:00 local in a UTC+3 zone is 22:00 UTC on the
                // previous day; adding the 3 h offset above turns it into 01:00 UTC on the right
                // day for the picker.
                val chosen = Calendar.getInstance(TimeZone.getTimeZone("UTC")).also { utc -> utc.timeInMillis = it }
                dateAndTime.set(chosen[Calendar.YEAR], chosen[Calendar.MONTH], chosen[Calendar.DAY_OF_MONTH])
                momentViewModel.setDate(dateAndTime.timeInMillis)
            }
        }
    }

    /**
     * The parameter is typed Context but is cast to Activity, so any other context throws
     * ClassCastException. With a null parent, the inflated root gets no layout params from a
     * container. The toast spans the width at the top, and the y offset of 16 is in pixels.
     */
    fun showToastMessage(activity: Context, msg: String) {
        val layoutInflater = (activity as Activity).layoutInflater
        val toastLayout = layoutInflater.inflate(
            R.layout.custom_toast,
            null
        ) as ViewGroup
        val toastText =
            toastLayout.findViewById<TextView>(R.id.custom_toast_text)
        toastText.text = msg
        val toast = Toast(activity)
        toast.setGravity(
            Gravity.FILL_HORIZONTAL or Gravity.TOP,
            0,
            16
        )
        toast.duration = Toast.LENGTH_SHORT
        toast.view = toastLayout
        toast.show()
    }

    /**
     * The observer is tied to the activity's lifecycle, and only a non-null result of
     * getContentIfNotHandled leads to a toast. The toast is shown before the cast to MainActivity,
     * so a different LifecycleOwner still sees the toast and then throws.
     */
    fun watchForToastMessages(vm: ViewModelWithMessage, activity: Context) {
        vm.message.observe(activity as LifecycleOwner, Observer {
            it.getContentIfNotHandled()?.let { msg ->
                // Message has not been handled yet
                showToastMessage(
                    activity, msg
                )
                logFireBaseEvents(activity as MainActivity, msg)
            }

        })
    }

    /**
     * Compares the exact text with the localized resources, so only messages built verbatim from
     * those two strings log an event. Anything else logs nothing.
     */
    fun logFireBaseEvents(activity: MainActivity, message: String){
        if (message == activity.getString(R.string.toast_moment_added)){
            Analytics.logFirebaseEvent("moment_added")
        }
        if (message == activity.getString(R.string.toast_event_added)){
            Analytics.logFirebaseEvent("event_added")
        }
    }

    /**
     * 1000L keeps the product in Long; 30 days is 2 592 000 000 ms, which would overflow Int. The
     * earlier bound is today's startOfDay minus that span, passed through startOfDay again, and
     * the later bound is today's startOfDay.
     */
    fun getLastMonth(): Pair<Long, Long> {
        return Pair(
            MainActivity.startOfDay((MainActivity.startOfDay()) - 1000L * 3600 * 24 * 30),
            MainActivity.startOfDay()
        )
    }

    /**
     * Uses 6 × 86 400 000 = 518 400 000 ms back from today's startOfDay, with the same
     * re-alignment of the earlier bound.
     */
    fun getLastWeek(): Pair<Long, Long> {
        return Pair(MainActivity.startOfDay((MainActivity.startOfDay()) - 1000L * 3600 * 24 * 6), MainActivity.startOfDay())
    }

    /**
     * Catches Exception but not Error, and logs only the message at debug level, so the caller
     * cannot tell whether the task failed. Being inline, the lambda body is copied into the
     * caller, which allows a non-local return from it.
     */
    inline fun tryToDo(unsafeTask: () -> Unit) {
        try {
            unsafeTask()
        } catch (e: Exception) {
            Log.d("prdeb", "ERROR: ${e.message}")
        }
    }

    /**
     * Levels 14 and below are LOW, 30 and above are HIGH, and 15–29 are AVG. The ranges do not
     * overlap, so the branch order does not matter.
     */
    fun resistanceTypeByLevel(level: Int) =
        when {
            (level <= 14) -> ResistanceType.LOW
            (level >= 30) -> ResistanceType.HIGH
            else -> ResistanceType.AVG
        }

    /**
     * Treats 40 as the full scale: 14 gives 35, 30 gives 75 and 40 gives 100. Nothing is clamped,
     * so levels above 40 exceed 100 and negative levels go below 0.
     */
    fun resistancePercentByLevel(level: Int) = ((level / 40f) * 100).roundToInt()

    /**
     * The picture order follows getBadActionByInd, with index 4 as the "other" picture.
     * Out-of-range indices return 0, which is not a valid resource id.
     */
    fun getBadActionPicByInd(context: Context, ind: Int): Int {
        if (ind == 0) return R.drawable.ic_diary_dontsleep
        if (ind == 1) return R.drawable.ic_diary_sleep
        if (ind == 2) return R.drawable.ic_diary_device
        if (ind == 3) return R.drawable.ic_diary_bar
        if (ind == 4) return R.drawable.ic_diary_other_bad
        return 0
    }

    /**
     * The picture order follows getGoodActionByInd, with index 7 as the "other" picture.
     * Out-of-range indices return 0.
     */
    fun getGoodActionPicByInd(context: Context, ind: Int): Int {
        if (ind == 0) return R.drawable.ic_diary_sport
        if (ind == 1) return R.drawable.ic_diary_meditation
        if (ind == 2) return R.drawable.ic_diary_diary
        if (ind == 3) return R.drawable.ic_diary_gift
        if (ind == 4) return R.drawable.ic_diary_plan
        if (ind == 5) return R.drawable.ic_diary_nature
        if (ind == 6) return R.drawable.ic_diary_hobby
        if (ind == 7) return R.drawable.ic_diary_other_good
        return 0
    }
}
