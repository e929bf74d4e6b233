/*
 * Mutable holder for one test's outcome: resistance numbers, saved and exists flags, the last date
 * and result sections, all set after construction.
 */
package com.daldario.stressdiary.ui.test

class TestResults {
    var resistanceType = ResistanceType.AVG
    var lastDate: Long = 0
    var testAlreadySaved: Boolean = false
    var testAlreadyExists: Boolean = false
    var frequencyVisible = false
    val sections: MutableList<ResultSection> = mutableListOf()
    var resistance = 0
    var resistanceHeader = 0
    var resistanceText1 = 0
    var resistanceText2 = 0
    var resistanceIncreaseValue: Int = 0
}
