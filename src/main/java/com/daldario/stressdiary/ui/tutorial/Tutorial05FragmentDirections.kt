/*
 * Holds the single forward action of page 05, an argument-free move to page 06, together with the
 * global new-moment action delegated to NavigationMainDirections.
 */
package com.daldario.stressdiary.ui.tutorial

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.daldario.stressdiary.NavigationMainDirections
import com.daldario.stressdiary.R

class Tutorial05FragmentDirections private constructor() {
  companion object {
    fun actionTutorial05FragmentToTutorial06Fragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_tutorial05Fragment_to_tutorial06Fragment)

    fun actionGlobalNewMoment(): NavDirections = NavigationMainDirections.actionGlobalNewMoment()
  }
}
