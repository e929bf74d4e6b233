package com.daldario.stressdiary

import androidx.lifecycle.ViewModelProvider
import com.daldario.stressdiary.database.Repository
import com.daldario.stressdiary.ui.settings.DefaultFilterPeriod
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Robolectric gives each test a new application, while the Repository object keeps the database and
 * preferences of the first test that used it, and lifecycle's AndroidViewModelFactory keeps the first
 * application for every view model: forget them, so each test starts as a new install.
 */
fun resetRepository() {
    for (name in listOf("_dao", "_prefs")) {
        Repository::class.java.getDeclaredField(name).apply { isAccessible = true }.set(Repository, null)
    }
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
        .apply { isAccessible = true }.set(null, null)
    Repository.defaultFilterPeriod = DefaultFilterPeriod.ALL_MOMENTS
    runBlocking { Repository.updateDefaultFilterPeriod() }
}

/**
 * Runs the main looper until [condition] holds: Room answers on its own threads. The looper's clock
 * moves on with the wall clock, so delayed work on the main thread runs too.
 */
fun waitFor(message: String = "condition", condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        assertTrue("timed out waiting for $message", System.currentTimeMillis() < end)
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        Thread.sleep(20)
    }
    ShadowLooper.idleMainLooper()
}

/** Starts the app from its launcher activity, by default as a user who has seen the onboarding. */
fun startApp(onboarded: Boolean = true): MainActivity {
    resetRepository()
    Repository.getAppPreferences(RuntimeEnvironment.getApplication()).edit()
        .putBoolean("onboard_shown", onboarded).commit()
    return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { ShadowLooper.idleMainLooper() }
}
