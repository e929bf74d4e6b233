/*
 * Lists which of three tutorial paths applies: test only, moment only, or both.
 */
package com.daldario.stressdiary.ui.tutorial

enum class TutorialScenario {
    ONLY_TEST,
    ONLY_MOMENT,
    TEST_AND_MOMENT
}
