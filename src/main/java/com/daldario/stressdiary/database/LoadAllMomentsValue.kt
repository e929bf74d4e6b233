/*
 * Queries all moments with their events through the DAO, replacing res.element with the list.
 */
package com.daldario.stressdiary.database

import android.content.Context
import kotlin.jvm.internal.Ref

suspend fun loadAllMomentsValue(context: Context, res: Ref.ObjectRef<List<MomentWithEvent>>) {
    val dao = Repository.getDao(context)
    res.element = dao.getAllMomentsWithEventsValue()
}
