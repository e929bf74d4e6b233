/*
 * Tutorial page that shows the user's test result as a colored badge, reached from page 02 in the
 * ONLY_TEST scenario. The result comes from the testResult LiveData of the activity-scoped
 * TutorialViewModel. Common turns it into a resistance type, which picks the frame drawable, and a
 * percent, which fills the label. The left button navigates up and next goes to page 06.
 */
package com.daldario.stressdiary.ui.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.daldario.stressdiary.Common
import com.daldario.stressdiary.R
import com.daldario.stressdiary.navigateSafe
import com.daldario.stressdiary.ui.test.ResistanceType

class Tutorial05Fragment : Fragment() {
    private val tutorialViewModel: TutorialViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_tutorial05, container, false)
        // Observing with viewLifecycleOwner drops the observer when the view is destroyed.
        // LiveData then redelivers the latest result to a recreated view, so the badge is redrawn
        // after returning to this page.
        tutorialViewModel.testResult.observe(viewLifecycleOwner, {
            val resistanceType = Common.resistanceTypeByLevel(it)
            val resistancePercent = Common.resistancePercentByLevel(it)
            // LOW maps to the bad frame and AVG to the normal one; every other type falls through
            // to the good frame.
            val bgResId = when (resistanceType) {
                ResistanceType.LOW -> R.drawable.ic_frame_solid_bad
                ResistanceType.AVG -> R.drawable.ic_frame_solid_normal
                else -> R.drawable.ic_frame_solid_good
            }
            root.findViewById<ConstraintLayout>(R.id.diary_day_test).background =
                ContextCompat.getDrawable(requireContext(), bgResId)
            // The percent is shown with a trailing sign, so a value of 42 appears as "42%".
            root.findViewById<TextView>(R.id.diary_day_test_value).text = "${resistancePercent}%"
        })
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // skip button - return to previous screen
        requireView().findViewById<TextView>(R.id.tutorial05_skip).setOnClickListener {
            findNavController().navigateUp()
        }

        // next button - go to the next tutorial page
        requireView().findViewById<TextView>(R.id.tutorial05_next).setOnClickListener {
            findNavController().navigateSafe(Tutorial05FragmentDirections.actionTutorial05FragmentToTutorial06Fragment())
        }
        super.onViewCreated(view, savedInstanceState)
    }
}
