/*
 * Keeps only the moments from a mixed list of diary items, ordered oldest datetime first.
 */
package com.daldario.stressdiary.ui.diary

import androidx.arch.core.util.Function
import com.daldario.stressdiary.database.MomentWithEvent

internal object AllMomentsMapper : Function<List<DiaryItem>, List<MomentWithEvent>> {
    /**
     * The !! throws if a moment-type item has no itemMoment, and null datetimes sort before all
     * others.
     */
    override fun apply(input: List<DiaryItem>): List<MomentWithEvent> {
        // item type 0 marks items that carry a moment
        return input.filter { it.itemType == DiaryItem.DIARY_ITEM_MOMENT }
            .map { it.itemMoment!! }.sortedBy { it.moment?.datetime }
    }
}
