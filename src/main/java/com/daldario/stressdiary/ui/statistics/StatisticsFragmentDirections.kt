/*
 * Builds NavDirections for the actions that leave the statistics destination. Only the moment-view
 * action carries an argument. The settings, diary and filter actions wrap a bare action id, and
 * the new-moment action delegates to a global action.
 */
package com.daldario.stressdiary.ui.statistics

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.daldario.stressdiary.NavigationMainDirections
import com.daldario.stressdiary.R

class StatisticsFragmentDirections private constructor() {
  /**
   * Being a data class, two instances with the same momentId compare equal. Being private, callers
   * see only NavDirections.
   */
  private data class ActionNavigationStatisticsToNavigationMomentView(
    val momentId: Long
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_navigation_statistics_to_navigation_moment_view

    override fun getArguments(): Bundle {
      val result = Bundle()
      // The key "moment_id" must match the argument name the moment view reads; the value is the
      // moment uid passed by the list observers.
      result.putLong("moment_id", this.momentId)
      return result
    }
  }

  companion object {
    fun actionNavigationStatisticsToNavigationMomentView(momentId: Long): NavDirections =
        ActionNavigationStatisticsToNavigationMomentView(momentId)

    fun actionNavigationStatisticsToNavigationSettings(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_statistics_to_navigation_settings)

    fun actionNavigationStatisticsToNavigationDiary(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_statistics_to_navigation_diary)

    fun actionNavigationStatisticsToNavigationFilter(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_statistics_to_navigation_filter)

    /**
     * The action id and arguments come from NavigationMainDirections, not from this destination.
     */
    fun actionGlobalNewMoment(): NavDirections = NavigationMainDirections.actionGlobalNewMoment()
  }
}
