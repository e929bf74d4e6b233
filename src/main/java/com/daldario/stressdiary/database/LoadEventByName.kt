package com.daldario.stressdiary.database

import android.content.Context
import kotlin.jvm.internal.Ref

/**
 * The result is a list, not a single event; it replaces res.element.
 */
suspend fun loadEventByName(context: Context, res: Ref.ObjectRef<List<EventWithCount>>, eventName: String) {
    val dao = Repository.getDao(context)
    res.element = dao.getEventByName(eventName)
}
