/*
 * Offers no page-specific action, only the global new-moment action reused from
 * NavigationMainDirections.
 */
package com.daldario.stressdiary.ui.tutorial

import androidx.navigation.NavDirections
import com.daldario.stressdiary.NavigationMainDirections

class Tutorial04FragmentDirections private constructor() {
  companion object {
    fun actionGlobalNewMoment(): NavDirections = NavigationMainDirections.actionGlobalNewMoment()
  }
}
