/*
 * Converts the model to a table row and saves it, replacing any answers already stored for that
 * day.
 */
package com.daldario.stressdiary.database

import kotlin.jvm.internal.Ref

fun Repository.saveTestAnswers(dao: Ref.ObjectRef<StressDao>, testAnswers: TestAnswers) {
    return dao.element.saveAnswers(TestAnswersTable.fromModel(testAnswers))
}
