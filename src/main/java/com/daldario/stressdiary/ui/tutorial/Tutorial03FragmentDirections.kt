/*
 * Supplies the one forward action of page 03, an argument-free move to page 04, and re-exposes the
 * global new-moment action from NavigationMainDirections for use from this page.
 */
package com.daldario.stressdiary.ui.tutorial

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.daldario.stressdiary.NavigationMainDirections
import com.daldario.stressdiary.R

class Tutorial03FragmentDirections private constructor() {
  companion object {
    fun actionTutorial03FragmentToTutorial04Fragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_tutorial03Fragment_to_tutorial04Fragment)

    fun actionGlobalNewMoment(): NavDirections = NavigationMainDirections.actionGlobalNewMoment()
  }
}
