/*
 * Supplier that creates a new MutableStateFlow starting at null on every call.
 */
package com.daldario.stressdiary.database

import kotlinx.coroutines.flow.MutableStateFlow

val filterStateInit =
    object : Function0<MutableStateFlow<FilterOptions?>> {
        override fun invoke(): MutableStateFlow<FilterOptions?> = MutableStateFlow(null)
    }
