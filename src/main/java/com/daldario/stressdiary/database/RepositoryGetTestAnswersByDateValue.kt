/*
 * Looks up the answers saved for one day and writes the model, or null when none exist, into res.
 */
package com.daldario.stressdiary.database

import android.content.Context
import kotlin.jvm.internal.Ref

fun Repository.getTestAnswersByDateValue(context: Context, res:Ref.ObjectRef<TestAnswers?>, day: Long) {
    res.element = getDao(context).getAnswersByDayValue(day)?.toModel()
}
