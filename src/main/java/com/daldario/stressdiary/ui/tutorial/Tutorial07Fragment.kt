/*
 * Shows the seventh tutorial screen and wires its two text buttons: skip steps up one level in the
 * navigation graph, while next goes to the second tutorial screen through the
 * tutorial07-to-tutorial02 action.
 */
package com.daldario.stressdiary.ui.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.daldario.stressdiary.navigateSafe
import com.daldario.stressdiary.R

class Tutorial07Fragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_tutorial07, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        requireView().findViewById<TextView>(R.id.tutorial07_skip).setOnClickListener {
            // Steps up one level in the navigation graph, out of this screen.
            findNavController().navigateUp()
        }

        requireView().findViewById<TextView>(R.id.tutorial07_next).setOnClickListener {
            // The action id is resolved against the current destination in the graph, and the call
            // goes through the project's navigateSafe extension rather than navigate.
            findNavController().navigateSafe(Tutorial07FragmentDirections.actionTutorial07FragmentToTutorial02Fragment())
        }

        super.onViewCreated(view, savedInstanceState)
    }


}
