/*
 * Reschedules the next alarm through MainActivity for any broadcast it receives, using the
 * application context.
 */
package com.daldario.stressdiary

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class AlarmRebootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        MainActivity.createNextAlarm(context.applicationContext)
    }
}
