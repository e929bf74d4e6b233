package com.daldario.stressdiary

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.daldario.stressdiary.database.Repository
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** Runs the main looper 100 ms on: the view models' coroutines wait on it (Repository.addMoment's pause). */
fun idle() = ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)

fun MainActivity.destination() = findNavController(R.id.nav_host_fragment).currentDestination?.id

/** The view of the screen on show. */
fun MainActivity.page(): View = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
    .childFragmentManager.primaryNavigationFragment!!.requireView()

fun MainActivity.click(id: Int) { page().findViewById<View>(id).performClick(); idle() }

fun MainActivity.menu(id: Int) { findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0); idle() }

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

/** Waits until the latest toast reads [text]: view models post it from their coroutines. */
fun waitForToast(text: String) = waitFor("the toast $text") { ShadowToast.getLatestToast()?.view?.let { texts(it) } == listOf(text) }

fun MainActivity.savedMoments() = runBlocking { Repository.getAllMomentsValue(this@savedMoments) }
