package com.daldario.stressdiary

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.daldario.stressdiary.database.Moment
import com.daldario.stressdiary.database.Repository
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import java.sql.Timestamp

/**
 * Starts the app as a user who has seen the diary's tutorials: otherwise, once moments exist, the diary
 * opens one 1.5 s on, and waitFor and the screens' animation frames move the looper's clock that far.
 */
fun startSeenTutorials(): MainActivity {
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

fun MainActivity.screenId() = findNavController(R.id.nav_host_fragment).currentDestination?.id

/** Taps the view [id] of the screen shown. */
fun MainActivity.tap(id: Int) {
    findViewById<View>(id).performClick()
    waitFor { true }
}

/** Runs a toolbar menu item as a tap on it does. */
fun MainActivity.tapMenu(id: Int) {
    waitFor("menu item") { findViewById<MaterialToolbar>(R.id.toolbar).menu.findItem(id) != null }
    findViewById<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0)
    waitFor { true }
}

/** The diary's rows once it shows [count] of them (day headers, moments and the closing picture). */
fun MainActivity.diaryRows(count: Int): List<View> {
    val list = { findViewById<RecyclerView>(R.id.diary_recview) }
    waitFor("$count diary rows") { list()?.isShown == true && list().adapter?.itemCount == count && list().childCount == count }
    return (0 until count).map { list().getChildAt(it) }
}

/** The texts a user sees in [view], in order. */
fun shownTexts(view: View): List<String> = when {
    !view.isShown -> listOf()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> listOf()
}
