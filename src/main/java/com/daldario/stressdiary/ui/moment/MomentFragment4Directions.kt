/*
 * Wraps each navigation action leaving the moment4 destination as argument-free
 * ActionOnlyNavDirections, while the global new-moment action delegates to
 * NavigationMainDirections.
 */
package com.daldario.stressdiary.ui.moment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.daldario.stressdiary.NavigationMainDirections
import com.daldario.stressdiary.R

/**
 * The private constructor leaves the companion functions as the only entry points.
 */
class MomentFragment4Directions private constructor() {
    companion object {
        fun actionNavigationMoment4ToNavigationMoment5(): NavDirections =
            ActionOnlyNavDirections(R.id.action_navigation_moment4_to_navigation_moment5)

        fun actionNavigationMoment4ToNavigationMoment2(): NavDirections =
            ActionOnlyNavDirections(R.id.action_navigation_moment4_to_navigation_moment2)

        fun actionGlobalNewMoment(): NavDirections = NavigationMainDirections.actionGlobalNewMoment()
    }
}
