package com.daldario.stressdiary.database

import android.content.Context
import com.daldario.stressdiary.MainActivity
import kotlin.jvm.internal.Ref

// получить дату последнего теста
// входной параметр - дата теста, которую мы ищем
// результат будет сохранен в res
internal suspend fun lastTestDate(context:Context, curDate:Long, res:Ref.ObjectRef<Long?>) {
    // ищем все тесты, из них отфильтруем те, дата которых раньше искомой,
    // найдем самый большой (с максимальной датой), и вернем её
    // этот тест будет последним - предыдущим для искомого
    res.element = Repository.getAllTestAnswersValue(context)
        ?.filter { it.day < curDate }
        ?.maxByOrNull { it.day }
        ?.day
    // если не нашли, берем дату первого настроения
        ?: Repository.getAllMomentsValue(context)
            ?.minByOrNull { it.moment?.datetime?.time ?: 0 }
            ?.moment?.datetime?.time
    // The date is cut to the start of its day and stays null when there are neither tests nor
    // moments.
    if (res.element!=null)
        res.element = MainActivity.startOfDay(res.element!!)
}
