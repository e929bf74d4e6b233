/*
 * Builds the navigation targets reachable from the test-result screen as NavDirections objects,
 * each pairing an action id with a Bundle of its arguments. The outer class cannot be
 * instantiated, so callers obtain directions only through the companion factories. The factories
 * return the general NavDirections type, keeping the data classes private. The global new-moment
 * action is delegated to NavigationMainDirections.
 */
package com.daldario.stressdiary.ui.test

import android.os.Bundle
import androidx.navigation.NavDirections
import com.daldario.stressdiary.NavigationMainDirections
import com.daldario.stressdiary.R

class TestResultFragmentDirections private constructor() {
    private data class ActionNavigationTestresultToNavigationHelp(
        val helpId: String,
        val helpTag: String?
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_navigation_testresult_to_navigation_help

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("help_id", helpId)
            // A null helpTag is still put under "help_tag", so the key is always present in the
            // Bundle.
            result.putString("help_tag", helpTag)
            return result
        }
    }

    private data class ActionNavigationTestresultToNavigationDialogResistance(
        val value: Int
    ) : NavDirections {
        override fun getActionId(): Int =
            R.id.action_navigation_testresult_to_navigation_dialog_resistance

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putInt("value", value)
            return result
        }
    }

    companion object {
        fun actionNavigationTestresultToNavigationHelp(helpId: String, helpTag: String?):
                NavDirections = ActionNavigationTestresultToNavigationHelp(helpId, helpTag)

        fun actionNavigationTestresultToNavigationDialogResistance(value: Int):
                NavDirections = ActionNavigationTestresultToNavigationDialogResistance(value)

        /**
         * The global action is re-exposed here so callers can reach it from this screen's
         * directions object.
         */
        fun actionGlobalNewMoment(): NavDirections = NavigationMainDirections.actionGlobalNewMoment()
    }
}
