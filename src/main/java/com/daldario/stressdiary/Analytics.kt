/*
 * Wraps Firebase Analytics in one object that records named events, user properties and screen
 * views. Most helpers below pass a fixed event name and up to two parameters to logFirebaseEvent,
 * which turns every parameter value into a string with toString before logging. For example,
 * logMomentAdded(3, true) sends MOMENT_ADDED with number "3" and by_push "true". The Firebase
 * instance is fetched lazily, so nothing touches Firebase until the first call that logs
 * something.
 */
package com.daldario.stressdiary

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase

object Analytics {
    /**
     * Resolved on first access rather than when the object loads, and then reused by every later
     * call.
     */
    private val firebaseAnalytics: FirebaseAnalytics by lazy { Firebase.analytics }

    fun setInstalledDate(installedDate: String){
        firebaseAnalytics.setUserProperty("install_date", installedDate)
    }

    fun logFirebaseEvent(
        eventName : String,
        paramName1 : String? = null,
        paramValue1 : Any = "",
        paramName2 : String? = null,
        paramValue2 : Any = ""
    ) {
        // Only three parameter shapes are matched; a second name without a first matches no branch
        // and logs nothing. A value left at its default is sent as an empty string, so
        // logFirebaseEvent("X", "a") sends a = "".
        when {
            (paramName1 == null && paramName2 == null) -> firebaseAnalytics.logEvent(eventName, null)
            (paramName1 != null && paramName2 == null) -> {
                firebaseAnalytics.logEvent(eventName) { param(paramName1, paramValue1.toString()) }
            }
            (paramName1 != null && paramName2 != null) -> {
                firebaseAnalytics.logEvent(eventName) {
                    param(paramName1, paramValue1.toString())
                    param(paramName2, paramValue2.toString())
                }
            }
        }
    }

    fun logFirebaseUserProperty(propName: String, propValue: String) {
        firebaseAnalytics.setUserProperty(propName, propValue)
    }

    fun logScreenViewEvent(screenName : String, displayName: String) {
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW) {
            param(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
            param(FirebaseAnalytics.Param.SCREEN_CLASS, displayName)
        }
    }

    //screen_test_start
    fun logScreenTestStart(){
        logFirebaseEvent("SCREEN_TEST_START")
    }

    //test_complete
    fun logTestComplete(number: Int, result: Int) {
        // A first test sends TEST_COMPLETE_FIRST and then TEST_COMPLETE, so number 1 yields two
        // events.
        if (number == 1) logFirebaseEvent("TEST_COMPLETE_FIRST", "result", result)
        logFirebaseEvent("TEST_COMPLETE", "result", result, "number", number)
    }

    //moment_started
    fun logMomentStarted(number: Int) {
        logFirebaseEvent("MOMENT_STARTED", "number", number)
    }

    //screen_moment_1
    fun logScreenMoment1(stress: Int) {
        logFirebaseEvent("SCREEN_MOMENT_1", "stress", stress)
    }

    //screen_moment_2
    fun logScreenMoment2(event: String) {
        logFirebaseEvent("SCREEN_MOMENT_2", "event", event)
    }

    //screen_moment_3
    fun logScreenMoment3(mood: String) {
        logFirebaseEvent("SCREEN_MOMENT_3", "mood", mood)
    }

    //screen_moment_4
    fun logScreenMoment4(result : String){
        logFirebaseEvent("SCREEN_MOMENT_4", "result", result)
    }

    //screen_moment_5
    fun logScreenMoment5(cause: String){
        logFirebaseEvent("SCREEN_MOMENT_5", "cause", cause)
    }

    //moment_added
    fun logMomentAdded(number: Int, byPush: Boolean){
        logFirebaseEvent("MOMENT_ADDED", "number", number, "by_push", byPush)
        // The first moment also sends MOMENT_ADDED_FIRST, logged after the general MOMENT_ADDED
        // event.
        if (number == 1) logFirebaseEvent("MOMENT_ADDED_FIRST")
    }

    //notification
    fun logNotification(){
        logFirebaseEvent("NOTIFICATION")
    }

    //notification_reaction
    fun logNotificationReaction(writeDown: Boolean){
        logFirebaseEvent("NOTIFICATION_REACTION","write_down", writeDown)
    }

    //notification_enabled
    //notification_disabled
    fun logNotificationChange(enabled: Boolean, count: Int, time: String){
        // Both branches send the same count and time parameters; only the event name depends on
        // enabled.
        if (enabled) logFirebaseEvent("NOTIFICATION_ENABLED", "count", count, "time", time)
        else logFirebaseEvent("NOTIFICATION_DISABLED", "count", count, "time", time)
    }
}
