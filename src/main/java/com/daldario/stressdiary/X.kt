package com.daldario.stressdiary

import androidx.navigation.NavController
import androidx.navigation.NavDirections

/**
 * One wrapper for each navigate overload: directions or destination id.
 */
@Suppress("unused")
fun NavController.navigateSafe(action: NavDirections) {
    Common.tryToDo {
        navigate(action)
    }
}

@Suppress("unused")
fun NavController.navigateSafe(resId: Int) {
    Common.tryToDo {
        navigate(resId)
    }
}

// Same JVM signature as the extension above, so it needs its own JVM name.
@JvmName("navigateSafeWith")
fun navigateSafe(navController: NavController, action: NavDirections) {
    navController.navigateSafe(action)
}
