/*
 * Deletes the moment with the given id through the repository DAO.
 */
package com.daldario.stressdiary.database

import android.content.Context

suspend fun deleteMomentWork(context: Context, id: Long) {
    Repository.getDao(context).apply {
        deleteMoment(id)
    }
}
