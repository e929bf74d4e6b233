/*
 * Backs up all diary data (test answers, events, daily actions and moments) from Repository into
 * one JSON document at a user-chosen Uri, and restores such a document by replacing the stored
 * data. Both operations launch in viewModelScope, do blocking work on Dispatchers.IO, and report
 * the outcome as a ToastEvent through the message LiveData. Export flattens database rows into
 * SavedDataJson and its AnswersJson, DayJson and MomentJson entries. Import reverses that mapping
 * and inserts events before moments, so each moment can find its event's uid by name.
 */
package com.daldario.stressdiary.ui.export

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.daldario.stressdiary.R
import com.daldario.stressdiary.ToastEvent
import com.daldario.stressdiary.ViewModelWithMessage
import com.daldario.stressdiary.database.Actions
import com.daldario.stressdiary.database.Event
import com.daldario.stressdiary.database.Moment
import com.daldario.stressdiary.database.Repository
import com.daldario.stressdiary.database.TestAnswers
import java.io.BufferedReader
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.sql.Timestamp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Screens that observe message show each posted ToastEvent once per event object.
 */
class ExportViewModel(val app: Application) : AndroidViewModel(app), ViewModelWithMessage
{
    // Private mutable backing field, exposed only as the read-only message.
    private val _message = MutableLiveData<ToastEvent>()
    override val message: LiveData<ToastEvent>
        get() = _message

    //region Functions
    fun postMessage(message: String)
    {
        // postValue can be called from any thread; observers receive the value later on the main
        // thread.
        _message.postValue(ToastEvent(message))
    }

    fun setMessage(message: String)
    {
        // Assigning value must happen on the main thread and notifies observers at once.
        _message.value = ToastEvent(message)
    }

    fun saveToFile(uri: Uri)
    {
        viewModelScope.launch()
        {
            val savedDataJson = SavedDataJson()
            // Each getter may return null, so every list is null-checked before use.
            val answers = Repository.getAllTestAnswersValue(app)
            val events = Repository.getAllEventsValue(app)
            val days = Repository.getAllActionsValue(app)
            val moments = Repository.getAllMomentsValue(app)
            // Answers are exported on their own, even when the lists below are null.
            answers?.forEach {
                savedDataJson.answers.add(AnswersJson(
                    it.day,
                    it.answersString(),
                    it.stressResistance
                ))
            }
            // Events, days and moments are exported only when all three lists are present.
            if (events != null && days != null && moments != null) {
                events.forEach {
                    // Only the event name is stored; moments refer to events by this name rather
                    // than by uid, so links survive new uids on import.
                    savedDataJson.events.add(it.name)
                }
                days.forEach {
                    savedDataJson.days.add(DayJson(
                        it.day ?: 0,
                        it.goodActions,
                        it.badActions,
                        it.goodText,
                        it.badText
                    ))
                }
                moments.forEach {
                    val moment = it.moment
                    // Rows with no moment are skipped rather than written as empty entries.
                    if (moment != null) {
                        savedDataJson.moments.add(MomentJson(
                            (moment.datetime?.time ?: 0),
                            moment.smileInd,
                            moment.smileText,
                            moment.stress,
                            it.eventname,
                            moment.eventText,
                            moment.situationInd,
                            moment.situationText,
                            moment.causeText,
                            moment.causeValue ?: ""
                        ))
                    }
                }
            }

            // Serialized once, before switching to the IO dispatcher.
            val saveDataString = Gson().toJson(savedDataJson)
            val contentResolver = app.contentResolver
            try {
                // Blocking file IO runs off the main thread. "wt" truncates, so a longer file that
                // was there before keeps none of its old bytes.
                withContext(Dispatchers.IO) {
                    contentResolver.openFileDescriptor(uri, "wt")?.use {
                        FileOutputStream(it.fileDescriptor).use {
                            // "wt" truncates the target, so no bytes from a longer earlier file
                            // remain.
                            it.write(saveDataString.toByteArray())
                        }
                    }
                }
                // Runs only after the write finished, because withContext rethrows any exception
                // from its block.
                postMessage(app.getString(R.string.toast_data_saved))
            }
            catch (e: FileNotFoundException) {
                // FileNotFoundException is a subclass of IOException, so it has to be caught
                // first. Both paths show the same toast.
                e.printStackTrace()
                postMessage(app.getString(R.string.toast_data_save_error))
            }
            catch (e: IOException) {
                e.printStackTrace()
                postMessage(app.getString(R.string.toast_data_save_error))
            }
        }
    }

    fun loadFromFile(uri: Uri)
    {
        viewModelScope.launch {
            val contentResolver = app.contentResolver
            var jsonString = "NOPE"
            try {
                withContext(Dispatchers.IO) {
                    val stringBuilder = StringBuilder()
                    contentResolver.openInputStream(uri)?.use { inputStream ->
                        BufferedReader(InputStreamReader(inputStream)).use { reader ->
                            var line: String? = reader.readLine()
                            while (line != null) {
                                // readLine drops line breaks, so lines are joined directly. JSON
                                // stays valid because raw newlines are only whitespace between
                                // tokens.
                                stringBuilder.append(line)
                                line = reader.readLine()
                            }
                        }
                    }
                    jsonString = stringBuilder.toString()


                    // Malformed JSON throws here and is caught by the generic handler below.
                    val savedData = Gson().fromJson(jsonString, SavedDataJson::class.java)
                    // Checked before deleteAllData, so a file without moments fails without
                    // touching the stored data.
                    if (savedData.moments.isEmpty()) throw Exception("No moments in file")
                    Repository.deleteAllData(app)
                    savedData.answers.forEach {
                        val testAnswers = TestAnswers(it.day)
                        testAnswers.loadAnswersFromString(it.answers)
                        testAnswers.stressResistance = it.resistance
                        Repository.saveTestAnswers(app, testAnswers)
                    }
                    // Events go in before moments so that getEventByName below can resolve them.
                    savedData.events.forEach {
                        val event = Event(it)
                        Repository.addEvent(app, event)
                    }
                    savedData.days.forEach {
                        val actions = Actions(it.day)
                        actions.badText = it.badText
                        actions.goodText = it.goodText
                        actions.badActions = it.badActions
                        actions.goodActions = it.goodActions
                        Repository.saveActions(app, actions)
                    }
                    savedData.moments.forEach {
                        // An unknown event name gives null, so that moment is saved with no event
                        // uid.
                        val event = Repository.getEventByName(app, it.eventName)
                        val moment = Moment(
                            Timestamp(it.datetime),
                            it.smileInd,
                            it.smileText,
                            it.stress,
                            event?.uid,
                            it.eventText,
                            it.situationInd,
                            it.situationText,
                            it.causeText,
                            if (it.causeValue == "") null else it.causeValue
                        )
                        Repository.addMoment(app, moment)
                    }
                }
                // Posted only after every insert has completed on the IO dispatcher.
                postMessage(app.getString(R.string.toast_data_loaded))
            }
            catch (e: FileNotFoundException) {
                e.printStackTrace()
                // File access failures show the file-specific error toast.
                postMessage(app.getString(R.string.toast_data_load_error_file))
            }
            catch (e: IOException) {
                e.printStackTrace()
                postMessage(app.getString(R.string.toast_data_load_error_file))
            }
            catch (e: Exception) {
                e.printStackTrace()
                postMessage(app.getString(R.string.toast_data_load_error))
            }
        }
    }
    //endregion

}
