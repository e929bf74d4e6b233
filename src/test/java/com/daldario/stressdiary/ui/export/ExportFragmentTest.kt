/*
 * Exports the diary to a document and imports it back. seedExportData fills the database, and
 * storedData captures it before the export. The export row under Settings opens the export screen.
 * Each button starts a document request, which pickDocument answers with a file URI. The written
 * JSON is compared with the expected content. After all data is deleted and the file loaded back,
 * storedData must equal the earlier capture.
 */
package com.daldario.stressdiary.ui.export

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.findNavController
import com.daldario.stressdiary.MainActivity
import com.daldario.stressdiary.R
import com.daldario.stressdiary.database.Repository
import com.daldario.stressdiary.openTab
import com.daldario.stressdiary.startApp
import com.daldario.stressdiary.waitFor
import com.google.gson.JsonParser
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ExportFragmentTest {
    /**
     * Reads the text of the app's custom toast, or null when no toast has been shown.
     */
    private fun toastText() =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.custom_toast_text)?.text?.toString()

    /** Taps [buttonId], checks the document request it starts and answers it with [uri]. */
    private fun pickDocument(activity: MainActivity, buttonId: Int, action: String, uri: Uri): Intent {
        activity.findViewById<TextView>(buttonId).performClick()
        // Takes the intent the tap started for a result and replies RESULT_OK with the file URI,
        // as a document picker would.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(action, request.action)
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(uri))
        return request
    }

    @Test
    fun settingsExportRowSavesToTheChosenDocumentAndImportReadsItBack() {
        val activity = startApp()
        // Waits until the first launch has finished, so the seeded events are in place before the
        // fixtures are added.
        waitFor("initial events") { !Repository.getAppPreferences(activity).getBoolean("isFirstLaunch", true) }
        seedExportData()
        val before = storedData()
        activity.openTab(R.id.navigation_settings)
        activity.findViewById<ConstraintLayout>(R.id.menu_export).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.navigation_export, activity.findNavController(R.id.nav_host_fragment).currentDestination?.id)
        // an older, longer export at the chosen place is replaced whole
        val file = File(activity.filesDir, "chosen.json").apply { writeText(" ".repeat(5000) + "{}") }

        val create = pickDocument(activity, R.id.export_save, Intent.ACTION_CREATE_DOCUMENT, Uri.fromFile(file))
        // The suggested file name stamps the current date.
        assertEquals("stressdiary_${MainActivity.dateToStamp(System.currentTimeMillis())}.json",
            create.getStringExtra(Intent.EXTRA_TITLE))
        waitFor("saved toast") { toastText() == activity.getString(R.string.toast_data_saved) }
        // JsonParser compares structure, so whitespace and key order don't matter. Any tail left
        // from the longer old content would change or break the parse. Event names appear as
        // stored, repeats included.
        assertEquals(JsonParser.parseString("""{
            "events": ["Nothing special", "Work", "Family", "Health", "Money", "Traffic", "Study", "Work", "Family", "Unused"],
            "days": [{"day": 1599955200000, "goodActions": "01000001", "badActions": "10100", "goodText": "run", "badText": "late"}],
            "moments": [
              {"datetime": 1600000000000, "smileInd": 1, "smileText": "calm", "stress": 3, "eventName": "Work", "eventText": "deadline",
               "situationInd": 2, "situationText": "solved", "causeText": "boss", "causeValue": "c1"},
              {"datetime": 1600100000000, "smileInd": 4, "smileText": "angry", "stress": 8, "eventName": "Family", "eventText": "dinner",
               "situationInd": 0, "situationText": "", "causeText": "noise", "causeValue": ""}],
            "answers": [{"day": 1599955200000, "answers": "21012101201210120121", "resistance": 21}]
        }"""), JsonParser.parseString(file.readText()))

        // Wipes everything so the import alone must restore the data.
        runBlocking { Repository.deleteAllData(activity) }
        val open = pickDocument(activity, R.id.export_load, Intent.ACTION_OPEN_DOCUMENT, Uri.fromFile(file))
        // The open request limits the picker to JSON documents.
        assertEquals(listOf("application/json"), open.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)?.toList())
        waitFor("loaded toast") { toastText() == activity.getString(R.string.toast_data_loaded) }
        // The round trip must restore exactly what was stored before the export.
        assertEquals(before, storedData())
    }
}
