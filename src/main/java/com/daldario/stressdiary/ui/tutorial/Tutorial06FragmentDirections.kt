/*
 * Exposes the app-wide new-moment action so it can be built from this screen's directions class.
 */
package com.daldario.stressdiary.ui.tutorial

import androidx.navigation.NavDirections
import com.daldario.stressdiary.NavigationMainDirections

class Tutorial06FragmentDirections private constructor() {
  companion object {
    fun actionGlobalNewMoment(): NavDirections =
        NavigationMainDirections.actionGlobalNewMoment()
  }
}
