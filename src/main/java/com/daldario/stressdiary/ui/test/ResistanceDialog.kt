/*
 * Shows a dialog reporting a percentage change read from the "value" argument. onCreate stores
 * that number, onCreateView picks the high-alert or low-alert picture, text and colour from its
 * sign, and onResume stretches the window. The single button closes the dialog by popping the
 * navigation back stack.
 */
package com.daldario.stressdiary.ui.test

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.findNavController
import com.google.android.material.button.MaterialButton
import com.daldario.stressdiary.R

private const val ARG_VALUE = "value"

class ResistanceDialog : DialogFragment() {
    /**
     * Stays 0 when the fragment has no arguments, which leads to the low-alert branch.
     */
    private var increaseValue: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        arguments?.let {
            // Bundle.getInt returns 0 for a missing key, so an absent value also ends up in the
            // low-alert branch.
            increaseValue = it.getInt("value")
        }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.dialog_resistance, container, false)
        dialog?.setTitle("")
        view.findViewById<MaterialButton>(R.id.dialog_resistance_button).setOnClickListener {
            findNavController().popBackStack()
        }
        // Only a strictly positive value gets the high alert. Zero and negative values get the low
        // alert, which drops the sign for display, so -15 is shown as "15%".
        if (increaseValue > 0) {
            view.findViewById<ImageView>(R.id.dialog_resistance_pic).setImageResource(R.drawable.resistance_high_alert)
            view.findViewById<TextView>(R.id.dialog_resistance_text1).text = getString(R.string.resistance_high_alert_text1)
            view.findViewById<TextView>(R.id.dialog_resistance_value).text = "${increaseValue}%"
            view.findViewById<TextView>(R.id.dialog_resistance_value).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark1))
        } else {
            view.findViewById<ImageView>(R.id.dialog_resistance_pic).setImageResource(R.drawable.resistance_low_alert)
            view.findViewById<TextView>(R.id.dialog_resistance_text1).text = getString(R.string.resistance_low_alert_text1)
            view.findViewById<TextView>(R.id.dialog_resistance_value).text = "${-increaseValue}%"
            view.findViewById<TextView>(R.id.dialog_resistance_value).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorSecondary))
        }
        return view
    }

    override fun onResume() {
        // The dialog fills the screen width, and its height follows the content.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // A transparent background hides the default dialog frame, and the 50-pixel inset on every
        // side keeps the content away from the screen edges.
        dialog?.window?.setBackgroundDrawable(
            InsetDrawable(
                ColorDrawable(Color.TRANSPARENT), 50
            )
        )
        super.onResume()
    }

}
