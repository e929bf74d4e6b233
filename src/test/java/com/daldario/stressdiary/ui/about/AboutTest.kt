package com.daldario.stressdiary.ui.about

import android.content.Intent
import android.view.View
import androidx.navigation.findNavController
import com.daldario.stressdiary.R
import com.daldario.stressdiary.startApp
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AboutTest {
    @Test
    fun theAboutRowsWriteMailOpenThePolicyAndReplayTheOnboarding() {
        val activity = startApp()
        val nav = activity.findNavController(R.id.nav_host_fragment)
        val click = { id: Int -> activity.findViewById<View>(id).performClick(); ShadowLooper.idleMainLooper() }
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_settings
        ShadowLooper.idleMainLooper()
        click(R.id.menu_about)
        assertEquals(R.id.navigation_about, nav.currentDestination?.id)

        click(R.id.about_email)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(activity.getString(R.string.about_write_email), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString())
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:" + activity.getString(R.string.email), mail.dataString)

        click(R.id.about_policy)
        val policy = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, policy.action)
        assertEquals("https", policy.data?.scheme)

        click(R.id.about_onboard)
        assertEquals(R.id.onboard01Fragment, nav.currentDestination?.id)
    }
}
