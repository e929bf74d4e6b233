/*
 * Collects text resource ids and up to two actions, and counts as visible only while texts is
 * non-empty.
 */
package com.daldario.stressdiary.ui.test

class ResultSection(val name: Int, val isBad: Boolean) {

    val texts = mutableListOf<Int>()
    var action1: ResultAction? = null
    var action2: ResultAction? = null
    var linkPage = ""
    var linkTag = ""

    val isVisible
        get() = texts.isNotEmpty()

}
