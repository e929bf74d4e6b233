/*
 * Holds the settings screen's state as LiveData, loads every value once from the app's
 * SharedPreferences in init with fallbacks, and writes changes back. Most setters change one
 * LiveData and then call savePrefs, which writes the notification, theme, time and filter values
 * together and rebuilds the next alarm. The dark-theme and pictures switches instead commit only
 * their own key. Changing the filter period also hands the new value to Repository in a coroutine.
 * savePrefs unwraps every value with !!, which holds because init sets them all before any setter
 * can run.
 */
package com.daldario.stressdiary.ui.settings

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.daldario.stressdiary.MainActivity
import com.daldario.stressdiary.R
import com.daldario.stressdiary.database.Repository
import kotlinx.coroutines.launch

class SettingsViewModel(app: Application) : AndroidViewModel(app) {
    private val _notificationCount = MutableLiveData<Int>()
    private val _notificationEnabled = MutableLiveData<Boolean>()
    private val _darkthemeEnabled = MutableLiveData<Boolean>()
    private val _picturesEnabled = MutableLiveData<Boolean>()
    private val _time1 = MutableLiveData<TimeHM>()
    private val _time2 = MutableLiveData<TimeHM>()
    private val _defaultFilterPeriod = MutableLiveData<DefaultFilterPeriod>()
        val defaultFilterPeriod: LiveData<DefaultFilterPeriod>
            get() {return _defaultFilterPeriod}
    private val prefs: SharedPreferences

    init{
        prefs = Repository.getAppPreferences(getApplication())
        _notificationCount.value = prefs.getInt("notificationCount",10)
        _notificationEnabled.value = prefs.getBoolean("notificationEnabled",false)
        _darkthemeEnabled.value = prefs.getBoolean("darkThemeEnabled",false)
        _picturesEnabled.value = prefs.getBoolean("picturesEnabled",true)
        _time1.value = TimeHM(prefs.getInt("time1h",8),prefs.getInt("time1m",0))
        _time2.value = TimeHM(prefs.getInt("time2h",17),prefs.getInt("time2m",0))
        // An empty string, which is also the fallback when the key is missing, means ALL_MOMENTS.
        // Any other string must be an enum name as written by savePrefs through .name, because
        // valueOf throws for a name it does not know.
        _defaultFilterPeriod.value = when (prefs.getString("default_filter_period","")){
            ""->DefaultFilterPeriod.ALL_MOMENTS
            else-> DefaultFilterPeriod.valueOf(prefs.getString("default_filter_period","")!!)
        }
    }


    /**
     * These read-only views share the same objects as the private fields, so the UI sees every
     * change made by the setters.
     */
    val notificationCount: LiveData<Int> = _notificationCount
    val notificationEnabled: LiveData<Boolean> = _notificationEnabled
    val darkthemeEnabled: LiveData<Boolean> = _darkthemeEnabled
    val picturesEnabled: LiveData<Boolean> = _picturesEnabled
    val time1: LiveData<TimeHM> = _time1
    val time2: LiveData<TimeHM> = _time2

    /**
     * The count has no upper limit, and nothing changes while the value is still null.
     */
    fun notificationCountUp(){
        _notificationCount.value?.let {
            _notificationCount.value = _notificationCount.value!! + 1
            // The launched save runs on viewModelScope after this call returns, while the other
            // setters save synchronously.
            viewModelScope.launch {savePrefs()}
        }
    }
    fun notificationCountDown(){
        _notificationCount.value?.let {
            // The floor is 1: at 2 a call gives 1 and saves, but at 1 it stays 1 and skips the
            // save.
            if (_notificationCount.value!!>1) {
                _notificationCount.value = _notificationCount.value!! - 1
                viewModelScope.launch {savePrefs()}
            }
        }
    }
    fun notificationEnabledSwitch(isChecked: Boolean) {
        _notificationEnabled.value = isChecked
        savePrefs()
    }
    fun darkthemeEnabledSwitch(isChecked: Boolean) {
        _darkthemeEnabled.value = isChecked
        // This is written alone, synchronously with commit, so it skips the alarm rebuild that
        // savePrefs does.
        prefs.edit().putBoolean("darkThemeEnabled", _darkthemeEnabled.value!!).commit()
    }
    fun picturesEnabledSwitch(isChecked: Boolean){
        _picturesEnabled.value = isChecked
        prefs.edit().putBoolean("picturesEnabled", _picturesEnabled.value!!).commit()
    }


    fun setTime1(hh:Int,mm:Int){
        _time1.value = TimeHM(hh,mm)
        savePrefs()
    }
    fun setTime2(hh:Int,mm:Int){
        _time2.value = TimeHM(hh,mm)
        savePrefs()
    }

    /**
     * An id other than the three radio buttons falls back to ALL_MOMENTS.
     */
    fun set_filter_period(checkedId: Int){
        _defaultFilterPeriod.value = when (checkedId) {
            R.id.radio_button_1 -> DefaultFilterPeriod.ALL_MOMENTS
            R.id.radio_button_2 -> DefaultFilterPeriod.LAST_MONTH
            R.id.radio_button_3 -> DefaultFilterPeriod.LAST_WEEK
            else -> DefaultFilterPeriod.ALL_MOMENTS
        }
        _defaultFilterPeriod.value?.let{
            // The Repository update runs in a coroutine, so savePrefs below may finish before it
            // does.
            viewModelScope.launch{
                Repository.defaultFilterPeriod = it
                Repository.updateDefaultFilterPeriod()
            }
        }
        savePrefs()
    }


    fun savePrefs(){
        val prefsEditor = prefs.edit()
        prefsEditor.putInt("notificationCount",_notificationCount.value!!)
        prefsEditor.putBoolean("notificationEnabled",_notificationEnabled.value!!)
        prefsEditor.putBoolean("darkThemeEnabled", _darkthemeEnabled.value!!)
        prefsEditor.putInt("time1h",_time1.value!!.hh)
        prefsEditor.putInt("time2h",_time2.value!!.hh)
        prefsEditor.putInt("time1m",_time1.value!!.mm)
        prefsEditor.putInt("time2m",_time2.value!!.mm)
        // Every save rebuilds the next alarm from the saved values.
        prefsEditor.putString("default_filter_period",_defaultFilterPeriod.value!!.name)
        // apply updates the in-memory preferences at once and writes to disk later, so reads
        // through these preferences already see the new values.
        prefsEditor.apply()
        MainActivity.createNextAlarm(getApplication())
    }

}
