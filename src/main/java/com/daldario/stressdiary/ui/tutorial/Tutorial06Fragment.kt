/*
 * Shows the sixth tutorial screen and wires its two text buttons: skip steps up one level in the
 * navigation graph, while next pops the back stack down to the diary screen.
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

class Tutorial06Fragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_tutorial06, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        requireView().findViewById<TextView>(R.id.tutorial06_skip).setOnClickListener {
            findNavController().navigateUp()
        }

        requireView().findViewById<TextView>(R.id.tutorial06_next).setOnClickListener {
            // With inclusive false the diary destination stays and becomes current; every
            // destination above it is removed.
            findNavController().popBackStack(R.id.navigation_diary, false)
        }

        super.onViewCreated(view, savedInstanceState)
    }


}
