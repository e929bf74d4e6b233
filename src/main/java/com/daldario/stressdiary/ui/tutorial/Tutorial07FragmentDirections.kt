/*
 * Builds the navigation actions available from the seventh tutorial screen, including the app-wide
 * new-moment action.
 */
package com.daldario.stressdiary.ui.tutorial

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.daldario.stressdiary.NavigationMainDirections
import com.daldario.stressdiary.R

class Tutorial07FragmentDirections private constructor() {
  companion object {
    fun actionTutorial07FragmentToTutorial02Fragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_tutorial07Fragment_to_tutorial02Fragment)

    fun actionGlobalNewMoment(): NavDirections =
        NavigationMainDirections.actionGlobalNewMoment()
  }
}
