/*
 * Second tutorial page, whose buttons and side effects depend on the scenario held in the
 * activity-scoped TutorialViewModel. In the ONLY_TEST scenario it calls setTutorialShown on the
 * shared DiaryViewModel while building its view, labels the left button as skip, and sends next to
 * page 05. In any other scenario the left button reads back and next leads to page 03. In both
 * cases the left button navigates up.
 */
package com.daldario.stressdiary.ui.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.daldario.stressdiary.R
import com.daldario.stressdiary.navigateSafe
import com.daldario.stressdiary.ui.diary.DiaryViewModel

class Tutorial02Fragment : Fragment() {
    /**
     * Both view models come from activityViewModels, so they are the instances held by the host
     * activity and are shared with the other fragments of that activity rather than created per
     * page.
     */
    private val tutorialViewModel: TutorialViewModel by activityViewModels()
    private val diaryViewModel: DiaryViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This runs on every view inflation, so coming back to this page through the back stack
        // repeats the call.
        if(tutorialViewModel.scenario == TutorialScenario.ONLY_TEST){
            diaryViewModel.setTutorialShown(true, false)
        }
        return inflater.inflate(R.layout.fragment_tutorial02, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if(tutorialViewModel.scenario == TutorialScenario.ONLY_TEST){
            requireView().findViewById<TextView>(R.id.tutorial02_skip).text = getString(R.string.button_skip)
        }else{
            requireView().findViewById<TextView>(R.id.tutorial02_skip).text = getString(R.string.button_back)
        }

        // skip button - return to previous screen
        requireView().findViewById<TextView>(R.id.tutorial02_skip).setOnClickListener {
            if(tutorialViewModel.scenario == TutorialScenario.ONLY_TEST){
                findNavController().navigateUp()
            }else{
                findNavController().navigateUp()
            }
        }

        // next button - go to the next tutorial page
        requireView().findViewById<TextView>(R.id.tutorial02_next).setOnClickListener {
            if(tutorialViewModel.scenario == TutorialScenario.ONLY_TEST){
                findNavController().navigateSafe(Tutorial02FragmentDirections.actionTutorial02FragmentToTutorial05Fragment())
            }else{
                findNavController().navigateSafe(Tutorial02FragmentDirections.actionTutorial02FragmentToTutorial03Fragment())
            }
        }
        super.onViewCreated(view, savedInstanceState)
    }
}
