/*
 * Returns a new Actions list ordered by ascending day, and entries with equal days keep their
 * input order.
 */
package com.daldario.stressdiary.ui.diary

import androidx.arch.core.util.Function

import com.daldario.stressdiary.database.Actions

internal object ActionsSortedByDay : Function<List<Actions>, List<Actions>> {
    override fun apply(input: List<Actions>): List<Actions> {
        return input.sortedBy { it.day }
    }
}
