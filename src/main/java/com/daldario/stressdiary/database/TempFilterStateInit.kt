/*
 * Supplier that makes a new state flow on each call, starting from
 * FilterOptions.getDefaultFilter(false).
 */
package com.daldario.stressdiary.database

import kotlinx.coroutines.flow.MutableStateFlow

val tempFilterStateInit =
    object : Function0<MutableStateFlow<FilterOptions?>> {
        override fun invoke(): MutableStateFlow<FilterOptions?> = MutableStateFlow(FilterOptions.getDefaultFilter(false))

    }
