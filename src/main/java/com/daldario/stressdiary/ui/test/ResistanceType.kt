/*
 * A three-level resistance scale whose ordinals follow LOW, AVG, HIGH.
 */
package com.daldario.stressdiary.ui.test

enum class ResistanceType {
    LOW, AVG, HIGH
}
