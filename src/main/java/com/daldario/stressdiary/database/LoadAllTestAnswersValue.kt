/*
 * Reads all answer rows through the DAO, maps each to TestAnswers, and stores the list in
 * res.element.
 */
package com.daldario.stressdiary.database

import android.content.Context
import kotlin.jvm.internal.Ref

suspend fun loadAllTestAnswersValue(context: Context, res: Ref.ObjectRef<List<TestAnswers>>) {
    val dao = Repository.getDao(context)
    res.element = dao.getAllAnswersValue().map { it.toModel() }
}
