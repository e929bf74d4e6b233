/*
 * Exposes the global new-moment action from this screen by delegating to NavigationMainDirections.
 */
package com.daldario.stressdiary.ui.events

import androidx.navigation.NavDirections
import com.daldario.stressdiary.NavigationMainDirections

class EventEditFragmentDirections private constructor() {
    companion object {
        fun actionGlobalNewMoment(): NavDirections = NavigationMainDirections.actionGlobalNewMoment()
    }
}
