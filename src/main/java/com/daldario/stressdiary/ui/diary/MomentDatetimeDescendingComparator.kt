package com.daldario.stressdiary.ui.diary

import com.daldario.stressdiary.database.MomentWithEvent

/**
 * Newest first: swapping e1 and e2 moves null datetimes last.
 * Elements must be MomentWithEvent or the cast throws.
 */
class MomentDatetimeDescendingComparator<T> : Comparator<T> {
    override fun compare(e1: T, e2: T): Int =
        compareValues((e2 as MomentWithEvent).moment?.datetime, (e1 as MomentWithEvent).moment?.datetime)
}
