/*
 * Provides NavDirections for the actions leaving the moment cause screen, plus the global new
 * moment action. Only the help action carries arguments: its private data class packs helpId and
 * helpTag into a Bundle under "help_id" and "help_tag". The diary and cause list actions carry
 * only an action id. The private constructor leaves the companion functions as the only entry
 * point.
 */
package com.daldario.stressdiary.ui.moment

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.daldario.stressdiary.NavigationMainDirections
import com.daldario.stressdiary.R

class MomentFragment5Directions private constructor() {
  private data class ActionNavigationMoment5ToNavigationHelp(
    val helpId: String,
    val helpTag: String?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_navigation_moment5_to_navigation_help

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("help_id", this.helpId)
      // putString accepts null, so a missing tag is stored as a null entry under "help_tag".
      result.putString("help_tag", this.helpTag)
      return result
    }
  }

  companion object {
    fun actionNavigationMoment5ToNavigationHelp(helpId: String, helpTag: String?): NavDirections =
        ActionNavigationMoment5ToNavigationHelp(helpId, helpTag)

    fun actionNavigationMoment5ToNavigationDiary(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_moment5_to_navigation_diary)

    fun actionNavigationMoment5ToCauseListFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_moment5_to_causeListFragment)

    /**
     * Delegates to NavigationMainDirections so the global action can be reached from this class
     * too.
     */
    fun actionGlobalNewMoment(): NavDirections = NavigationMainDirections.actionGlobalNewMoment()
  }
}
