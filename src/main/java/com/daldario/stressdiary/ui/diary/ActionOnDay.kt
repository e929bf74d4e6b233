/*
 * Picks the first Actions entry whose day equals the day given at construction, or null when none
 * matches.
 */
package com.daldario.stressdiary.ui.diary

import androidx.arch.core.util.Function

import com.daldario.stressdiary.database.Actions

internal class ActionOnDay(private val day: Long) : Function<List<Actions>, Actions?> {
    override fun apply(actions: List<Actions>): Actions? {
        return actions.firstOrNull { it.day == day }
    }

}
