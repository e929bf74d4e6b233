/*
 * Holds the editable state of one stress-diary moment as separate LiveData fields, fills them from
 * a stored moment or resets them, and writes them back through Repository on viewModelScope. A
 * screen starts an entry with clearAll or loadMoment, and momentId then decides on save whether
 * the moment is updated or added. The eventChosen and causeValueChosen flags are raised by the
 * choose methods and lowered by the matching Done methods. Results of background work reach the UI
 * as ToastEvent messages on message.
 */
package com.daldario.stressdiary.ui.moment

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.daldario.stressdiary.Analytics
import com.daldario.stressdiary.MainActivity
import com.daldario.stressdiary.R
import com.daldario.stressdiary.ToastEvent
import com.daldario.stressdiary.ViewModelWithMessage
import com.daldario.stressdiary.database.Event
import com.daldario.stressdiary.database.Moment
import com.daldario.stressdiary.database.MomentWithEvent
import com.daldario.stressdiary.database.Repository
import java.sql.Timestamp
import java.util.Calendar
import kotlinx.coroutines.launch

class MomentViewModel(val app: Application) : AndroidViewModel(app), ViewModelWithMessage {
    /**
     * Set only by clearAll and passed to analytics when a new moment is added; loadMoment leaves
     * it unchanged.
     */
    var byPush = false
    private val _message = MutableLiveData<ToastEvent>()
    override val message: LiveData<ToastEvent>
        get() = _message
    /**
     * Null means saveMoment adds a new moment; otherwise the moment with this uid is updated.
     * loadMoment sets it and clearAll clears it.
     */
    var momentId: Long? = null

    /**
     * postValue may be called from any thread, including the coroutines below, and the value is
     * delivered later on the main thread.
     */
    fun postMessage(message: String){
        _message.postValue(ToastEvent(message))
    }

    /**
     * Direct assignment, so this must be called on the main thread.
     */
    fun setMessage(message: String){
        _message.value = ToastEvent(message)
    }

    /**
     * Reads false until setHintShown has stored true under the same preferences key.
     */
    fun isHintShown():Boolean = Repository.getAppPreferences(app).getBoolean("stress_hint_shown", false)
    fun setHintShown(){
        val ed = Repository.getAppPreferences(app).edit()
        ed.putBoolean("stress_hint_shown", true)
        // apply writes the preference in the background without blocking the caller.
        ed.apply()
    }

    /**
     * lazy, so the repository flow is only turned into LiveData when this is first read.
     */
    val allEvents by lazy {
        Repository.getAllEvents(getApplication()).asLiveData()
    }

    /**
     * Most-used events come first; sortedByDescending is stable, so equal counts keep the
     * repository's order.
     */
    val allEventsWithCount by lazy {
        Repository.getAllEventsWithCount(getApplication()).asLiveData().map { list ->
            list.sortedByDescending { ewc -> ewc.eventCount }
        }
    }

    private val _timestamp: MutableLiveData<Long> = MutableLiveData<Long>().also { it.value = System.currentTimeMillis() }
    val timestamp:LiveData<Long> = _timestamp

    /**
     * -1 means nothing picked; setSmileInd only accepts 0 to 5, setStressInd 0 to 9 and
     * setSituationInd 0 to 2, and any other value is ignored without error.
     */
    private val _smileInd: MutableLiveData<Int> = MutableLiveData<Int>().also { it.value = -1 }
    val smileInd:LiveData<Int> = _smileInd
    private val _smileText: MutableLiveData<String> = MutableLiveData<String>().also { it.value = "" }
    val smileText:LiveData<String> = _smileText
    
    private val _eventText: MutableLiveData<String> = MutableLiveData<String>().also { it.value = "" }
    val eventText:LiveData<String> = _eventText
    private val _situationText: MutableLiveData<String> = MutableLiveData<String>().also { it.value = "" }
    private val _causeText: MutableLiveData<String> = MutableLiveData<String>().also { it.value = "" }
    val causeText:LiveData<String> = _causeText
    val situationText:LiveData<String> = _situationText

    private val _stressInd: MutableLiveData<Int> = MutableLiveData<Int>().also { it.value = -1 }
    val stressInd:LiveData<Int> = _stressInd
    private val _situationInd: MutableLiveData<Int> = MutableLiveData<Int>().also { it.value = -1 }
    val situationInd:LiveData<Int> = _situationInd


    private val _event: MutableLiveData<Event?> = MutableLiveData<Event?>().also { it.value = null }
    val  event:LiveData<Event?> = _event

    private val _eventChosen: MutableLiveData<Boolean> = MutableLiveData<Boolean>().also { it.value = false }
    val eventChosen:LiveData<Boolean> = _eventChosen


    private val _causeValue: MutableLiveData<String?> = MutableLiveData<String?>().also { it.value = null }
    val causeValue:LiveData<String?> = _causeValue

    private val _causeValueChosen: MutableLiveData<Boolean> = MutableLiveData<Boolean>().also { it.value = false }
    val causeValueChosen:LiveData<Boolean> = _causeValueChosen

    fun chooseEventDone(){
        _eventChosen.value = false
    }
    fun chooseEvent(ev: Event){
        _event.value = ev
        _eventChosen.value = true
    }

    fun chooseCauseValueDone(){
        _causeValueChosen.value = false
    }
    fun chooseCauseValue(cause: String){
        // A blank or whitespace-only cause becomes null, while any other text is stored untrimmed,
        // so " x " stays " x ".
        _causeValue.value = if (cause.trim()=="") null else cause
        _causeValueChosen.value = true
    }

    fun setSmileInd(ind: Int) {
        if (ind.let { it>=0 && it<=5 }) _smileInd.value = ind
    }
    fun setSmileText(s: String) {
        _smileText.value = s
    }

    fun setEventText(s: String) {
        _eventText.value = s
    }
    fun setCauseText(s: String) {
        _causeText.value = s
    }
    fun setSituationText(s: String) {
        _situationText.value = s
    }

    fun setStressInd(ind: Int) {
        if (ind.let { it>=0 && it<=9 }) _stressInd.value = ind
    }
    fun setSituationInd(ind: Int) {
        if (ind.let { it>=0 && it<=2 }) _situationInd.value = ind
    }

    /**
     * Keeps the day of the current timestamp and takes the time of day from tm: with
     * startOfDay(ts)=1000, tm=5500 and startOfDay(tm)=5000, the result is 1000+500=1500.
     */
    fun setTime(tm: Long) {
        timestamp.value?.let{ ts->
            _timestamp.value = MainActivity.startOfDay(ts) + tm - MainActivity.startOfDay(tm)
        }
    }
    /**
     * Keeps the offset of ts within its own day and moves it onto dt's day: with ts=1500,
     * startOfDay(ts)=1000 and startOfDay(dt)=8000, the result is 8500.
     */
    fun setDate(dt: Long){
        timestamp.value?.let{ ts->
            _timestamp.value = ts - MainActivity.startOfDay(ts) + MainActivity.startOfDay(dt)
        }
    }
    fun setDateTime(dt: Long){
        _timestamp.value = dt
    }

    /**
     * The toast is posted only after the repository call returns, so it is skipped if that call
     * throws.
     */
    fun deleteEvent(ev: Event, toastMsg: String){
        viewModelScope.launch{
            Repository.deleteEvent(getApplication(), ev.uid)
            postMessage(toastMsg)
        }
    }

    fun saveEvent(ev: Event, toastMsg: String){
        viewModelScope.launch {
            Repository.saveEvent(getApplication(),ev)
            postMessage(toastMsg)
        }
    }

    fun clearAll(isByPush: Boolean = false) {
        byPush = isByPush
        _timestamp.value = System.currentTimeMillis()
        _smileInd.value = -1
        _smileText.value = ""
        _stressInd.value = -1
        _situationInd.value = -1
        _event.value = null
        _causeValue.value = null
        _eventText.value = ""
        _situationText.value = ""
        _causeText.value = ""
        momentId = null
    }

    /**
     * A null argument gives the same reset as clearAll, except that byPush is left as it is.
     */
    fun loadMoment(momentWithEvent: MomentWithEvent?){
        val moment: Moment? = momentWithEvent?.moment
        val eventname = momentWithEvent?.eventname ?: ""
        // Built even when there is no moment, but only used in the else branch; a missing event id
        // gives uid 0.
        val event = Event(eventname).also { it.uid = momentWithEvent?.eventid ?: 0L }
        if (moment == null){
            _timestamp.value = System.currentTimeMillis()
            _smileInd.value = -1
            _smileText.value = ""
            _stressInd.value = -1
            _situationInd.value = -1
            _causeValue.value = null
            _event.value = null
            _eventText.value = ""
            _situationText.value = ""
            _causeText.value = ""
            momentId = null
        } else{
            // A moment without a datetime shows as time 0.
            _timestamp.value = moment.datetime?.time ?: 0
            _smileInd.value = moment.smileInd
            _smileText.value = moment.smileText
            _stressInd.value = moment.stress
            _situationInd.value = moment.situationInd
            _event.value = event
            _eventText.value = moment.eventText
            _situationText.value = moment.situationText
            _causeText.value = moment.causeText
            // A free-text cause without a chosen value is shown as "other"
            _causeValue.value = moment.causeValue ?: if (moment.causeText != "") app.getString(R.string.cause_other) else null
            momentId = moment.uid
        }
    }

    /**
     * Falls back to 0 when no timestamp is set, as getCurHH and getCurMM do.
     */
    fun getCurTime() = timestamp.value ?: 0

    /**
     * The hour and, in getCurMM, the minute of the moment's time in the device's time zone, as the
     * time picker shows them.
     */
    fun getCurHH() = Calendar.getInstance().apply { timeInMillis = timestamp.value ?: 0 }[Calendar.HOUR_OF_DAY]
    fun getCurMM (): Int = Calendar.getInstance().apply { timeInMillis = timestamp.value ?: 0 }[Calendar.MINUTE]

    /**
     * True only when the free event text is empty and the chosen event's name equals the
     * simple_event string; a null eventText gives false.
     */
    fun isSimpleMoment(): Boolean =
            eventText.value?.isEmpty() == true && event.value?.name == getApplication<Application>().getString(R.string.simple_event)

    fun saveMoment(isCreating: Boolean) {
        viewModelScope.launch {
            // Falls back to the current time if no timestamp is set.
            val datetime = Timestamp (timestamp.value ?: System.currentTimeMillis())
            // With no cause value chosen, a new moment stores the "don't know" string and an
            // edited one stores null.
            val moment = Moment(datetime,
                    smileInd.value ?: -1,
                    smileText.value ?: "",
                    stressInd.value ?: -1,
                    event.value?.uid,
                    eventText.value ?: "",
                    situationInd.value ?: -1,
                    situationText.value ?: "",
                    causeText.value ?: "",
                    causeValue.value ?: if (isCreating) app.getString(R.string.cause_dont_know) else null)
            // momentId is read when the coroutine runs, so a clearAll or loadMoment made before
            // that point changes whether the moment is updated or added.
            if (momentId != null) {
                moment.uid = momentId ?: 0
                Repository.updateMoment(getApplication(), moment)
                postMessage(app.getString(R.string.toast_moment_saved))
            }
            else {
                // The count is read before addMoment runs, so it excludes the moment being added.
                Analytics.logMomentAdded(Repository.getMomentCount(getApplication()),byPush)
                Repository.addMoment(getApplication(), moment)
                postMessage(app.getString(R.string.toast_moment_added))
            }
        }
    }

    fun logMomentStarted(){
        viewModelScope.launch {
            // Logs the number of moments stored at the time the entry is started.
            Analytics.logMomentStarted(Repository.getMomentCount(getApplication()))
        }
    }
}
