/*
 * Returns the moments that pass the given filter options, delegating entirely to
 * Repository.filterMomentList.
 */
package com.daldario.stressdiary.database

// список настроений после фильтрации
internal fun filteredMoments(list: List<MomentWithEvent>, options: FilterOptions?):List<MomentWithEvent> {
    return Repository.filterMomentList(list, options)
}
