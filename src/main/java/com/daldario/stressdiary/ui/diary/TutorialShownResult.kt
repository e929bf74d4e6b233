/*
 * Carries two flags, onlyTest and onlyMoment, both false by default.
 */
package com.daldario.stressdiary.ui.diary

data class TutorialShownResult(val onlyTest: Boolean = false, val onlyMoment: Boolean = false)
