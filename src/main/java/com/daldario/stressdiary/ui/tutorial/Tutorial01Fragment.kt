/*
 * Shows the first tutorial screen. It marks the tutorial as shown according to the current
 * scenario and fills a sample diary moment row from the tutorial view model's moment. It then
 * sends the Next button to a screen that depends on the scenario. Both view models are scoped to
 * the activity, so the scenario and moment come from whatever shares that activity. The observer
 * is attached while the view is being created, and the click handlers are set once the view
 * exists.
 */
package com.daldario.stressdiary.ui.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.google.android.material.textview.MaterialTextView
import com.daldario.stressdiary.Analytics
import com.daldario.stressdiary.Common
import com.daldario.stressdiary.R
import com.daldario.stressdiary.navigateSafe
import com.daldario.stressdiary.database.MomentWithEvent
import com.daldario.stressdiary.ui.diary.DiaryViewModel
import java.sql.Date
import java.text.SimpleDateFormat
import java.util.Locale

class Tutorial01Fragment : Fragment() {
    private val tutorialViewModel: TutorialViewModel by activityViewModels()
    private val diaryViewModel: DiaryViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // TEST_AND_MOMENT passes true for both flags and ONLY_MOMENT passes it only for the
        // second; any other scenario leaves the flags alone. This runs on every view creation,
        // including a return from the back stack.
        if (tutorialViewModel.scenario == TutorialScenario.TEST_AND_MOMENT) {
            diaryViewModel.setTutorialShown(true, true)
        } else if (tutorialViewModel.scenario == TutorialScenario.ONLY_MOMENT) {
            diaryViewModel.setTutorialShown(false, true)
        }
        // LiveData delivers only while the view lifecycle is at least started, which comes after
        // inflation, so requireView() here returns the layout inflated below.
        tutorialViewModel.moment.observe(viewLifecycleOwner) { momentWithEvent: MomentWithEvent ->
            val datetimeForUiLabel = Date(momentWithEvent.moment?.datetime?.time ?: 0)
            // 24-hour clock: a moment at 14:05 shows "14:05".
            val formatForUiLabel = SimpleDateFormat("HH:mm", Locale("ru", "RU"))
            requireView().findViewById<LinearLayout>(R.id.tutorial_moment)
                .findViewById<TextView>(R.id.diary_moment_time).text =
                formatForUiLabel.format(datetimeForUiLabel)
            requireView().findViewById<LinearLayout>(R.id.tutorial_moment)
                .findViewById<TextView>(R.id.diary_moment_event).text = momentWithEvent.eventname
            // With no moment the row shows "10%", and that value also selects the good background
            // below.
            val stressValueForUiDisplay = momentWithEvent.moment?.stressValue() ?: 10
            requireView().findViewById<LinearLayout>(R.id.tutorial_moment)
                .findViewById<MaterialTextView>(R.id.diary_moment_stress).text =
                "$stressValueForUiDisplay%"
            // Stress up to 50% is shown with the "good" background
            if (stressValueForUiDisplay <= 50) {
                requireView().findViewById<LinearLayout>(R.id.tutorial_moment)
                    .findViewById<MaterialTextView>(R.id.diary_moment_stress).background =
                    ContextCompat.getDrawable(requireContext(), R.drawable.ic_bglong_good)
            } else {
                // Any value above 50, for example 51%, gets the bad background.
                requireView().findViewById<LinearLayout>(R.id.tutorial_moment)
                    .findViewById<MaterialTextView>(R.id.diary_moment_stress).background =
                    ContextCompat.getDrawable(requireContext(), R.drawable.ic_bglong_bad)
            }
            // The smile and result icons are set only when a moment exists; otherwise the two
            // image views keep what the layout gave them.
            momentWithEvent.moment?.also {
                requireView().findViewById<LinearLayout>(R.id.tutorial_moment)
                    .findViewById<ImageView>(R.id.diary_moment_smile).also { iv ->
                        Common.setSmilePic(iv, it.smileInd)
                    }
                requireView().findViewById<LinearLayout>(R.id.tutorial_moment)
                    .findViewById<ImageView>(R.id.diary_moment_result).also { iv ->
                        Common.setResultPic(iv, it.situationInd)
                    }
            }
        }
        // The view returned here is what requireView() yields inside the observer and in the later
        // callbacks.
        return inflater.inflate(R.layout.fragment_tutorial01, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Skip pops this screen off the back stack instead of moving forward.
        requireView().findViewById<TextView>(R.id.tutorial01_skip).setOnClickListener {
            findNavController().navigateUp()
        }
        requireView().findViewById<TextView>(R.id.tutorial01_next).setOnClickListener {
            // ONLY_MOMENT goes on to tutorial 03; every other scenario, including TEST_AND_MOMENT,
            // goes to tutorial 07.
            if (tutorialViewModel.scenario == TutorialScenario.ONLY_MOMENT) {
                findNavController().navigateSafe(
                    Tutorial01FragmentDirections.actionTutorial01FragmentToTutorial03Fragment()
                )
            } else {
                findNavController().navigateSafe(
                    Tutorial01FragmentDirections.actionTutorial01FragmentToTutorial07Fragment())
            }
        }
        // Logged each time the view is created, so coming back to this screen logs the event
        // again.
        Analytics.logFirebaseEvent("tutorial")
    }

    override fun onResume() {
        super.onResume()
        // Every resume sets these five views visible again, whatever visibility they had before.
        requireView().findViewById<TextView>(R.id.textView4).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tutorial01_next).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tutorial01_skip).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.imageView4).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.imageView5).visibility = View.VISIBLE
    }

}
