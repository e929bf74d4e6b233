/*
 * Supplies a NavDirections for the global action to the new-moment destination.
 */
package com.daldario.stressdiary

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class NavigationMainDirections private constructor() {
    companion object {
        fun actionGlobalNewMoment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_global_new_moment)
    }
}
