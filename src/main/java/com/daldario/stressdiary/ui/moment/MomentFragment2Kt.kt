@file:JvmName("MomentFragment2Kt")

package com.daldario.stressdiary.ui.moment

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

fun ViewGroup.getViewByCoordinates(x: Float, y: Float): View? {
    (this.childCount - 1 downTo 0).map { this.getChildAt(it)}.forEach { view ->
        val rect = Rect()
        view.getHitRect(rect)
        if (rect.contains(x.toInt(), y.toInt())) {
            return view
        }
    }

    return null
}
