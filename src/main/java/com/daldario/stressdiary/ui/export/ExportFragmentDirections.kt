/*
 * Navigation directions for the export screen, whose only action hands off to the app-wide global
 * new-moment action.
 */
package com.daldario.stressdiary.ui.export

import androidx.navigation.NavDirections

import com.daldario.stressdiary.NavigationMainDirections

class ExportFragmentDirections private constructor() {
    companion object {

        fun actionGlobalNewMoment(): NavDirections = NavigationMainDirections.actionGlobalNewMoment()
    }
}
