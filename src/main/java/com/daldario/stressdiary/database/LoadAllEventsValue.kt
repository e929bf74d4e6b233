/*
 * Queries all events through the DAO and writes the result into res.element.
 */
package com.daldario.stressdiary.database

import android.content.Context
import kotlin.jvm.internal.Ref

suspend fun loadAllEventsValue(context: Context, res: Ref.ObjectRef<List<Event>?>) {
    val dao = Repository.getDao(context)
    res.element = dao.getAllEventsValue()
}
