/*
 * Starts the app with onboarding not yet done and taps the next button on each onboarding page
 * until the diary destination is reached, recording every page's destination and text on the way.
 * It then checks the stored shown flag, that Up finds nothing to leave to, and that a second
 * activity opens straight on the diary. settle() follows each launch and tap so that delayed
 * navigation posted to the main looper has run before the destination is read.
 */
package com.daldario.stressdiary.ui.onboard

import android.widget.TextView
import com.daldario.stressdiary.MainActivity
import com.daldario.stressdiary.R
import com.daldario.stressdiary.database.Repository
import com.daldario.stressdiary.destination
import com.daldario.stressdiary.startApp
import com.daldario.stressdiary.tap
import com.daldario.stressdiary.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class OnboardTest {
    /** Lets the diary's short delay before it opens the onboarding pass. */
    private fun settle() = ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)

    @Test
    fun aFirstLaunchGoesThroughTheOnboardingToTheDiaryOnce() {
        val activity = startApp(onboarded = false)
        settle()
        val pages = mutableListOf<Int?>()
        val texts = mutableListOf<String>()
        // The five-page cap ends the loop if the diary is never reached, so the assertion below
        // fails with the pages visited rather than the test looping forever.
        while (activity.destination() != R.id.navigation_diary && pages.size < 5) {
            pages.add(activity.destination())
            waitFor("page") { activity.findViewById<TextView>(R.id.onboard_text) != null }
            texts.add(activity.findViewById<TextView>(R.id.onboard_text).text.toString())
            activity.tap(R.id.onboard_next)
            settle()
        }
        // onboard03Fragment is not in the expected list, so a flow that shows it fails here.
        assertEquals(listOf(R.id.onboard01Fragment, R.id.onboard02Fragment, R.id.onboard04Fragment, R.id.onboard05Fragment), pages)
        // Four distinct texts mean each page showed its own text, not one text repeated.
        assertEquals(4, texts.distinct().size)
        assertTrue(Repository.getAppPreferences(activity).getBoolean("onboard_shown", false))
        // the diary stays, and Back leaves the app rather than going back to the onboarding
        settle()
        assertEquals(R.id.navigation_diary, activity.destination())
        assertEquals(false, activity.onSupportNavigateUp())

        // the next launch opens on the diary
        val next = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        assertEquals(R.id.navigation_diary, next.destination())
    }
}
