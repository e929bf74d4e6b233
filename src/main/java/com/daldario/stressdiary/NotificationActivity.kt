/*
 * Closes the reminder's "answer later" path: getDismissIntent puts the notification id into the
 * intent, and onCreate reads it back to cancel that notification before finishing.
 */
package com.daldario.stressdiary

import android.app.Activity
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * Target of the reminder's "answer later" action: it shows nothing, removes the notification,
 * logs the reaction and finishes at once.
 */
class NotificationActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(intent.getIntExtra("NOTIFICATION_ID", 0))
        Analytics.logNotificationReaction(false)
        finish()
    }

    companion object {
        fun getDismissIntent(notificationId: Int, context: Context): PendingIntent {
            val intent = Intent(context, NotificationActivity::class.java)
            intent.putExtra("NOTIFICATION_ID", notificationId)
            // The notification id is also the request code, so each id gets its own PendingIntent.
            // FLAG_UPDATE_CURRENT refreshes the extras of one that already exists for that id.
            return PendingIntent.getActivity(
                context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }
}
