/*
 * Gives the stress value of the moment that directly follows the one with a given id.
 */
package com.daldario.stressdiary.ui.diary

import androidx.arch.core.util.Function
import com.daldario.stressdiary.database.MomentWithEvent

internal class NextMomentStressMapper(private val id: Long) : Function<List<MomentWithEvent>, Int?> {
    override fun apply(input: List<MomentWithEvent>): Int? {
        val index = input.indexOfFirst { it.moment?.uid == id }
        // No match gives -1, and the last element has no successor; for example, with size 3 and
        // index 2 the result is null.
        if (index < 0 || index >= input.size - 1)
            return null
        return input[index + 1].moment?.stressValue()
    }
}
