/*
 * Supplies the event list, either every event or the filter's subset, narrowed by the current
 * search text. The text lives in a StateFlow, and combine reruns searchEvents whenever the
 * repository list or the text changes. The result is exposed as LiveData.
 */
package com.daldario.stressdiary.ui.events

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData

import com.daldario.stressdiary.database.EventWithCount
import com.daldario.stressdiary.database.Repository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine

class EventListViewModel(val app: Application): AndroidViewModel(app) {
    private val _searchString = MutableStateFlow("")
    val searchString = _searchString.asLiveData()

    fun allEventsWithCount(isFiltered: Boolean): LiveData<List<EventWithCount>>{
        // isFiltered chooses which repository query feeds the list.
        val flow = if (!isFiltered) Repository.getAllEventsWithCount(app) else Repository.getEventsForFilter(app)
        val f = flow.combine(_searchString){ a, b -> searchEvents(a, b) }
        return f.asLiveData()
    }

    // Prefix matches come first, followed by the remaining substring matches.
    private fun searchEvents(lst: List<EventWithCount>, searchWords: String): List<EventWithCount>{
        // Text made only of whitespace shows everything, but the matching below uses the untrimmed
        // text.
        if (searchWords.trim() == "")
            return lst
        val beginsWith = lst.filter{ it.event?.name?.startsWith(searchWords, ignoreCase = true) ?: false}
        // Leaving out prefix hits keeps each event once. For "ru", "Run" comes first and "Bruise"
        // after.
        val contains = lst.filter { !beginsWith.contains(it) && (it.event?.name?.contains(searchWords, ignoreCase = true) ?: false)}
        return beginsWith + contains
    }

    fun setSearchString(v: String){
        _searchString.value = v
    }
}
