/*
 * Exposes the repository's own _tempFilter flow, so values set through it reach every collector of
 * that flow.
 */
package com.daldario.stressdiary.database

import kotlinx.coroutines.flow.MutableStateFlow

val Repository.tempFilter: MutableStateFlow<FilterOptions>
    get() {
    return _tempFilter
}
