/*
 * Pairs two integer indices, badInd and goodInd, as one immutable value.
 */
package com.daldario.stressdiary.ui.diary

data class ChosenActions(
    val badInd: Int,
    val goodInd: Int
)
