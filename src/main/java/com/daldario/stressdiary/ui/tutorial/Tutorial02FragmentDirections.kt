/*
 * Builds the NavDirections this tutorial page navigates with. It offers two plain actions that
 * carry only an action id and no arguments, one to page 03 and one to page 05, plus the global
 * new-moment action taken from NavigationMainDirections.
 */
package com.daldario.stressdiary.ui.tutorial

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.daldario.stressdiary.NavigationMainDirections
import com.daldario.stressdiary.R

class Tutorial02FragmentDirections private constructor() {
  companion object {
    fun actionTutorial02FragmentToTutorial03Fragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_tutorial02Fragment_to_tutorial03Fragment)

    fun actionTutorial02FragmentToTutorial05Fragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_tutorial02Fragment_to_tutorial05Fragment)

    fun actionGlobalNewMoment(): NavDirections = NavigationMainDirections.actionGlobalNewMoment()
  }
}
