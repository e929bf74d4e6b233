/*
 * Builds the diary list as LiveData by combining the filtered moments flow with the
 * actions-with-resistance flow, rebuilding the whole list on each emission of either. Moments are
 * walked newest first, and each day that has moments gets a day header carrying its stress average
 * and stored actions. Extra headers are added for the day held in model.addedMomentToDay and for
 * tested days that have no moments. The list is then sorted, reversed, closed with a picture item
 * and has its first moments flagged. model.addedMomentToDay is read and cleared during the build,
 * so one pending day yields at most one header.
 */
package com.daldario.stressdiary.ui.diary

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData

import com.daldario.stressdiary.MainActivity
import com.daldario.stressdiary.MainActivity.Companion.startOfDay
import com.daldario.stressdiary.database.Actions
import com.daldario.stressdiary.database.Repository

import kotlinx.coroutines.flow.combine

import kotlin.comparisons.compareBy
import kotlin.math.roundToInt

// Diary item types: 0 = moment, 1 = day, 2 = footer
internal class AllDiaryItems(private val model: DiaryViewModel) : () -> LiveData<List<DiaryItem>> {
    override fun invoke(): LiveData<List<DiaryItem>> {
        return Repository.getFilteredMoments(model.app)
            .combine(Repository.getAllActionsWithResistance(model.app)) { moments, actionsWithResistance ->
                val diaryItems = arrayListOf<DiaryItem>()
                // Whole days between today's start and the latest day with a resistance value. For
                // example, a day three days back gives 259,200,000 ms, which is 3.0 and becomes 3.
                // Rounding absorbs an hour lost or gained to a clock change. No tested day, or a
                // tested day of 0, gives 1000.
                val daysFromLastTesting: Int =
                    actionsWithResistance.filter { it.resistance != null }.maxByOrNull { it.day }?.day?.let {
                        if (it != 0L) {
                            ((MainActivity.startOfDay() - it) / 1000 / 60 / 60 / 24.0F).roundToInt()
                        } else
                            1000
                    } ?: 1000

                // One flag is shared by every Day built below.
                val testingOverdue: Boolean = daysFromLastTesting >= DiaryViewModel.DAYS_FOR_NEXT_TEST

                // Newest first, so days are met in descending order, and a moment with no datetime
                // sorts last and falls on startOfDay(0).
                moments.sortedByDescending { it.moment?.datetime }.run {
                    var lastDay = 0L

                    forEach { moment ->
                        val day: Long = startOfDay(moment.moment?.datetime?.time ?: 0L)
                        // The pending day already has a moment, so it gets its normal header and
                        // needs no empty one.
                        model.addedMomentToDay?.run {
                            if (day == this)
                                model.addedMomentToDay = null
                        }

                        if (day != lastDay) {

                            lastDay = day

                            // Days descend here, so passing below the pending day means it has no
                            // moments. It gets an empty header with average 0 before this day's
                            // header.
                            model.addedMomentToDay?.apply {
                                if (this > day) {
                                    model.addedMomentToDay = null
                                    actionsWithResistance.find { it.day == this }.let {
                                        diaryItems.add(
                                            DiaryItem(
                                                DiaryItem.DIARY_ITEM_DAY,
                                                itemDay = Day(
                                                    this,
                                                    0.0F,
                                                    it?.actions ?: Actions(this),
                                                    it?.resistance,
                                                    it?.testAnswers,
                                                    testingOverdue
                                                )
                                            )
                                        )
                                    }
                                }
                            }

                            // Averages stress+1 over this day's moments, with null stress counting
                            // as 0. The list is never empty because the current moment matches.
                            // The scaling truncates ten times the average. For example, stresses 2
                            // and 3 give 3.5, then 350, then 35.0.
                            this.filter { startOfDay(it.moment?.datetime?.time ?: 0L) == day }
                                .map { (it.moment?.stress ?: 0) + 1 }
                                .let { it.sum().toFloat() / it.size }.let { average ->
                                    val averageF =
                                        (average * 100).toInt().toFloat() / 10

                                    // With no stored row for the day, a fresh Actions(day) is used
                                    // and resistance and answers stay null.
                                    actionsWithResistance.find { it.day == day }.let {
                                        diaryItems.add(
                                            DiaryItem(
                                                DiaryItem.DIARY_ITEM_DAY,
                                                itemDay = Day(
                                                    day,
                                                    averageF,
                                                    it?.actions ?: Actions(day),
                                                    it?.resistance,
                                                    it?.testAnswers,
                                                    testingOverdue
                                                )
                                            )
                                        )
                                    }

                                }
                        }

                        // Every moment gets its own item, after any header opened for its day.
                        diaryItems.add(
                            DiaryItem(
                                DiaryItem.DIARY_ITEM_MOMENT,
                                itemMoment = moment
                            )
                        )
                    }
                    // The pending day is still set when it is older than every moment or there
                    // were no moments, so its empty header is added here.
                    model.addedMomentToDay?.let { addedDay ->
                        model.addedMomentToDay = null
                        actionsWithResistance.firstOrNull { y -> y.day == addedDay }.let {
                            diaryItems.add(
                                DiaryItem(
                                    DiaryItem.DIARY_ITEM_DAY,
                                    itemDay = Day(
                                        addedDay,
                                        0.0F,
                                        it?.actions ?: Actions(addedDay),
                                        it?.resistance,
                                        it?.testAnswers,
                                        testingOverdue
                                    )
                                )
                            )
                        }
                    }
                }
                //Days with tests, but without moments
                actionsWithResistance.forEach { x ->
                    if (diaryItems.none { it.itemDay?.time == x.day }) {
                        // A day with no header yet gets one only if it has a resistance value, and
                        // null test answers become an empty string.
                        x.resistance?.also { resistance ->
                            diaryItems.add(
                                DiaryItem(
                                    DiaryItem.DIARY_ITEM_DAY,
                                    itemDay = Day(
                                        x.day,
                                        0.0F,
                                        x.actions,
                                        resistance,
                                        x.testAnswers ?: "",
                                        testingOverdue
                                    )
                                )
                            )
                        }
                    }
                }
                // Sorts ascending by day, then by item type, then by exact time. After the
                // reversal below, days run newest first and the higher type code comes first
                // within a day. Going by the type codes noted above, that puts each header before
                // its moments, with moments newest first.
                diaryItems.sortWith(
                    compareBy({
                        if (it.itemType == DiaryItem.DIARY_ITEM_DAY)
                            it.itemDay?.time ?: 0L
                        else
                            startOfDay(
                                it.itemMoment?.moment?.datetime?.time ?: 0L
                            )
                    }, { it.itemType }, {
                        if (it.itemType == DiaryItem.DIARY_ITEM_DAY)
                            it.itemDay?.time ?: 0L
                        else
                            it.itemMoment?.moment?.datetime?.time ?: 0L
                    })
                )
                diaryItems.reverse()
                // The picture item is appended last and only when there is at least one item.
                if (diaryItems.isNotEmpty())
                    diaryItems.add(
                        DiaryItem(
                            itemType = DiaryItem.DIARY_ITEM_PICTURE,
                        )
                    )
                // Marks the first moment after each non-moment item. The flag resets on every
                // header, so each day's top moment is marked.
                var firstMoment = false
                diaryItems.forEach {
                    when (it.itemType) {
                        DiaryItem.DIARY_ITEM_MOMENT -> {
                            if (!firstMoment) {
                                it.firstMoment = true
                                firstMoment = true
                            }
                        }
                        else -> {
                            firstMoment = false
                        }
                    }
                }
                // Emits a read-only copy of the built list.
                diaryItems.toList()
            }.asLiveData()
    }

}
