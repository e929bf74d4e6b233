package com.daldario.stressdiary.ui.settings

/**
 * Period the filters start from. Stored in preferences by name ("default_filter_period").
 */
enum class DefaultFilterPeriod {
    ALL_MOMENTS,
    LAST_MONTH,
    LAST_WEEK
}
