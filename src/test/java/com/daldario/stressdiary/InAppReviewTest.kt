/*
 * Robolectric test of the in-app review request. It seeds moments so the app asks for a review,
 * opens the settings tab, and reads the outcome from the "prdeb" log tag and the preferences. With
 * no Play Store under Robolectric the request fails. The test checks that the try time is stored
 * while review_shown stays 0.
 */
package com.daldario.stressdiary

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.daldario.stressdiary.database.Moment
import com.daldario.stressdiary.database.Repository
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import java.sql.Timestamp
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class InAppReviewTest {
    @Test
    fun aGoodMomentAsksPlayForTheReviewWhichFailsWithNoStoreAndIsNotMarkedShown() {
        val activity = startApp()
        val now = System.currentTimeMillis()
        runBlocking {
            // five moments over more than a day, the newest a good one added a minute ago
            for (hours in listOf(50L, 40L, 30L, 26L)) Repository.addMoment(activity, Moment(Timestamp(now - hours * 3_600_000), smileInd = 3, stress = 2))
            // smileInd 4, against 3 in the others: the good moment of the test's name, one minute
            // old.
            Repository.addMoment(activity, Moment(Timestamp(now - 60_000), smileInd = 4, stress = 2))
        }
        waitFor("diary") { (activity.findViewById<RecyclerView>(R.id.diary_recview)?.adapter?.itemCount ?: 0) >= 5 }
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_settings
        // Moves the looper's clock 600 ms on, so work delayed on the main thread gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        waitFor("review answer") { ShadowLog.getLogsForTag("prdeb").any { it.msg.startsWith("REVIEW UI") } }

        val prefs = Repository.getAppPreferences(activity)
        // The try is recorded as a time above 0 even though the request then failed.
        assertTrue(prefs.getLong("review_shown_try", 0) > 0)
        // Exactly one outcome line is logged, and it is the error one.
        assertEquals(listOf("REVIEW UI ERROR"), ShadowLog.getLogsForTag("prdeb").map { it.msg }.filter { it.startsWith("REVIEW UI") })
        assertEquals(0L, prefs.getLong("review_shown", 0))
    }
}
