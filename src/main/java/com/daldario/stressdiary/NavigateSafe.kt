/*
 * Extension functions on NavController that pass both direction-based and resource-ID navigation
 * through Common.tryToDo.
 */
package com.daldario.stressdiary

import androidx.navigation.NavController
import androidx.navigation.NavDirections

fun NavController.navigateSafe(action: NavDirections) {
    Common.tryToDo {
        navigate(action)
    }
}

fun NavController.navigateSafe(resId: Int) {
    Common.tryToDo {
        navigate(resId)
    }
}
