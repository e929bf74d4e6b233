/*
 * Stores the DAO's actions for the given day into res.element for the caller.
 */
package com.daldario.stressdiary.database

import android.content.Context

import kotlin.jvm.internal.Ref

suspend fun getActionsByDayValueWork(context: Context, `res`: Ref.ObjectRef<Actions?>, day: Long) {
    val dao = Repository.getDao(context)
    res.element = dao.getActionsByDayValue(day)
}
