/*
 * Exposes the repository's filter options flow as LiveData for observers.
 */
package com.daldario.stressdiary.ui.diary

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import com.daldario.stressdiary.database.FilterOptions
import com.daldario.stressdiary.database.Repository

internal object FilterLiveDataProvider : () -> LiveData<FilterOptions> {
    override fun invoke(): LiveData<FilterOptions> {
        // Each call builds a new LiveData, which starts collecting the flow once it has an active
        // observer.
        return Repository.filter.asLiveData()
    }
}
