/*
 * Saves actions through the DAO held in the ref, overwriting any row with the same primary key.
 */
package com.daldario.stressdiary.database

import kotlin.jvm.internal.Ref

fun Repository.saveActions(dao: Ref.ObjectRef<StressDao>, actions: Actions) {
    return dao.element.saveActions(actions)
}
