/*
 * Builds argument-free navigation directions for leaving the first moment step: each function
 * wraps one action id in an ActionOnlyNavDirections.
 */
package com.daldario.stressdiary.ui.moment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.daldario.stressdiary.NavigationMainDirections
import com.daldario.stressdiary.R

public class MomentFragment1Directions private constructor() {
  public companion object {
    public fun actionNavigationMoment1ToNavigationMoment4(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_moment1_to_navigation_moment4)

    public fun actionNavigationMoment1ToNavigationMoment2(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_moment1_to_navigation_moment2)

    public fun actionNavigationMoment1ToNavigationDiary(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_moment1_to_navigation_diary)

    /**
     * Delegates to the graph-wide NavigationMainDirections, so this screen offers the same global
     * action.
     */
    public fun actionGlobalNewMoment(): NavDirections =
        NavigationMainDirections.actionGlobalNewMoment()
  }
}
