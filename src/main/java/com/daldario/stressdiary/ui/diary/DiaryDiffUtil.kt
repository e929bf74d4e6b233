/*
 * Tells RecyclerView's DiffUtil how two snapshots of DiaryItem lists differ. List sizes come
 * straight from the two lists. Identity is decided by item type plus a moment uid or a day time,
 * and content by comparing displayed fields per type. DiffUtil asks about contents only for pairs
 * it has already judged to be the same item.
 */
package com.daldario.stressdiary.ui.diary

import androidx.recyclerview.widget.DiffUtil

class DiaryDiffUtil(val oldList: List<DiaryItem>, val newList: List<DiaryItem>) :
    DiffUtil.Callback() {
    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]
        // Items of different types never match, even if their keys coincide; items of any other
        // equal type have no key and always match.
        return if (oldItem.itemType != newItem.itemType) {
            false
        } else when (oldItem.itemType) {
            // Because of the safe calls, two moment items that both lack a moment compare equal,
            // since null equals null.
            DiaryItem.DIARY_ITEM_MOMENT -> oldItem.itemMoment?.moment?.uid == newItem.itemMoment?.moment?.uid
            DiaryItem.DIARY_ITEM_DAY -> oldItem.itemDay?.time == newItem.itemDay?.time
            else -> true
        }
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]
        // Day content ignores testAnswers, so a change only there triggers no rebind.
        val isDaySame = if (oldItem.itemType == newItem.itemType) {
            // This flag stays false whenever the types differ, and it is true for equal non-day
            // types.
            when (oldItem.itemType) {
                DiaryItem.DIARY_ITEM_DAY -> {
                    (oldItem.itemDay?.actions?.badActions == newItem.itemDay?.actions?.badActions
                            && oldItem.itemDay?.actions?.goodActions == newItem.itemDay?.actions?.goodActions
                            && oldItem.itemDay?.actions?.badText == newItem.itemDay?.actions?.badText
                            && oldItem.itemDay?.actions?.goodText == newItem.itemDay?.actions?.goodText
                            && oldItem.itemDay?.avgStress == newItem.itemDay?.avgStress
                            && oldItem.itemDay?.resistance == newItem.itemDay?.resistance
                            && oldItem.itemDay?.isTestNeeded == newItem.itemDay?.isTestNeeded)
                }
                else -> true
            }
        } else false

        // Moments skip the day flag and compare moment with ==, eventid and firstMoment, so a
        // change to firstMoment alone still rebinds the row.
        return if (oldItem.itemType == DiaryItem.DIARY_ITEM_MOMENT) {
            oldItem.itemMoment?.moment == newItem.itemMoment?.moment
                    && oldItem.itemMoment?.eventid == newItem.itemMoment?.eventid
                    && oldItem.firstMoment == newItem.firstMoment
        } else {
            // Example: a day whose avgStress goes from 3.5 to 4.0 yields false here, so DiffUtil
            // reports a change.
            isDaySame
        }
    }


}
