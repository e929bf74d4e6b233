/*
 * Inserts the event through the referenced DAO and writes its returned id into uid.
 */
package com.daldario.stressdiary.database

import kotlin.jvm.internal.Ref

suspend fun addEventWork(uid: Ref.LongRef, dao: Ref.ObjectRef<StressDao?>, event: Event) {
    uid.element = dao.element!!.addEvent(event)
}
