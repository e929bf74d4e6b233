/*
 * Two buttons. Start resets the shared TestViewModel, logs the screen and navigates to the first
 * question. The help link opens the help screen with the string argument "increase".
 */
package com.daldario.stressdiary.ui.test

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.google.android.material.button.MaterialButton
import com.daldario.stressdiary.Analytics
import com.daldario.stressdiary.R
import com.daldario.stressdiary.navigateSafe

/**
 * Start screen of the test. Start begins a new answer set and question order, then opens
 * question 0.
 */
class TestFragment : Fragment() {
    /**
     * Activity-scoped, so the sequence set here is still there on the question screens after
     * navigation.
     */
    private val testViewModel: TestViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_test, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<MaterialButton>(R.id.test_start).setOnClickListener {
            // initSequence runs before navigating, so the new sequence exists by the time question
            // 0 opens.
            testViewModel.initSequence()
            Analytics.logScreenTestStart()
            findNavController().navigateSafe(TestFragmentDirections.actionNavigationTestToNavigationQuestion(0L))
        }

        requireView().findViewById<TextView>(R.id.test_help_link).setOnClickListener {
            findNavController().navigateSafe(TestFragmentDirections.actionNavigationTestToNavigationHelp("increase"))
        }
    }
}
