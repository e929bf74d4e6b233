/*
 * Robolectric test: it starts MainActivity through startApp, checks that the start destination is
 * the diary, then selects each bottom navigation tab in turn and checks that the NavController
 * follows.
 */
package com.daldario.stressdiary

import androidx.navigation.findNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun startsOnTheDiaryAndTheBottomNavigationReachesEachTab() {
        val activity = startApp()
        val navController = activity.findNavController(R.id.nav_host_fragment)
        assertEquals(R.id.navigation_diary, navController.currentDestination?.id)

        val navView = activity.findViewById<BottomNavigationView>(R.id.nav_view)
        for (tab in listOf(R.id.navigation_settings, R.id.navigation_statistics, R.id.navigation_diary)) {
            navView.selectedItemId = tab
            // Navigation work posted to the main looper has to run before the destination is read.
            ShadowLooper.idleMainLooper()
            assertEquals(tab, navController.currentDestination?.id)
        }
    }
}
