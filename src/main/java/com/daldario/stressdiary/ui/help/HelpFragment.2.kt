package com.daldario.stressdiary.ui.help

/**
 * Must equal the keys written by HelpFragmentArgs and HelpFragmentDirections.
 */
private const val ARG_PARAM1 = "help_id"
private const val ARG_PARAM2 = "help_tag"
