/*
 * Supplies NavDirections factories for the settings screen's outgoing actions. Each factory wraps
 * one action id in ActionOnlyNavDirections, which carries no arguments, and the global new-moment
 * action is delegated to the main graph's directions. The private constructor leaves the companion
 * functions as the only way in.
 */
package com.daldario.stressdiary.ui.settings

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.daldario.stressdiary.NavigationMainDirections
import com.daldario.stressdiary.R

class SettingsFragmentDirections private constructor() {
  companion object {
    /**
     * This is an action id, not a destination id, so navigating with it applies whatever
     * transitions and back-stack popping the graph defines on that action.
     */
    fun actionNavigationSettingsToNavigationEventlistExt(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_settings_to_navigation_eventlist_ext)

    fun actionNavigationSettingsToNavigationHelpContents(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_settings_to_navigation_help_contents)

    fun actionNavigationSettingsToNavigationStatistics(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_settings_to_navigation_statistics)

    fun actionNavigationSettingsToNavigationDiary(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_settings_to_navigation_diary)

    fun actionNavigationSettingsToNavigationGift(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_settings_to_navigation_gift)

    fun actionNavigationSettingsToNavigationAbout(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_settings_to_navigation_about)

    fun actionNavigationSettingsToNavigationExport(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_settings_to_navigation_export)

    fun actionNavigationSettingsToNavifationEditsettings(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_settings_to_navifation_editsettings)

    fun actionNavigationSettingsToNavigationTest(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_settings_to_navigation_test)

    /**
     * Delegates instead of building its own directions, so this and EditSettingsFragmentDirections
     * return the same main-graph global action.
     */
    fun actionGlobalNewMoment(): NavDirections = NavigationMainDirections.actionGlobalNewMoment()
  }
}
