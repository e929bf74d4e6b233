/*
 * Asks the repository, from a coroutine, to update its default filter period.
 */
package com.daldario.stressdiary.ui.diary

import com.daldario.stressdiary.database.Repository

internal suspend fun setUpDefaultFilter() {
    Repository.updateDefaultFilterPeriod()
}
