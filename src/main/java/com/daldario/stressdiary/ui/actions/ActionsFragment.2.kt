package com.daldario.stressdiary.ui.actions

/**
 * Must match the "day" key that ActionsFragmentArgs writes and reads.
 */
private const val ARG_DAY = "day"
