/*
 * Writes the DAO's moment count into res, the caller's result holder.
 */
package com.daldario.stressdiary.database

import kotlin.jvm.internal.Ref

// получить количество настроений
internal fun momentCount(res: Ref.IntRef, dao:Ref.ObjectRef<StressDao>) {
    res.element = dao.element.getMomentCount()
}
