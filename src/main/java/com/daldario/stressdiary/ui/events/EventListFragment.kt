/*
 * Shows every event with its count in a list and lets the user search it, add an event, or pick
 * one and go back. The fromMoment and fromFilter flags come from the arguments in onCreate.
 * fromFilter chooses which list the view model supplies, and fromMoment is passed on to the edit
 * screen. The three view models are scoped to the activity, so the search text and the
 * chosen-event flag outlive this fragment's view. The search field and searchString are kept in
 * step in both directions.
 */
package com.daldario.stressdiary.ui.events

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.daldario.stressdiary.R
import com.daldario.stressdiary.navigateSafe
import com.daldario.stressdiary.ui.moment.MomentViewModel
import kotlin.jvm.JvmStatic

/**
 * Must match the "fromMoment" key written by EventListFragmentDirections and read by
 * EventListFragmentArgs.
 */
private const val ARG_FROM_MOMENT = "fromMoment"

/**
 * Must match the "fromFilter" key read by EventListFragmentArgs; a missing key leaves the flag
 * false.
 */
private const val ARG_FROM_FILTER = "fromFilter"

/**
 * A fragment representing a list of Items.
 */
class EventListFragment : Fragment() {
    private var fromMoment = false
    private var fromFilter = false
    private val momentViewModel: MomentViewModel by activityViewModels()
    private val eventEditViewModel: EventEditViewModel by activityViewModels()
    private val eventListViewModel: EventListViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            fromMoment = it.getBoolean(ARG_FROM_MOMENT)
            fromFilter = it.getBoolean(ARG_FROM_FILTER)
        }
        // Without this call, onCreateOptionsMenu is never invoked and the add-event item does not
        // appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.eventlist_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.navmenu_addevent -> {
                // Prefills the new event's name with the current search text, or with an empty
                // name when no search has been set.
                eventEditViewModel.setEventName(eventListViewModel.searchString.value ?: "")
                findNavController().navigateSafe(EventListFragmentDirections.actionNavigationEventlistToNavigationEventedit(fromMoment))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_event_list, container, false)

        // Set the adapter
        with(view.findViewById<RecyclerView>(R.id.event_list_recview)) {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            val adapter = EventListRecyclerViewAdapter(momentViewModel)
            // Observing with viewLifecycleOwner detaches the observer when the view is destroyed,
            // so a recreated view does not stack observers.
            eventListViewModel.allEventsWithCount(fromFilter).observe(viewLifecycleOwner, Observer {
                adapter.values = it
                // Redraws the whole list, since the adapter receives a complete new list rather
                // than individual changes.
                adapter.notifyDataSetChanged()
            })
            this.adapter = adapter
        }
        return view
    }

    /**
     * Use the [EventListFragment.newInstance] factory method to
     * create an instance of this fragment.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) = EventListFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        eventListViewModel.searchString.observe(viewLifecycleOwner, {
            // setText fires afterTextChanged, which writes back to searchString and reaches this
            // observer again. The equality check ends that loop and leaves the cursor alone when
            // the text already matches.
            if (it != requireView().findViewById<TextInputEditText>(R.id.event_list_search_value).text.toString())
                requireView().findViewById<TextInputEditText>(R.id.event_list_search_value).setText(it)
        })
        requireView().findViewById<TextInputEditText>(R.id.event_list_search_value).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A null Editable becomes the text "null", because toString is called on a
                // nullable value.
                eventListViewModel.setSearchString(s.toString())
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // A true value means an event was picked. chooseEventDone is called before navigateUp, so
        // the flag is handled before this screen is left.
        momentViewModel.eventChosen.observe(viewLifecycleOwner, {
            if (it) {
                momentViewModel.chooseEventDone()
                findNavController().navigateUp()
            }
        })
    }
}
