/*
 * Writes the changed event back, matched by primary key, through a DAO obtained from the context.
 */
package com.daldario.stressdiary.database

import android.content.Context

fun Repository.saveEvent(context: Context, ev: Event) {
    getDao(context).updateEvent(ev)
}
