/*
 * Reports whether a moment list is empty, meaning there is no data.
 */
package com.daldario.stressdiary.ui.diary

import androidx.arch.core.util.Function
import com.daldario.stressdiary.database.MomentWithEvent

private object NoDataMapper : Function<List<MomentWithEvent>, Boolean> {
    override fun apply(input: List<MomentWithEvent>): Boolean {
        // Gives the same answer as IsEmptyMapper for any list.
        return input.isEmpty()
    }
}
