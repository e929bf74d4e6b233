package com.daldario.stressdiary.database

import android.content.Context
import kotlin.jvm.internal.Ref

/**
 * The result is a single event or null; it replaces res.element.
 */
suspend fun loadEventByName(context: Context, res: Ref.ObjectRef<Event?>, eventName: String) {
    val dao = Repository.getDao(context)
    res.element = dao.getEventByName(eventName)
}
