package com.daldario.stressdiary.database

// количества настроений по которым возможна выборка для текущего фильтра
internal fun tempFilteredMomentsCount(list:List<MomentWithEvent>, filter:FilterOptions):Int {
    // Counts exactly what filteredMoments returns for the same list and filter.
    return Repository.filterMomentList(list, filter).size
}
