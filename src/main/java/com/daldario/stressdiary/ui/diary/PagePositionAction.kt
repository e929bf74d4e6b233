/*
 * Pairs a target page index with a flag for a smooth move.
 */
package com.daldario.stressdiary.ui.diary

data class PagePositionAction(val page: Int, val smooth: Boolean)
