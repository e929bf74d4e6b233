// Stand-in for Firebase Analytics, which no registry here serves: it sends nothing anywhere and
// writes each event and user property the app reports to the log (tag "Analytics").
package com.google.firebase.analytics

import android.os.Bundle
import android.util.Log

class FirebaseAnalytics internal constructor() {
    object Event {
        const val SCREEN_VIEW = "screen_view"
    }

    object Param {
        const val SCREEN_NAME = "screen_name"
        const val SCREEN_CLASS = "screen_class"
    }

    fun logEvent(name: String, params: Bundle?) {
        Log.i("Analytics", "event $name ${params?.keySet()?.associateWith { params.get(it) } ?: ""}")
    }

    fun setUserProperty(name: String, value: String?) {
        Log.i("Analytics", "user property $name = $value")
    }
}
