/*
 * Holds an integer id with its own mutable list of Long values, empty by default.
 */
package com.daldario.stressdiary.ui.diary

data class ActionData(
    val id: Int,
    val dateList: MutableList<Long> = ArrayList()
)
