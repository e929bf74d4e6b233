/*
 * Updates the moment row with the same primary key through the DAO held in the ref.
 */
package com.daldario.stressdiary.database

import kotlin.jvm.internal.Ref

fun Repository.updateMoment(dao: Ref.ObjectRef<StressDao>, moment: Moment) {
    return dao.element.updateMoment(moment)
}
