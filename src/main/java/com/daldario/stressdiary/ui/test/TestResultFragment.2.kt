package com.daldario.stressdiary.ui.test

// the fragment initialization parameters
private const val ARG_PARAM1 = "day"
/**
 * Argument key for the answers, passed alongside the day.
 */
private const val ARG_PARAM2 = "answers"
