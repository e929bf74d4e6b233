/*
 * Picks the moment whose uid matches a given id from a list.
 */
package com.daldario.stressdiary.ui.diary

import androidx.arch.core.util.Function
import com.daldario.stressdiary.database.MomentWithEvent

private class MomentByIdMapper(private val id: Long) : Function<List<MomentWithEvent>, MomentWithEvent?> {
    override fun apply(input: List<MomentWithEvent>): MomentWithEvent? {
        // The first match wins; the result is null when nothing matches, and entries with no
        // moment never match.
        return input.find { it.moment?.uid == id }
    }
}
