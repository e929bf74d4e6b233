/*
 * Maps a moment list to whether it holds no moments.
 */
package com.daldario.stressdiary.ui.diary

import androidx.arch.core.util.Function
import com.daldario.stressdiary.database.MomentWithEvent

/**
 * Being private, it can be used only within this file.
 */
private object IsEmptyMapper : Function<List<MomentWithEvent>, Boolean> {
    override fun apply(input: List<MomentWithEvent>): Boolean {
        return input.isEmpty()
    }
}
