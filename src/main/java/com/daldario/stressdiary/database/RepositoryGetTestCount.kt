/*
 * Counts all saved test answers into res, using 0 when the list comes back null.
 */
package com.daldario.stressdiary.database

import android.content.Context
import kotlin.jvm.internal.Ref

suspend fun Repository.getTestCount(res: Ref.IntRef, context: Context) {
    res.element = getAllTestAnswersValue(context)?.size ?: 0
}
