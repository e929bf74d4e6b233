/*
 * Exposes the navigation actions leaving the about screen as companion factory functions, and the
 * private constructor keeps the class from being instantiated. Each function wraps an action id in
 * ActionOnlyNavDirections, which carries no arguments.
 */
package com.daldario.stressdiary.ui.about

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.daldario.stressdiary.NavigationMainDirections
import com.daldario.stressdiary.R

class AboutFragmentDirections private constructor() {
  companion object {
    fun actionNavigationAboutToNavigationMoment2(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_about_to_navigation_moment2)

    fun actionNavigationAboutToOnboard01Fragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_about_to_onboard01Fragment)

    /**
     * The global new-moment action is taken unchanged from NavigationMainDirections.
     */
    fun actionGlobalNewMoment(): NavDirections = NavigationMainDirections.actionGlobalNewMoment()
  }
}
