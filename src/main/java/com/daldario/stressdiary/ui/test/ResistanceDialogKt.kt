@file:JvmName("ResistanceDialogKt")

package com.daldario.stressdiary.ui.test

/**
 * This is the same "value" key that ResistanceDialog and ResistanceDialogArgs read and write.
 */
private const val ARG_PARAM1 = "value"
