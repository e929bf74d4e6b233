/*
 * Builds the navigation directions used to leave the gift screen. A private data class carries the
 * help-screen action's arguments, and the companion object is the only way to create it. The
 * global new-moment action is passed through from the main graph's directions.
 */
package com.daldario.stressdiary.ui.gift

import android.os.Bundle
import androidx.navigation.NavDirections
import com.daldario.stressdiary.NavigationMainDirections
import com.daldario.stressdiary.R

class GiftFragmentDirections private constructor() {
  private data class ActionNavigationGiftToNavigationHelp(
    public val helpId: String,
    public val helpTag: String?
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_navigation_gift_to_navigation_help

    public override fun getArguments(): Bundle
      {
        val result = Bundle()
        // The keys must match the argument names the help destination reads, and a null tag is
        // stored as a null string.
        result.putString("help_id", this.helpId)
        result.putString("help_tag", this.helpTag)
        return result
      }
  }

  public companion object {
    public fun actionNavigationGiftToNavigationHelp(helpId: String, helpTag: String?):
        NavDirections = ActionNavigationGiftToNavigationHelp(helpId, helpTag)

    /**
     * This does not build its own action. It returns the main graph's directions unchanged.
     */
    public fun actionGlobalNewMoment(): NavDirections = NavigationMainDirections.actionGlobalNewMoment()
  }
}
