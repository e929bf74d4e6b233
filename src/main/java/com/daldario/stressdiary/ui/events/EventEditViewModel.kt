/*
 * Holds the event name being edited and stores it as a new Event through Repository. It reports
 * success as a ToastEvent on message, which the fragment watches.
 */
package com.daldario.stressdiary.ui.events

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.daldario.stressdiary.R
import com.daldario.stressdiary.ToastEvent
import com.daldario.stressdiary.ViewModelWithMessage
import com.daldario.stressdiary.database.Event
import com.daldario.stressdiary.database.Repository
import kotlinx.coroutines.launch

class EventEditViewModel(val app: Application) : AndroidViewModel(app), ViewModelWithMessage {
    private val _message = MutableLiveData<ToastEvent>()
    override val message: LiveData<ToastEvent> = _message

    /**
     * postValue can be called from any thread and delivers on the main thread. setMessage below
     * must be called on the main thread.
     */
    fun postMessage(message: String){
        _message.postValue(ToastEvent(message))
    }
    fun setMessage(message: String){
        _message.value = (ToastEvent(message))
    }

    private val _eventName = MutableLiveData<String>().apply {
        // Starting from "" means the OK button is disabled until something is typed.
        value = ""
    }
    val eventName: LiveData<String> = _eventName

    fun setEventName(s: String){
        _eventName.value = s
    }

    fun saveEvent(cb : (event: Event) -> Unit){
        viewModelScope.launch {
            val event = Event(_eventName.value ?: "")
            // The returned value becomes the uid before the callback runs, so callers receive the
            // stored identity.
            event.uid = Repository.addEvent(
                app,
                event
            )
            // viewModelScope runs on the main dispatcher, so the callback can navigate directly.
            cb(event)
            postMessage((app.getString(R.string.toast_event_added)))
        }

    }

}
