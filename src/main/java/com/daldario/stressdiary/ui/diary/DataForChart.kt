/*
 * Wraps a list of MomentWithEvent records as one immutable value.
 */
package com.daldario.stressdiary.ui.diary

import com.daldario.stressdiary.database.MomentWithEvent

data class DataForChart(
    val moments: List<MomentWithEvent>
)
