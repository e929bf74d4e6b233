package com.daldario.stressdiary

import androidx.navigation.findNavController
import com.daldario.stressdiary.database.Repository
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun startsOnTheDiaryAndTheBottomNavigationReachesEachTab() {
        Repository.getAppPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("onboard_shown", true).commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val navController = activity.findNavController(R.id.nav_host_fragment)
        assertEquals(R.id.navigation_diary, navController.currentDestination?.id)

        val navView = activity.findViewById<BottomNavigationView>(R.id.nav_view)
        for (tab in listOf(R.id.navigation_settings, R.id.navigation_statistics, R.id.navigation_diary)) {
            navView.selectedItemId = tab
            ShadowLooper.idleMainLooper()
            assertEquals(tab, navController.currentDestination?.id)
        }
    }
}
