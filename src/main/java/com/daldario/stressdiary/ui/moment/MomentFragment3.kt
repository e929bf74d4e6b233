/*
 * Runs the third step of the moment flow: it links a free-text field and a chosen event to
 * MomentViewModel, which is scoped to the activity and so shared with the other screens. Observers
 * copy the view-model values into the views, and a text watcher copies each edit back, so the
 * field and eventText stay in step both ways. Tapping the event label clears the event-list search
 * and opens the event list. The continue button works only once an event is chosen; it logs the
 * text and goes to the first moment screen.
 */
package com.daldario.stressdiary.ui.moment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textview.MaterialTextView
import com.daldario.stressdiary.Analytics
import com.daldario.stressdiary.R
import com.daldario.stressdiary.database.Event
import com.daldario.stressdiary.navigateSafe
import com.daldario.stressdiary.ui.events.EventListViewModel

class MomentFragment3 : Fragment() {

    /**
     * Because both models belong to the host activity, an event picked on the event-list screen
     * reaches this fragment through the same MomentViewModel instance.
     */
    private val momentViewModel: MomentViewModel by activityViewModels()
    private val eventListViewModel: EventListViewModel by activityViewModels()

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_moment3, container, false)
    }

    companion object {
        /**
         * Both parameters are ignored; a plain instance is returned.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                MomentFragment3()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val eventTextObserver = Observer<String> {
            // Without this equality check, setText would fire afterTextChanged, which writes
            // eventText and calls this observer again; it also keeps the cursor from resetting
            // while the user types.
            if(requireView().findViewById<TextInputEditText>(R.id.moment_event_text).text.toString()!=it) {
                requireView().findViewById<TextInputEditText>(R.id.moment_event_text).setText(it)
            }
        }

        // Register the observer defined above
        momentViewModel.eventText.observe(viewLifecycleOwner, eventTextObserver)

        val eventObserver = Observer<Event?> {
            // A null event shows the choose_event prompt in grey, and a named event shows its name
            // in the primary colour; an event with an empty name gives an empty grey label.
            requireView().findViewById<MaterialTextView>(R.id.moment_event).text = it?.name ?: getString(R.string.choose_event)
            requireView().findViewById<MaterialTextView>(R.id.moment_event).setTextColor(resources.getColor(if((it?.name ?: "") != "") R.color.colorPrimaryDark1 else R.color.colorGreyMedium1))
            requireView().findViewById<MaterialButton>(R.id.moment_button_3).isEnabled = it != null
            // INVISIBLE rather than GONE keeps the group's space, so the layout does not shift
            // when an event is chosen.
            requireView().findViewById<LinearLayout>(R.id.moment_event_ext_group).visibility = if(it == null) View.INVISIBLE else View.VISIBLE
        }

        // Register the observer defined above
        momentViewModel.event.observe(viewLifecycleOwner, eventObserver)

        requireView().findViewById<TextInputEditText>(R.id.moment_event_text).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Every edit is stored in the activity-scoped model, so the text is restored by
                // the observer when the view is rebuilt after returning from the event list.
                momentViewModel.setEventText(s.toString())
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // ignore
            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int,
                                       count: Int) {
                // ignore
            }
        })

        requireView().findViewById<MaterialButton>(R.id.moment_button_3).setOnClickListener {
            // "NO CHOICE" is logged only when eventText has never been set.
            val eventString = momentViewModel.eventText.value ?: "NO CHOICE"
            Analytics.logScreenMoment2(eventString)
            findNavController().navigateSafe(R.id.navigation_moment1)
        }

        // open the list of events ui
        requireView().findViewById<MaterialTextView>(R.id.moment_event).setOnClickListener {
            // Clearing the search first makes the list open unfiltered.
            eventListViewModel.setSearchString("")
            // fromMoment is true and fromFilter keeps its false default.
            findNavController().navigateSafe(MomentFragment3Directions.actionNavigationMoment3ToNavigationEventlist(true))
        }
    }
}
