/*
 * Third tutorial page, reached from page 02 outside the ONLY_TEST scenario. It keeps no state and
 * inflates a fixed layout. Its left button navigates up to the previous page, and its next button
 * moves on to page 04.
 */
package com.daldario.stressdiary.ui.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.daldario.stressdiary.R
import com.daldario.stressdiary.navigateSafe

class Tutorial03Fragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tutorial03, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // skip button - return to previous screen
        requireView().findViewById<TextView>(R.id.tutorial03_skip).setOnClickListener {
            // This pops this page and shows whichever destination sits beneath it on the back
            // stack.
            findNavController().navigateUp()
        }

        // next button - go to the next tutorial page
        requireView().findViewById<TextView>(R.id.tutorial03_next).setOnClickListener {
            findNavController().navigateSafe(Tutorial03FragmentDirections.actionTutorial03FragmentToTutorial04Fragment())
        }
        super.onViewCreated(view, savedInstanceState)
    }
}
