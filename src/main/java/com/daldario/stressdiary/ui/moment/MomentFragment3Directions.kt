/*
 * Provides the navigation actions that leave the third moment screen: one to the event list
 * carrying two boolean arguments, two without arguments to the other moment screens, and the
 * app-wide new-moment action. Callers get NavDirections from the companion functions, and the
 * private constructor means the outer class is never instantiated.
 */
package com.daldario.stressdiary.ui.moment

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.daldario.stressdiary.NavigationMainDirections
import com.daldario.stressdiary.R

class MomentFragment3Directions private constructor() {
  /**
   * Being a data class, two instances with the same flags compare equal; the action ID is fixed.
   */
  private data class ActionNavigationMoment3ToNavigationEventlist(
    val fromMoment: Boolean = false,
    val fromFilter: Boolean = false
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_navigation_moment3_to_navigation_eventlist

    override fun getArguments(): Bundle {
        val result = Bundle()
        // Both flags are always written, false unless set, so the destination always finds both
        // keys.
        result.putBoolean("fromMoment", this.fromMoment)
        result.putBoolean("fromFilter", this.fromFilter)
        return result
      }
  }

  companion object {
    fun actionNavigationMoment3ToNavigationEventlist(fromMoment: Boolean = false,
        fromFilter: Boolean = false): NavDirections =
        ActionNavigationMoment3ToNavigationEventlist(fromMoment, fromFilter)

    fun actionNavigationMoment3ToNavigationMoment1(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_moment3_to_navigation_moment1)

    fun actionNavigationMoment3ToNavigationMoment2(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_moment3_to_navigation_moment2)

    /**
     * This delegates to the shared global action instead of defining its own.
     */
    fun actionGlobalNewMoment(): NavDirections = NavigationMainDirections.actionGlobalNewMoment()
  }
}
