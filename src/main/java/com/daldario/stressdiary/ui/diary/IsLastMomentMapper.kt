package com.daldario.stressdiary.ui.diary

import androidx.arch.core.util.Function
import com.daldario.stressdiary.database.MomentWithEvent

/**
 * True only when the last moment's uid equals id; a null or empty list yields false.
 */
internal class IsLastMomentMapper(private val id: Long) : Function<List<MomentWithEvent>?, Boolean> {
    override fun apply(input: List<MomentWithEvent>?): Boolean {
        val m = input?.lastOrNull()?.moment
        return m != null && m.uid == id
    }
}
