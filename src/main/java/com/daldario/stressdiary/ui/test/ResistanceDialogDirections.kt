/*
 * Exposes the global new-moment action from the dialog by delegating to NavigationMainDirections,
 * and cannot be instantiated.
 */
package com.daldario.stressdiary.ui.test

import androidx.navigation.NavDirections
import com.daldario.stressdiary.NavigationMainDirections

class ResistanceDialogDirections private constructor() {
    companion object {
        fun actionGlobalNewMoment(): NavDirections =
                NavigationMainDirections.actionGlobalNewMoment()
    }
}
