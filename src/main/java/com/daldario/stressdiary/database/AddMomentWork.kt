/*
 * Inserts a moment through the referenced DAO and returns the DAO's result.
 */
package com.daldario.stressdiary.database

import kotlin.jvm.internal.Ref

suspend fun addMomentWork(dao: Ref.ObjectRef<StressDao?>, moment: Moment): Long {
    return dao.element!!.addMoment(moment)
}
