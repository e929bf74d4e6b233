/*
 * Shows the event list and a toolbar add action. The list follows
 * MomentViewModel.allEventsWithCount for as long as the view lives. The add action clears the
 * shared EventEditViewModel name before it opens the event editor.
 */
package com.daldario.stressdiary.ui.events

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.daldario.stressdiary.R
import com.daldario.stressdiary.navigateSafe
import com.daldario.stressdiary.ui.moment.MomentViewModel

/**
 * Lists all events with their moment counts. Renaming and deleting happen in the rows of
 * EventListExtRecyclerViewAdapter through the activity-scoped MomentViewModel, whose messages
 * MainActivity shows.
 */
class EventListExtFragment : Fragment() {
    private val momentViewModel: MomentViewModel by activityViewModels()
    /**
     * Activity-scoped and so shared with the event editor: the name set here is what the editor
     * starts with.
     */
    private val eventEditViewModel: EventEditViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the fragment's onCreateOptionsMenu is never called, and the add item
        // never appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.eventlist_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.navmenu_addevent -> {
                // The activity-scoped name keeps the last typed text otherwise.
                eventEditViewModel.setEventName("")
                findNavController().navigateSafe(EventListExtFragmentDirections.actionNavigationEventlistExtToNavigationEventedit())
                // Returning true reports the item as handled, so the menu does not pass it on.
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
        // A new view and adapter are built each time the view is created. The observer is bound to
        // viewLifecycleOwner, so it goes away with the old view and does not pile up when the
        // fragment comes back from the back stack.
        val view = inflater.inflate(R.layout.fragment_event_list_ext, container, false)
        val adapter = EventListExtRecyclerViewAdapter(momentViewModel)
        // Each emission replaces the whole list.
        momentViewModel.allEventsWithCount.observe(viewLifecycleOwner, {
            adapter.values = it
            adapter.notifyDataSetChanged()
        })
        view.findViewById<RecyclerView>(R.id.event_list_ext).adapter = adapter
        return view
    }
}
