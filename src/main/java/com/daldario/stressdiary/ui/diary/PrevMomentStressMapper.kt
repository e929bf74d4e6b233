/*
 * Gives the stress value of the moment directly before the one with a given id.
 */
package com.daldario.stressdiary.ui.diary

import androidx.arch.core.util.Function
import com.daldario.stressdiary.database.MomentWithEvent

internal class PrevMomentStressMapper(private val id: Long) : Function<List<MomentWithEvent>, Int?> {
    override fun apply(input: List<MomentWithEvent>): Int? {
        val index = input.indexOfFirst { it.moment?.uid == id }
        // Index -1 means no match, and index 0 has no predecessor; either way the result is null.
        if (index <= 0)
            return null
        return input[index - 1].moment?.stressValue()
    }
}
