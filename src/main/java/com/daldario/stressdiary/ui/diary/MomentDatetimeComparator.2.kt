package com.daldario.stressdiary.ui.diary

import com.daldario.stressdiary.database.MomentWithEvent

/**
 * Oldest first; compareValues orders a null datetime before any non-null one.
 */
class MomentDatetimeComparator<T> : Comparator<T> {
    override fun compare(e1: T, e2: T): Int =
        compareValues((e1 as MomentWithEvent).moment?.datetime, (e2 as MomentWithEvent).moment?.datetime)
}
