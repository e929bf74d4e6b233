package com.daldario.stressdiary.database

import android.content.Context
import kotlin.jvm.internal.Ref

// получить Moment по uid и поместить его в res
internal fun momentById(context:Context, res: Ref.ObjectRef<Any?>, id: Long) {
    // This function is not suspend, so the query runs on the caller's thread.
    val dao = Repository.getDao(context)
    res.element = dao.getMomentByIdValue(id)
}
