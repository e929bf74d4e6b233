package com.daldario.stressdiary

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.daldario.stressdiary.database.Moment
import com.daldario.stressdiary.database.Repository
import com.daldario.stressdiary.ui.settings.DefaultFilterPeriod
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.sql.Timestamp
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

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

/**
 * Starts the app as a user who has seen the diary's tutorials: otherwise, once moments exist, the diary
 * opens one 1.5 s on, and waitFor and the screens' animation frames move the looper's clock that far.
 */
fun startSeenTutorials(): MainActivity {
    resetRepository()
    Repository.getAppPreferences(RuntimeEnvironment.getApplication()).edit()
        .putBoolean("tutorial_shown_test", true).putBoolean("tutorial_shown_moment", true).commit()
    return startApp()
}

/** Saves moments through the Repository as the moment wizard does: hour of [day] to stress index. */
fun MainActivity.addMoments(day: Long, vararg hourToStress: Pair<Int, Int>, eventId: Long? = null) = runBlocking {
    for ((hour, stress) in hourToStress) {
        Repository.addMoment(this@addMoments, Moment(Timestamp(day + hour * 3600_000L), stress = stress, eventId = eventId))
    }
}

fun MainActivity.savedMoments() = runBlocking { Repository.getAllMomentsValue(this@savedMoments) }

/** Runs the main looper 100 ms on: the view models' coroutines wait on it (Repository.addMoment's pause). */
fun idle() = ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)

fun MainActivity.destination() = findNavController(R.id.nav_host_fragment).currentDestination?.id

/** The fragment of the screen on show. */
fun MainActivity.screen(): Fragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
    .childFragmentManager.primaryNavigationFragment!!

/** The view of the screen on show. */
fun MainActivity.page(): View = screen().requireView()

/** Opens the bottom navigation's tab [id]. */
fun MainActivity.openTab(id: Int) {
    findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = id
    ShadowLooper.idleMainLooper()
}

/** Taps [view] and runs what is due on the main looper. */
fun tap(view: View) {
    view.performClick()
    ShadowLooper.idleMainLooper()
}

/** Taps the view [id] of the activity. */
fun MainActivity.tap(id: Int) = tap(findViewById<View>(id))

/** Taps the view [id] of the screen on show, then runs the looper 100 ms on. */
fun MainActivity.click(id: Int) { page().findViewById<View>(id).performClick(); idle() }

/** Runs a toolbar menu item as a tap on it does. */
fun MainActivity.menu(id: Int) {
    waitFor("menu item") { findViewById<MaterialToolbar>(R.id.toolbar).menu.findItem(id) != null }
    findViewById<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0)
    ShadowLooper.idleMainLooper()
}

/** The visible texts under [view], depth first. */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> listOf()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> listOf()
}

/** The laid-out rows of a list on the screen; waits until one shows [text]. */
fun MainActivity.rows(listId: Int, text: String? = null): List<View> {
    fun laidOut() = page().findViewById<RecyclerView>(listId).run {
        measure(1080, 4000); layout(0, 0, 1080, 4000)
        (0 until childCount).map { getChildAt(it) }
    }
    waitFor("a row $text") { laidOut().any { text == null || text in texts(it) } }
    return laidOut()
}

fun MainActivity.row(listId: Int, text: String) = rows(listId, text).first { text in texts(it) }

/** The diary's rows once it shows [count] of them (day headers, moments and the closing picture). */
fun MainActivity.diaryRows(count: Int): List<View> {
    val list = { findViewById<RecyclerView>(R.id.diary_recview) }
    waitFor("$count diary rows") { list()?.isShown == true && list().adapter?.itemCount == count && list().childCount == count }
    return (0 until count).map { list().getChildAt(it) }
}

/** Waits until the latest toast reads [text]: view models post it from their coroutines. */
fun waitForToast(text: String) = waitFor("the toast $text") { ShadowToast.getLatestToast()?.view?.let { texts(it) } == listOf(text) }
