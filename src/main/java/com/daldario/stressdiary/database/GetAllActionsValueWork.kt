/*
 * Reads all actions from the DAO and places the list in res.element.
 */
package com.daldario.stressdiary.database

import android.content.Context

import kotlin.jvm.internal.Ref

suspend fun getAllActionsValueWork(context: Context, `res`: Ref.ObjectRef<List<Actions>?>) {
    val dao = Repository.getDao(context)
    res.element = dao.getAllActionsValue()
}
