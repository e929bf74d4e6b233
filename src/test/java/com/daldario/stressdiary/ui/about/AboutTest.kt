/*
 * Opens Settings and then About, and taps its three rows in turn. The email row must start a
 * chooser wrapping an ACTION_SENDTO mailto intent to the app's address, the policy row must start
 * an https view, and the onboarding row must navigate to its first screen.
 */
package com.daldario.stressdiary.ui.about

import android.content.Intent
import androidx.navigation.findNavController
import com.daldario.stressdiary.R
import com.daldario.stressdiary.openTab
import com.daldario.stressdiary.startApp
import com.daldario.stressdiary.tap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AboutTest {
    @Test
    fun theAboutRowsWriteMailOpenThePolicyAndReplayTheOnboarding() {
        val activity = startApp()
        val nav = activity.findNavController(R.id.nav_host_fragment)
        activity.openTab(R.id.navigation_settings)
        activity.tap(R.id.menu_about)
        assertEquals(R.id.navigation_about, nav.currentDestination?.id)

        activity.tap(R.id.about_email)
        // nextStartedActivity takes the most recent intent off Robolectric's queue of started
        // activities, so each check reads the intent of the tap just before it.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(activity.getString(R.string.about_write_email), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString())
        // The chooser carries the real mail intent in EXTRA_INTENT.
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:" + activity.getString(R.string.email), mail.dataString)

        activity.tap(R.id.about_policy)
        val policy = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, policy.action)
        assertEquals("https", policy.data?.scheme)

        activity.tap(R.id.about_onboard)
        assertEquals(R.id.onboard01Fragment, nav.currentDestination?.id)
    }
}
