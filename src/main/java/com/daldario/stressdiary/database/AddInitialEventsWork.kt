/*
 * Inserts one Event for each string in the initial_events resource array, one at a time.
 */
package com.daldario.stressdiary.database

import android.content.Context

import com.daldario.stressdiary.R

suspend fun addInitialEventsWork(context: Context) {
    val dao = Repository.getDao(context)
    context.resources.getStringArray(R.array.initial_events).forEach {
        dao.addEvent(Event(it))
    }
}
