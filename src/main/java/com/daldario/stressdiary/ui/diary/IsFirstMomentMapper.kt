package com.daldario.stressdiary.ui.diary

import androidx.arch.core.util.Function
import com.daldario.stressdiary.database.MomentWithEvent

/**
 * True only if the first moment's uid equals id; a null or empty list gives false.
 */
internal class IsFirstMomentMapper(private val id: Long) : Function<List<MomentWithEvent>?, Boolean> {
    override fun apply(input: List<MomentWithEvent>?): Boolean {
        val m = input?.firstOrNull()?.moment
        return m != null && m.uid == id
    }
}
