/*
 * Builds the navigation actions that lead from the first tutorial screen, each an argument-free
 * NavDirections wrapping a navigation action id, while the global new-moment action is delegated
 * to NavigationMainDirections.
 */
package com.daldario.stressdiary.ui.tutorial

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.daldario.stressdiary.NavigationMainDirections
import com.daldario.stressdiary.R

class Tutorial01FragmentDirections private constructor() {
    companion object {
        fun actionTutorial01FragmentToTutorial03Fragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_tutorial01Fragment_to_tutorial03Fragment)

        fun actionGlobalNewMoment(): NavDirections = NavigationMainDirections.actionGlobalNewMoment()

        fun actionTutorial01FragmentToTutorial07Fragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_tutorial01Fragment_to_tutorial07Fragment)
    }
}
