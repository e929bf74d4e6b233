package com.daldario.stressdiary.ui.moment

/**
 * Must equal the "moment_id" key that FragmentMomentEditArgs reads.
 */
private const val ARG_MOMENT_ID = "moment_id"
