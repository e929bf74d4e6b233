/*
 * Clears moments, events, actions and answers, in that order, through the repository DAO.
 */
package com.daldario.stressdiary.database

import android.content.Context

suspend fun deleteAllDataWork(context: Context) {
    Repository.getDao(context).apply {
        deleteAllMoments()
        deleteAllEvents()
        deleteAllActions()
        deleteAllAnswers()
    }
}
