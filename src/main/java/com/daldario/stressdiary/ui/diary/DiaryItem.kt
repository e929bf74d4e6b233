/*
 * Holds one row of the diary list. itemType picks one of the three kinds below, and the day and
 * moment default to null.
 */
package com.daldario.stressdiary.ui.diary

import com.daldario.stressdiary.database.MomentWithEvent

class DiaryItem(itemType: Int, itemDay: Day? = null, val itemMoment: MomentWithEvent? = null) {
    val itemType: Int = itemType
    val itemDay: Day? = itemDay
    /**
     * This starts false and is mutable, so callers may set it after construction.
     */
    var firstMoment = false

    companion object {
        const val DIARY_ITEM_MOMENT = 0
        const val DIARY_ITEM_DAY = 1
        const val DIARY_ITEM_PICTURE = 2
    }
}
