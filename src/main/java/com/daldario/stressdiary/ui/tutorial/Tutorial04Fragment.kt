/*
 * Final page of the tutorial path that runs through page 03. Its left button navigates up one
 * page. Its next button ends the tutorial by popping the back stack down to the diary destination
 * instead of pushing a new one.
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

class Tutorial04Fragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tutorial04, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // skip button - return to previous screen
        requireView().findViewById<TextView>(R.id.tutorial04_skip).setOnClickListener {
            findNavController().navigateUp()
        }

        // next button - finish the tutorial and return to the diary
        requireView().findViewById<TextView>(R.id.tutorial04_next).setOnClickListener {
            // With inclusive set to false, the diary destination stays and every page above it is
            // removed. If the diary is not on the back stack, nothing is popped.
            findNavController().popBackStack(R.id.navigation_diary, false)
        }
        super.onViewCreated(view, savedInstanceState)
    }
}
