package com.daldario.stressdiary.database

import android.content.Context
import com.daldario.stressdiary.Common
import kotlin.jvm.internal.Ref

//получить значение сопротивляемости стрессу
// запрашиваем последний тест до curDate и вычисляем процент через Common.resistancePercentByLevel
// res - переменная, в которую будет помещено результирующее значение
internal suspend fun lastTestResistance(context:Context, curDate: Long, res: Ref.ObjectRef<Int?>) {
    // Only tests strictly before curDate count; with none, res.element keeps its previous value,
    // so the caller must initialize it.
    Repository.getAllTestAnswersValue(context)
        ?.filter { it.day < curDate }
        ?.maxByOrNull { it.day }
        ?.stressResistance
        ?.let { res.element =
            Common.resistancePercentByLevel(it)
        }
}
