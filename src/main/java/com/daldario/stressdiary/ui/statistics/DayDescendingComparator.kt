/*
 * Sorts test answers newest first by passing their day fields to compareValues in reverse order.
 */
package com.daldario.stressdiary.ui.statistics

import com.daldario.stressdiary.database.TestAnswers

internal class DayDescendingComparator : Comparator<TestAnswers> {
    override fun compare(first: TestAnswers, second: TestAnswers): Int {
        return compareValues(second.day, first.day)
    }
}
