package com.daldario.stressdiary

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class AlertReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // The alarm set by createNextAlarm: post the reminder, which also schedules the next one.
        MainActivity.showNotification(context.applicationContext)
        Analytics.logNotification()
    }
}
