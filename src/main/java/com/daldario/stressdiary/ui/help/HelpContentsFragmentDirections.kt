/*
 * Defines the navigation directions available from the help contents screen. The help action
 * carries an id and an optional tag as bundle arguments. The settings action has no arguments, and
 * the new-moment action comes from the main graph. All of them are created through the companion
 * object.
 */
package com.daldario.stressdiary.ui.help

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.daldario.stressdiary.NavigationMainDirections
import com.daldario.stressdiary.R

class HelpContentsFragmentDirections private constructor() {
  /**
   * As a data class, two instances with the same id and tag compare equal.
   */
  private data class ActionNavigationHelpContentsToNavigationHelp(
    public val helpId: String,
    public val helpTag: String?
  ) : NavDirections {
    public override fun getActionId(): Int =
        R.id.action_navigation_help_contents_to_navigation_help

    public override fun getArguments(): Bundle
      {
        val result = Bundle()
        // These keys must match the argument names declared for the help destination.
        result.putString("help_id", this.helpId)
        result.putString("help_tag", this.helpTag)
        return result
      }
  }

  public companion object {
    public fun actionNavigationHelpContentsToNavigationHelp(helpId: String, helpTag: String?):
        NavDirections = ActionNavigationHelpContentsToNavigationHelp(helpId, helpTag)

    /**
     * This action carries only an id, so its arguments are empty.
     */
    public fun actionNavigationHelpContentsToNavigationSettings(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_help_contents_to_navigation_settings)

    public fun actionGlobalNewMoment(): NavDirections =
        NavigationMainDirections.actionGlobalNewMoment()
  }
}
