/*
 * Builds the NavDirections that lead away from the second moment screen: an action to the next
 * screen without arguments, a help action that carries its arguments in a Bundle, and the global
 * new-moment action taken from NavigationMainDirections. The private constructor makes the
 * companion functions the only way to use this class.
 */
package com.daldario.stressdiary.ui.moment

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.daldario.stressdiary.NavigationMainDirections
import com.daldario.stressdiary.R

class MomentFragment2Directions private constructor() {
  private data class ActionNavigationMoment2ToNavigationHelp(
    val helpId: String,
    val helpTag: String?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_navigation_moment2_to_navigation_help

    /**
     * The keys "help_id" and "help_tag" must match the argument names that the help destination
     * reads, and a null tag is put into the Bundle as null.
     */
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("help_id", this.helpId)
      result.putString("help_tag", this.helpTag)
      return result
    }
  }

  companion object {
    public fun actionNavigationMoment2ToNavigationMoment3(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_moment2_to_navigation_moment3)

    public fun actionNavigationMoment2ToNavigationHelp(helpId: String, helpTag: String?): NavDirections =
        ActionNavigationMoment2ToNavigationHelp(helpId, helpTag)

    public fun actionGlobalNewMoment(): NavDirections =
        NavigationMainDirections.actionGlobalNewMoment()
  }
}
