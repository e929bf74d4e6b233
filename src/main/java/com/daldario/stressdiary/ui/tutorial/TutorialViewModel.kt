/*
 * Supplies the tutorial screens with the newest saved moment and test result as LiveData. It also
 * holds plain fields that pass a chosen moment and the tutorial scenario between fragments sharing
 * this activity-scoped model.
 */
package com.daldario.stressdiary.ui.tutorial

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import com.daldario.stressdiary.database.Moment
import com.daldario.stressdiary.database.MomentWithEvent
import com.daldario.stressdiary.database.Repository
import kotlinx.coroutines.flow.mapLatest

class TutorialViewModel(val app: Application) : AndroidViewModel(app) {

    /**
     * Lazy, so the database flow is only built on first access; last() throws if the list is
     * empty.
     */
    val moment by lazy {
         Repository.getAllMoments(app).mapLatest {
            it.last()
        }.asLiveData()
    }

    val testResult by lazy {
        Repository.getAllTestAnswers(app).mapLatest {
            it.last().stressResistance
        }.asLiveData()
    }

    var _momentForDragon: Moment? = null

    var scenario: TutorialScenario = TutorialScenario.TEST_AND_MOMENT

    fun setMomentForDragon(mom: Moment) {
        _momentForDragon = mom
    }

}
