/*
 * Backs a filter editor whose draft filter lives in Repository.tempFilter. Each edit copies the
 * current draft with copyDeep, or starts from the default when no value has arrived yet. It
 * changes the copy and hands it to updateFilter, which writes it back in viewModelScope. The new
 * draft reaches the UI only through the filter LiveData, once Repository emits it. saveFilter
 * copies the draft into the main filter, and clearFilter reloads the draft from that main filter.
 * The private leftBoundSelect flag carries the two-tap stress selection across calls and is reset
 * whenever the stress range is reset.
 */
package com.daldario.stressdiary

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.daldario.stressdiary.database.Event
import com.daldario.stressdiary.database.FilterOptions
import com.daldario.stressdiary.database.Repository
import com.daldario.stressdiary.ui.settings.TimeHM
import kotlinx.coroutines.launch

class FilterViewModel(val app: Application) : AndroidViewModel(app) {

    val filter = Repository.tempFilter.asLiveData()

    /**
     * Built on first use by totalDateRange and sorted newest first, with moments that lack a
     * datetime placed last.
     */
    private val allMoments by lazy {
        Repository.getAllMoments(app).asLiveData().map {
            it.sortedByDescending { mWE -> mWE.moment?.datetime }
        }
    }

    // Earliest and latest moment times, falling back to the start of today
    fun totalDateRange() = allMoments.map {
        // Moments without a datetime never win, as min or as max, while any moment has one; with
        // none the range falls back to the start of today.
        val min = it.minByOrNull { mWE ->
            mWE.moment?.datetime?.time ?: Long.MAX_VALUE
        }?.moment?.datetime?.time ?: MainActivity.startOfDay()
        val max = it.maxByOrNull { mWE ->
            mWE.moment?.datetime?.time ?: 0L
        }?.moment?.datetime?.time ?: MainActivity.startOfDay()
        return@map Pair(min, max)
    }

    /**
     * The write runs asynchronously, so filter.value keeps the previous draft until Repository
     * emits the new one.
     */
    fun updateFilter(f: FilterOptions, op: String = "unknown") {
        viewModelScope.launch {
            Repository.setTempFilter(f)
        }
    }

    /**
     * filter.value is null while the LiveData has no observer or has not emitted yet, and then
     * edits start from the default filter.
     */
    fun copyCurrentFilter() = filter.value?.copyDeep() ?: FilterOptions.getDefaultFilter(true)

    fun setDateRange(range: Pair<Long, Long>) {
        val f = copyCurrentFilter()
        f.datePair = range
        updateFilter(f, "date")
    }

    fun setTime1(hh: Int, mm: Int) {
        val f = copyCurrentFilter()
        f.time1 = TimeHM(hh, mm)
        updateFilter(f)
    }

    fun setTime2(hh: Int, mm: Int) {
        val f = copyCurrentFilter()
        f.time2 = TimeHM(hh, mm)
        updateFilter(f)
    }

    /**
     * Toggles the date/time filter; switching it off also clears the date range and widens the
     * time window to 00:00–23:59.
     */
    fun setFilterDateTime() {
        val f = copyCurrentFilter()
        val enabled = !f.filterDateTime
        f.filterDateTime = enabled
        if (!enabled) {
            f.datePair = null
            f.time1 = TimeHM(hh = 0, mm = 0)
            f.time2 = TimeHM(hh = 23, mm = 59)
        }
        updateFilter(f)
    }

    /**
     * Switching off restores the full 0–9 range and makes the next stress pick set the lower bound
     * again.
     */
    fun setFilterStress() {
        val f = copyCurrentFilter()
        val enabled = !f.filterStress
        f.filterStress = enabled
        if (!enabled) {
            f.stress1 = 0
            f.stress2 = 9
            leftBoundSelect = true
        }
        updateFilter(f)
    }

    fun setFilterEvents() {
        val f = copyCurrentFilter()
        val enabled = !f.filterEvents
        f.filterEvents = enabled
        if (!enabled) {
            f.events.clear()
        }
        updateFilter(f)
    }

    fun setFilterSmile() {
        val f = copyCurrentFilter()
        val enabled = !f.filterSmile
        f.filterSmile = enabled
        if (!enabled) {
            f.smile1 = true
            f.smile2 = true
            f.smile3 = true
            f.smile4 = true
            f.smile5 = true
            f.smile6 = true
        }
        updateFilter(f)
    }

    fun setFilterResult() {
        val f = copyCurrentFilter()
        val enabled = !f.filterResult
        f.filterResult = enabled
        if (!enabled) {
            f.result1 = true
            f.result2 = true
            f.result3 = true
        }
        updateFilter(f)
    }

    // Whether the next stress level pick sets the lower bound
    private var leftBoundSelect = true

    /**
     * Two taps pick a range: the first sets the lower bound and the second the upper. A tap on the
     * wrong side of the other bound swaps it in without moving on. Starting from 0–9, tap 3 gives
     * 3–9 and waits for the upper bound. Tap 1 then gives 1–3 and still waits. Tap 5 then gives
     * 1–5 and returns to the lower bound.
     */
    fun setStressBound(lvl: Int) {
        var f = copyCurrentFilter()
        if (leftBoundSelect) {
            if (lvl > f.stress2) {
                f.stress1 = f.stress2
                f.stress2 = lvl
            } else {
                f.stress1 = lvl
                leftBoundSelect = false
            }
        } else {
            if (lvl < f.stress1) {
                f.stress2 = f.stress1
                f.stress1 = lvl
            } else {
                f.stress2 = lvl
                leftBoundSelect = true
            }
        }
        updateFilter(f)
    }

    /**
     * Events are matched by uid, so a duplicate is skipped, though the filter is still written.
     */
    fun addEvent(ev: Event) {
        val f = copyCurrentFilter()
        if (!f.events.any { it.uid == ev.uid }) {
            f.events.add(ev)
        }
        updateFilter(f)
    }

    fun deleteEvent(uid: Long) {
        val f = copyCurrentFilter()
        f.events = f.events.filter { it.uid != uid }.toMutableList()
        updateFilter(f)
    }

    /**
     * Indices outside 1–6 change nothing, yet the unchanged copy is still written.
     */
    fun setSmileInd(ind: Int) {
        val f = copyCurrentFilter()
        when (ind) {
            1 -> f.smile1 = !f.smile1
            2 -> f.smile2 = !f.smile2
            3 -> f.smile3 = !f.smile3
            4 -> f.smile4 = !f.smile4
            5 -> f.smile5 = !f.smile5
            6 -> f.smile6 = !f.smile6
        }
        updateFilter(f)
    }

    fun setResultInd(ind: Int) {
        val f = copyCurrentFilter()
        when (ind) {
            1 -> f.result1 = !f.result1
            2 -> f.result2 = !f.result2
            3 -> f.result3 = !f.result3
        }
        updateFilter(f)
    }

    /**
     * Reverts the draft to the saved main filter; resetFilter uses the default filter instead.
     */
    fun clearFilter() {
        leftBoundSelect = true
        updateFilter(Repository.getFilterValue().copyDeep(), "clear")
    }

    fun resetFilter() {
        leftBoundSelect = true
        updateFilter(FilterOptions.getDefaultFilter(true), "reset")
    }

    /**
     * Copies the draft into the main filter; resetMainFilter replaces only the main filter and
     * leaves the draft as it is.
     */
    fun saveFilter() {
        viewModelScope.launch {
            Repository.setFilter(copyCurrentFilter())
        }
    }

    fun resetMainFilter() {
        viewModelScope.launch {
            Repository.setFilter(FilterOptions.getDefaultFilter(false))
        }
    }

    /**
     * Both come from Repository flows, exposed as LiveData.
     */
    val filteredEvents = Repository.getEventsForFilter(app).asLiveData()

    val momentsCount = Repository.getTempFilteredMomentsCount(app).asLiveData()
}
