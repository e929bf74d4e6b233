/*
 * Tests that a load which the import refuses leaves the stored diary as it was. seedExportData
 * fills the repository with events, two moments, one day's habits and one test result. storedData
 * turns everything stored into lists that compare by value. The test takes such a snapshot, calls
 * loadFromFile with a bad file and then with a missing one, and compares snapshots after each
 * call. nextMessage consumes the view model's one-shot message between the steps.
 */
package com.daldario.stressdiary.ui.export

import android.net.Uri
import com.daldario.stressdiary.R
import com.daldario.stressdiary.database.Actions
import com.daldario.stressdiary.database.Event
import com.daldario.stressdiary.database.Moment
import com.daldario.stressdiary.database.Repository
import com.daldario.stressdiary.database.TestAnswers
import com.daldario.stressdiary.resetRepository
import com.daldario.stressdiary.waitFor
import java.io.File
import java.sql.Timestamp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Seeds two moments with their events, an event without moments, a day's habits and a test. */
fun seedExportData() = runBlocking {
    val app = RuntimeEnvironment.getApplication()
    val work = Repository.addEvent(app, Event("Work"))
    val family = Repository.addEvent(app, Event("Family"))
    Repository.addEvent(app, Event("Unused"))
    // The two moments use different events, and the second leaves empty or null the fields the
    // first fills, so the snapshot covers both forms.
    Repository.addMoment(app, Moment(Timestamp(1_600_000_000_000), 1, "calm", 3, work, "deadline", 2, "solved", "boss", "c1"))
    Repository.addMoment(app, Moment(Timestamp(1_600_100_000_000), 4, "angry", 8, family, "dinner", 0, "", "noise", null))
    Repository.saveActions(app, Actions(1_599_955_200_000).apply {
        badActions = "10100"; goodActions = "01000001"; badText = "late"; goodText = "run"
    })
    // The answers string is loaded and calcStressResistance runs before saving, so the stored
    // resistance matches the stored answers.
    Repository.saveTestAnswers(app, TestAnswers(1_599_955_200_000).apply {
        loadAnswersFromString("21012101201210120121"); calcStressResistance()
    })
}

/** Everything stored, in a form that compares by value (event ids change on import, names don't). */
fun storedData() = runBlocking {
    val app = RuntimeEnvironment.getApplication()
    listOf(
        Repository.getAllEventsValue(app)!!.map { it.name }.sorted(),
        Repository.getAllMomentsValue(app).map {
            // Checks that the joined row and its moment name the same event before the id is
            // dropped from the comparison.
            assertEquals(it.moment!!.eventId, it.eventid)
            it.moment!!.copy(eventId = null) to it.eventname
        },
        Repository.getAllActionsValue(app)!!.map { listOf(it.day, it.badActions, it.goodActions, it.badText, it.goodText) },
        Repository.getAllTestAnswersValue(app).map { Triple(it.day, it.answersString(), it.stressResistance) },
    )
}

@RunWith(RobolectricTestRunner::class)
class ExportViewModelTest {
    private val app = RuntimeEnvironment.getApplication()
    private val viewModel = ExportViewModel(app)

    /**
     * Waits until an unhandled message is posted and then consumes it, so the next call waits for
     * a new message instead of returning this one again.
     */
    private fun nextMessage(): String? {
        waitFor("export message") { viewModel.message.value?.hasBeenHandled == false }
        return viewModel.message.value!!.getContentIfNotHandled()
    }

    @Test
    fun aFileWithoutMomentsOrNoFileIsRefusedAndTheDataStays() {
        resetRepository()
        seedExportData()
        val before = storedData()
        val noMoments = File(app.filesDir, "nomoments.json").apply {
            // The file has events and answers but an empty moments list, and loading it must give
            // the generic load error.
            writeText("""{"events":["Other"],"days":[],"moments":[],"answers":[{"day":1,"answers":"0","resistance":0}]}""")
        }

        viewModel.loadFromFile(Uri.fromFile(noMoments))
        assertEquals(app.getString(R.string.toast_data_load_error), nextMessage())
        // The whole snapshot must match, so a partial import of the file's events or answers would
        // fail here.
        assertEquals(before, storedData())

        // A file that does not exist gets its own error message, and the data again stays
        // unchanged.
        viewModel.loadFromFile(Uri.fromFile(File(app.filesDir, "missing.json")))
        assertEquals(app.getString(R.string.toast_data_load_error_file), nextMessage())
        assertEquals(before, storedData())
    }
}
