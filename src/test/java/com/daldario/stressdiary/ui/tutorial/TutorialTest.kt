/*
 * Checks under Robolectric that adding a moment opens the tutorial with the TEST_AND_MOMENT
 * scenario, and that after it is skipped a further moment leaves the app on the diary.
 */
package com.daldario.stressdiary.ui.tutorial

import com.daldario.stressdiary.MainActivity
import com.daldario.stressdiary.R
import com.daldario.stressdiary.addMoments
import com.daldario.stressdiary.destination
import com.daldario.stressdiary.diaryRows
import com.daldario.stressdiary.startApp
import com.daldario.stressdiary.tap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TutorialTest {
    @Test
    fun theFirstMomentWithoutATestStartsTheTutorialOnce() {
        val activity = startApp()
        // Advancing the main looper two seconds runs the work due by then, so navigation settles
        // before each destination check.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(R.id.navigation_diary, activity.destination())

        activity.addMoments(MainActivity.startOfDay(), 9 to 4)
        activity.diaryRows(3)
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(R.id.tutorial01Fragment, activity.destination())
        assertEquals(TutorialScenario.TEST_AND_MOMENT, activity.tutorialViewModel.scenario)
        activity.tap(R.id.tutorial01_skip)

        // This second moment checks the "once": after skipping, the app must stay on the diary
        // instead of reopening tutorial01Fragment.
        activity.addMoments(MainActivity.startOfDay(), 10 to 4)
        activity.diaryRows(4)
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(R.id.navigation_diary, activity.destination())
    }
}
