/*
 * Holds a result action. times() rounds frequency to one decimal, so 2.46 gives "2.5", and returns
 * "" when the frequency is hidden.
 */
package com.daldario.stressdiary.ui.test

import kotlin.math.roundToInt

class ResultAction(val name: Int, val icon: Int, val frequency: Number, val isFreqVisible: Boolean) {
    fun times() = if (!isFreqVisible) "" else ((frequency.toFloat() * 10).roundToInt() / 10f).toString()

}
