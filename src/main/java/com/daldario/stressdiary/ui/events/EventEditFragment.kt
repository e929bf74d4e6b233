/*
 * Lets the user name an event and save it, with the field and the activity-scoped
 * EventEditViewModel kept in sync both ways. Each text change is written to the view model. Its
 * eventName LiveData then drives the field text, the OK button's enabled state, the length error
 * and the hint. On OK the view model saves in the background. When the screen was opened from a
 * moment, navigation waits for the save callback, hands the saved event to MomentViewModel and
 * pops two screens; otherwise it navigates up at once.
 */
package com.daldario.stressdiary.ui.events

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.daldario.stressdiary.Common
import com.daldario.stressdiary.R
import com.daldario.stressdiary.ui.moment.MomentViewModel

private const val ARG_FROM_MOMENT = "fromMoment"

class EventEditFragment : Fragment() {
    /**
     * Scoped to the activity, so the typed name outlives this fragment's view and is shared with
     * other fragments of the activity that request the same type.
     */
    private val eventEditViewModel: EventEditViewModel by activityViewModels()
    private val momentViewModel: MomentViewModel by activityViewModels()
    /**
     * Stays false when the fragment has no arguments bundle.
     */
    private var fromMoment: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            fromMoment = it.getBoolean(ARG_FROM_MOMENT)
        }
        Common.watchForToastMessages(eventEditViewModel, requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_event_edit, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        eventEditViewModel.eventName.observe(
            viewLifecycleOwner,
            Observer { eventName ->
                if (requireView().findViewById<TextInputEditText>(R.id.event_name).text.toString() != eventName)
                    requireView().findViewById<TextInputEditText>(R.id.event_name)
                        .setText(eventName)
                // Enabled only for 1 to 25 characters: "" and a 26-character name both disable OK.
                requireView().findViewById<MaterialButton>(R.id.event_button_ok).isEnabled =
                    !(eventName == "" || eventName.length > 25)
                if (eventName.length > 25)
                    requireView().findViewById<TextInputLayout>(R.id.event_name_layout).error =
                        getString(R.string.text_is_too_long)
                else requireView().findViewById<TextInputLayout>(R.id.event_name_layout).error =
                    null

                // The floating hint is blanked while text is present and restored when the field
                // is emptied.
                if (eventName.isNotEmpty())
                    requireView().findViewById<TextInputLayout>(R.id.event_name_layout).hint =
                        ""
                else requireView().findViewById<TextInputLayout>(R.id.event_name_layout).hint =
                    getString(R.string.event_name)
            })


        requireView().findViewById<TextInputEditText>(R.id.event_name)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Every edit goes through the view model; the observer then sees equal text
                    // and leaves the field alone.
                    eventEditViewModel.setEventName(s.toString())
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })


        findNavController().let { navController ->
            requireView().findViewById<MaterialButton>(R.id.event_button_ok)
                .setOnClickListener {
                    if (fromMoment) {
                        // Navigation happens only inside the callback, after the repository has
                        // assigned the uid, so MomentViewModel receives the stored event.
                        eventEditViewModel.saveEvent() {
                            momentViewModel.chooseEvent(it)
                            // The event list below is popped before it sees eventChosen, so the
                            // flag is cleared here, or the list closes itself when opened next.
                            momentViewModel.chooseEventDone()
                            // The first navigateUp leaves this editor and the second leaves the
                            // event list beneath it, returning to the moment screen.
                            navController.navigateUp()
                            navController.navigateUp()
                        }
                    } else {
                        // The save runs in viewModelScope, which belongs to the activity, so it
                        // continues after this fragment navigates away without waiting.
                        eventEditViewModel.saveEvent() {
                        }
                        navController.navigateUp()
                    }
                }
        }

    }
}
