/*
 * Gives the edit-settings screen the global new-moment navigation action by delegating to the main
 * graph's shared directions object.
 */
package com.daldario.stressdiary.ui.settings

import androidx.navigation.NavDirections
import com.daldario.stressdiary.NavigationMainDirections

class EditSettingsFragmentDirections private constructor() {
  companion object {
    fun actionGlobalNewMoment(): NavDirections {
      return NavigationMainDirections.actionGlobalNewMoment()
    }
  }
}
