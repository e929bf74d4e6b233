package com.daldario.stressdiary.ui.moment

/**
 * Must stay equal to the "moment_id" key in FragmentMomentViewContainerArgs.
 */
private const val ARG_MOMENT_ID = "moment_id"
