/*
 * Holds the criteria for filtering diary entries: boolean flags choose which criteria apply, and
 * the bounds default to the widest ranges, with all times of day, stress 0 to 9 and every smile
 * and result allowed. copyDeep yields a copy whose date pair, times and event list are separate
 * objects from this one's. getDefaultFilter builds a fresh filter and, unless a clean one is asked
 * for, switches on date filtering from Repository's default period setting.
 */
package com.daldario.stressdiary.database

import com.daldario.stressdiary.Common
import com.daldario.stressdiary.ui.settings.DefaultFilterPeriod
import com.daldario.stressdiary.ui.settings.TimeHM

data class FilterOptions(
    var filterDateTime : Boolean = false,
    var filterStress : Boolean = false,
    var filterEvents : Boolean = false,
    var filterSmile : Boolean = false,
    var filterResult : Boolean = false,
    var datePair :Pair<Long,Long>? = null,
    var time1 : TimeHM = TimeHM(0, 0),
    var time2 : TimeHM = TimeHM(23, 59),
    var stress1 : Int = 0,
    var stress2 : Int = 9,
    var events : MutableList<Event> = mutableListOf<Event>(),
    var smile1: Boolean = true,
    var smile2: Boolean = true,
    var smile3: Boolean = true,
    var smile4: Boolean = true,
    var smile5: Boolean = true,
    var smile6: Boolean = true,
    var result1: Boolean = true,
    var result2: Boolean = true,
    var result3: Boolean = true
) {
    /**
     * copy() alone would share the pair, the times and the event list with this object, so they
     * are replaced with copies; the Event objects inside the list are still shared.
     */
    fun copyDeep() = copy().apply {
        datePair = this@FilterOptions.datePair?.copy()
        time1 = this@FilterOptions.time1.copy()
        time2 = this@FilterOptions.time2.copy()
        events = this@FilterOptions.events.toMutableList()
    }

    companion object {
        fun getDefaultFilter(isClean:Boolean): FilterOptions {
            val flr = FilterOptions()

            if (!isClean) {
                // Only LAST_WEEK and LAST_MONTH set a range; any other period leaves
                // filterDateTime false and datePair null.
                if (Repository.defaultFilterPeriod == DefaultFilterPeriod.LAST_WEEK) {
                    flr.filterDateTime = true
                    flr.datePair = Common.getLastWeek()
                }
                if (Repository.defaultFilterPeriod == DefaultFilterPeriod.LAST_MONTH) {
                    flr.filterDateTime = true
                    flr.datePair = Common.getLastMonth()
                }
            }
            return flr
        }
    }
}
