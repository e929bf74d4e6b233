/*
 * Holds one day's editable actions and the screen's toast messages. init loads that day's record
 * from Repository, or a new one for the day, and asynchronously replaces whatever is held, so
 * edits made before it finishes are lost. The setters and toggleAction mutate the held Actions in
 * place and reassign it, and saveActions persists it and posts a confirmation.
 */
package com.daldario.stressdiary.ui.actions

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.daldario.stressdiary.R
import com.daldario.stressdiary.ToastEvent
import com.daldario.stressdiary.ViewModelWithMessage
import com.daldario.stressdiary.database.Actions
import com.daldario.stressdiary.database.Repository
import kotlinx.coroutines.launch

class ActionsViewModel(val app:Application) : AndroidViewModel(app), ViewModelWithMessage {

    private var _actions = MutableLiveData<Actions>(Actions())
    val actions: LiveData<Actions> = _actions

    override val message: LiveData<ToastEvent>
        get() = _message
    private val _message = MutableLiveData<ToastEvent>()



    fun postMessage(string: String) {
        _message.postValue(ToastEvent(string))
    }

    fun setMessage(string: String) {
        _message.value = ToastEvent(string)
    }

    private val BAD_ACTIONS_COUNT = 5



    fun setBadText(s: String) {
        // Reassigning the same mutated object is what makes LiveData notify its observers.
        _actions.value = _actions.value?.apply {
            badText = s
        }
    }

    fun setGoodText(s: String) {
        _actions.value = _actions.value?.apply {
            goodText = s
        }
    }

    fun init(d: Long) {
        viewModelScope.launch {
            _actions.value = Repository.getActionsByDayValue(getApplication<Application>(), d)
                ?: Actions(day = d)
        }
    }

    /**
     * Indexes below 5 flip a '0'/'1' flag in badActions, and the rest flip goodActions at ind - 5;
     * for example, ind 7 turns goodActions "01000" into "01100".
     */
    fun toggleAction(ind: Int) {
        if (ind < BAD_ACTIONS_COUNT)
            _actions.value = _actions.value?.apply {
                badActions = badActions.replaceRange(
                    ind,
                    ind + 1,
                    (1 - badActions[ind].toString().toInt()).toString()
                )
            }
        else
            _actions.value = _actions.value?.apply {
                goodActions = goodActions.replaceRange(
                    ind - BAD_ACTIONS_COUNT,
                    ind - BAD_ACTIONS_COUNT + 1,
                    (1 - goodActions[ind - BAD_ACTIONS_COUNT].toString().toInt()).toString()
                )
            }
    }

    fun saveActions() {
        viewModelScope.launch {
            Repository.saveActions(getApplication<Application>(), actions.value!!)
            // postValue is used here, so the toast is delivered through the main thread.
            postMessage(app.getString(R.string.toast_actions_saved))
        }
    }
}
