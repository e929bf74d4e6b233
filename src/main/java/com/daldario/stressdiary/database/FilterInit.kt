/*
 * Supplier returning Repository's own _filter flow, so every caller shares one state.
 */
package com.daldario.stressdiary.database

import kotlinx.coroutines.flow.MutableStateFlow

val filterInit =
    object : Function0<MutableStateFlow<FilterOptions>> {
        override fun invoke(): MutableStateFlow<FilterOptions> = Repository._filter
    }
