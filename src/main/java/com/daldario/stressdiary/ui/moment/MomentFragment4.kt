/*
 * Runs one screen of the moment entry, where the user picks a situation with one of three thumb
 * buttons and may also type a free-text description. All state lives in the activity-scoped
 * MomentViewModel. LiveData observers push situationInd and situationText into the views, while
 * clicks and text edits write back through the view model's setters. The next button stays
 * disabled until an index of zero or more is set; pressing it logs the text and moves on to
 * navigation_moment5.
 */
package com.daldario.stressdiary.ui.moment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textview.MaterialTextView
import com.daldario.stressdiary.Analytics
import com.daldario.stressdiary.R
import com.daldario.stressdiary.navigateSafe
import java.util.Locale

/**
 * A simple [Fragment] subclass.
 * Use the [MomentFragment4.newInstance] factory method to
 * create an instance of this fragment.
 */
class MomentFragment4 : Fragment() {
    /**
     * Scoped to the activity rather than this fragment, so the chosen index and text outlive this
     * fragment's view.
     */
    private val momentViewModel : MomentViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_moment4, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A negative index clears all three buttons, blanks the description and disables the next
        // button; for example, 1 selects only the question button and enables next.
        momentViewModel.situationInd.observe(viewLifecycleOwner) { ind ->
            requireView().findViewById<ImageButton>(R.id.moment_thump_down).isSelected = ind == 0
            requireView().findViewById<ImageButton>(R.id.moment_thump_question).isSelected = ind == 1
            requireView().findViewById<ImageButton>(R.id.moment_thump_up).isSelected = ind == 2

            // Shows the matching entry of situation_texts, lowercased in the default locale, so
            // index 2 shows the third string; ind!! throws if the LiveData holds null.
            requireView().findViewById<MaterialTextView>(R.id.moment_situation_desc)
                .text = if (ind!! >= 0) resources.getStringArray(R.array.situation_texts)[ind].lowercase(
                Locale.getDefault()) else ""
            requireView().findViewById<MaterialButton>(R.id.moment_button_4).isEnabled = ind >= 0
        }

        momentViewModel.situationText.observe(viewLifecycleOwner) {
            // setText would fire the watcher below, which writes back to the view model, so the
            // check skips that round trip when the field already matches.
            if (requireView().findViewById<TextInputEditText>(R.id.moment_situation_text).text.toString() != it)
                requireView().findViewById<TextInputEditText>(R.id.moment_situation_text).setText(it)
        }
        requireView().findViewById<TextInputEditText>(R.id.moment_situation_text).addTextChangedListener(object:TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // A null Editable becomes the string "null" through the template.
            override fun afterTextChanged(s: Editable?) { momentViewModel.setSituationText("$s") }
        })

        requireView().findViewById<ImageButton>(R.id.moment_thump_down).setOnClickListener {
            momentViewModel.setSituationInd(0)
        }
        requireView().findViewById<ImageButton>(R.id.moment_thump_question).setOnClickListener {
            momentViewModel.setSituationInd(1)
        }
        requireView().findViewById<ImageButton>(R.id.moment_thump_up).setOnClickListener {
            momentViewModel.setSituationInd(2)
        }
        requireView().findViewById<MaterialButton>(R.id.moment_button_4).setOnClickListener {
            // "NO CHOICE" is logged only when situationText has no value; an empty string is
            // logged as it is.
            Analytics.logScreenMoment4(momentViewModel.situationText.value ?: "NO CHOICE")
            findNavController().navigateSafe(R.id.navigation_moment5)
        }

    }

    companion object {
        /**
         * Factory method for this fragment; the parameters are not used.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment MomentFragment4.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            MomentFragment4()
    }
}
