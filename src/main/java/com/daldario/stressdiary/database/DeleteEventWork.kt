/*
 * Removes an event after first deleting the moments tied to its id.
 */
package com.daldario.stressdiary.database

import android.content.Context

suspend fun deleteEventWork(context: Context, id: Long) {
    Repository.getDao(context).apply {
        deleteMomentsWithEvent(id)
        deleteEvent(id)
    }
}
