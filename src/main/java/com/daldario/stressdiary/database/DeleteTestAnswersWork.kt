/*
 * Removes the test answers for the given day through the referenced DAO.
 */
package com.daldario.stressdiary.database

import kotlin.jvm.internal.Ref

suspend fun deleteTestAnswersWork(dao: Ref.ObjectRef<StressDao?>, day: Long) {
    dao.element!!.deleteAnswersForDay(day)
}
