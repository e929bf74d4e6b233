/*
 * Edits one diary moment by binding each field of an activity-scoped MomentViewModel to this
 * fragment's views in both directions. onCreate takes the moment id from the arguments;
 * onViewCreated loads the stored moment into the view model when that model holds another id, then
 * wires the LiveData observers and listeners. Observers copy view-model values into the views,
 * while text watchers and arrow clicks write user edits back through the view model's setters. The
 * event and cause labels navigate to list screens that share the same activity-scoped view models,
 * and the save menu item calls saveMoment(false) before navigating up. onPause hides the soft
 * keyboard.
 */
package com.daldario.stressdiary.ui.moment

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textview.MaterialTextView
import com.daldario.stressdiary.Common
import com.daldario.stressdiary.R
import com.daldario.stressdiary.database.Event
import com.daldario.stressdiary.navigateSafe
import com.daldario.stressdiary.ui.diary.DiaryViewModel
import com.daldario.stressdiary.ui.events.EventListViewModel

private const val ARG_MOMENT_ID = "moment_id"

/**
 * Keeps no moment data of its own beyond momentId; every edited value lives in momentViewModel, so
 * the values outlive this fragment's view.
 */
class FragmentMomentEdit : Fragment() {
    private val diaryViewModel: DiaryViewModel by activityViewModels()
    /**
     * Internal rather than private; the time and date picker helpers in Common receive this same
     * instance.
     */
    internal val momentViewModel: MomentViewModel by activityViewModels()
    private val eventListViewModel: EventListViewModel by activityViewModels()
    /**
     * Stays null when the fragment has no arguments, and then onViewCreated skips loading and
     * shows whatever the view model already holds.
     */
    private var momentId: Long? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the framework would not invoke onCreateOptionsMenu, so the save item
        // would never appear.
        setHasOptionsMenu(true)
        arguments?.let {
            // Bundle.getLong returns 0 when the key is absent, so whenever arguments exist
            // momentId is non-null even without a "moment_id" entry.
            momentId = it.getLong("moment_id")
            // A new editor starts from the stored moment, not from what a closed editor left
            // unsaved: forgetting the held id makes onViewCreated clear and reload. Only this
            // editor's own trips to the event or cause list keep its edits.
            if (savedInstanceState == null) momentViewModel.momentId = null
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.momentedit_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Returns true to mark the save item as handled; every other item falls through to the default
     * handling.
     */
    override fun onOptionsItemSelected(item: MenuItem) =
            when(item.itemId) {
                R.id.navmenu_save_moment -> {
                    // The save runs before navigateUp, so it is requested while this fragment and
                    // its view model values are still current.
                    momentViewModel.saveMoment(false)
                    findNavController().navigateUp()
                    true
                }
                else -> super.onOptionsItemSelected(item)
            }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_moment_edit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reset and reload only when the shared view model holds a different moment
        momentId?.let { id ->
            if (momentViewModel.momentId != id) {
                // Clears before the query result arrives, so fields from a previously edited
                // moment are not shown under this moment's id while it loads.
                momentViewModel.clearAll()
            }
            // The query's LiveData can emit more than once; the guard inside loads only while the
            // view model's id still differs from this fragment's id.
            diaryViewModel.momentById(id).observe(
                    viewLifecycleOwner,
                    { moment ->
                        if (momentViewModel.momentId != id) {
                            momentViewModel.loadMoment(moment)
                        }
                    }
            )
        }

        momentViewModel.timestamp.observe(
                viewLifecycleOwner,
                object: Observer<Long?> {
                    override fun onChanged(timestamp: Long?) {
                        // Date and time are formatted from the same epoch value, so a picker
                        // change to either part refreshes both labels.
                        val date = Common.formatDate(timestamp!!)
                        val time = Common.formatTime(timestamp)
                        requireView().findViewById<MaterialTextView>(R.id.momentedit_date)
                                .text = date
                        requireView().findViewById<MaterialTextView>(R.id.momentedit_time)
                                .text = time
                    }
                }
        )

        val smileText = momentViewModel.smileText
        smileText.observe(
                viewLifecycleOwner,
                object: Observer<String?> {
                    override fun onChanged(text: String?) {
                        val editText = requireView().findViewById<TextInputEditText>(R.id.momentedit_smile_text)
                        // setText fires the TextWatcher below, which writes back to smileText and
                        // re-triggers this observer; comparing first breaks that loop and avoids
                        // replacing the text while the user is typing.
                        if (editText.text.toString() != text) {
                            requireView().findViewById<TextInputEditText>(R.id.momentedit_smile_text)
                                    .setText(text)
                        }
                    }
                }
        )
        requireView().findViewById<TextInputEditText>(R.id.momentedit_smile_text)
                .addTextChangedListener(object: TextWatcher {
                    override fun afterTextChanged(text: Editable?) {
                        // Runs after every keystroke and also after the observer's own setText; in
                        // the second case the written text already equals the LiveData value.
                        momentViewModel.setSmileText(text.toString())
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                })
        val causeText = momentViewModel.causeText
        causeText.observe(
                viewLifecycleOwner,
                object: Observer<String?> {
                    override fun onChanged(text: String?) {
                        // Same loop guard as for the smile text: only a value that differs from
                        // the field is written in.
                        val edittext = requireView().findViewById<TextInputEditText>(R.id.momentedit_cause_text)
                        if (edittext.text.toString() != text) {
                            requireView().findViewById<TextInputEditText>(R.id.momentedit_cause_text)
                                    .setText(text)
                        }
                    }
                }
        )
        requireView().findViewById<TextInputEditText>(R.id.momentedit_cause_text)
                .addTextChangedListener(object: TextWatcher {
                    override fun afterTextChanged(text: Editable?) {
                        // Pushes each edit of the cause text back to the view model, which keeps
                        // it when this view is destroyed for the cause list.
                        momentViewModel.setCauseText(text.toString())
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                })
        val eventText = momentViewModel.eventText
        eventText.observe(
                viewLifecycleOwner,
                object: Observer<String?> {
                    override fun onChanged(text: String?) {
                        val editText = requireView().findViewById<TextInputEditText>(R.id.momentedit_event_text)
                        // Same loop guard as the other text fields.
                        if (editText.text.toString() != text) {
                            requireView().findViewById<TextInputEditText>(R.id.momentedit_event_text)
                                    .setText(text)
                        }
                    }
                }
        )
        requireView().findViewById<TextInputEditText>(R.id.momentedit_event_text)
                .addTextChangedListener(object: TextWatcher {
                    override fun afterTextChanged(text: Editable?) {
                        momentViewModel.setEventText(text.toString())
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                })
        val situationText = momentViewModel.situationText
        situationText.observe(
                viewLifecycleOwner,
                object: Observer<String?> {
                    override fun onChanged(text: String?) {
                        // The situation values are bound to the views whose ids use "result"; the
                        // text field, both arrows and the label all follow that mapping.
                        val editText = requireView().findViewById<TextInputEditText>(R.id.momentedit_result_text)
                        if (editText.text.toString() != text) {
                            requireView().findViewById<TextInputEditText>(R.id.momentedit_result_text)
                                    .setText(text)
                        }
                    }
                }
        )
        requireView().findViewById<TextInputEditText>(R.id.momentedit_result_text)
                .addTextChangedListener(object: TextWatcher {
                    override fun afterTextChanged(text: Editable?) {
                        // Keeps the situation text in the view model so it survives a trip to the
                        // event or cause list.
                        momentViewModel.setSituationText(text.toString())
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                })

        requireView().findViewById<ImageView>(R.id.momentedit_stress_right)
                .setOnClickListener(object: View.OnClickListener {
                    override fun onClick(view: View?) {
                        val ind: Int? = momentViewModel.stressInd.value
                        // A null value means nothing is loaded yet, so the click is ignored. The
                        // range limits come from the arrows' enabled state set in the stressInd
                        // observer.
                        if (ind != null) {
                            momentViewModel.setStressInd(ind + 1)
                        }
                    }
                })
        requireView().findViewById<ImageView>(R.id.momentedit_stress_left)
                .setOnClickListener(object: View.OnClickListener {
                    override fun onClick(view: View?) {
                        // Mirrors the right arrow; the lower bound comes from the left arrow being
                        // disabled at index 0.
                        val ind: Int? = momentViewModel.stressInd.value
                        if (ind != null) {
                            momentViewModel.setStressInd(ind - 1)
                        }
                    }
                })
        requireView().findViewById<ImageView>(R.id.momentedit_smile_right)
                .setOnClickListener(object: View.OnClickListener {
                    override fun onClick(view: View?) {
                        // Steps the smile index; the stored value is limited only by the arrows
                        // being disabled at 0 and 5.
                        val ind: Int? = momentViewModel.smileInd.value
                        if (ind != null) {
                            momentViewModel.setSmileInd(ind + 1)
                        }
                    }
                })
        requireView().findViewById<ImageView>(R.id.momentedit_smile_left)
                .setOnClickListener(object: View.OnClickListener {
                    override fun onClick(view: View?) {
                        val ind: Int? = momentViewModel.smileInd.value
                        if (ind != null) {
                            momentViewModel.setSmileInd(ind - 1)
                        }
                    }
                })
        requireView().findViewById<ImageView>(R.id.momentedit_result_right)
                .setOnClickListener(object: View.OnClickListener {
                    override fun onClick(view: View?) {
                        // Steps the situation index between 0 and 2, the limits set by the
                        // situationInd observer.
                        val ind: Int? = momentViewModel.situationInd.value
                        if (ind != null) {
                            momentViewModel.setSituationInd(ind + 1)
                        }
                    }
                })
        requireView().findViewById<ImageView>(R.id.momentedit_result_left)
                .setOnClickListener(object: View.OnClickListener {
                    override fun onClick(view: View?) {
                        val ind: Int? = momentViewModel.situationInd.value
                        if (ind != null) {
                            momentViewModel.setSituationInd(ind - 1)
                        }
                    }
                })

        momentViewModel.event.observe(
                viewLifecycleOwner,
                object: Observer<Event?> {
                    override fun onChanged(event: Event?) {
                        // A null event shows as an empty label rather than the text "null".
                        requireView().findViewById<MaterialTextView>(R.id.momentedit_event).text =
                                event?.name ?: ""
                    }
                }
        )
        requireView().findViewById<MaterialTextView>(R.id.momentedit_event)
                .setOnClickListener(object: View.OnClickListener {
                    override fun onClick(view: View?) {
                        // The search string lives in the activity-scoped EventListViewModel, so it
                        // persists between visits; it is set to empty each time before the list
                        // opens.
                        eventListViewModel.setSearchString("")
                        findNavController().navigateSafe(FragmentMomentEditDirections.actionNavigationMomenteditToNavigationEventlist())
                    }
                })

        momentViewModel.causeValue.observe(
                viewLifecycleOwner,
                object: Observer<String?> {
                    override fun onChanged(causeValue: String?) {
                        val tv = requireView().findViewById<MaterialTextView>(R.id.momentedit_cause_value)
                        // With no cause chosen, the label shows the not_chosen string instead of
                        // staying blank.
                        tv.text = causeValue ?: getString(R.string.not_chosen)
                    }
                }
        )
        requireView().findViewById<MaterialTextView>(R.id.momentedit_cause_value)
                .setOnClickListener(object: View.OnClickListener {
                    override fun onClick(view: View?) {
                        // The chosen cause comes back through momentViewModel.causeValue, whose
                        // observer above updates this label when the view is recreated.
                        findNavController().navigateSafe(FragmentMomentEditDirections.actionNavigationMomenteditToCauseListFragment())
                    }
                })

        momentViewModel.stressInd.observe(
                viewLifecycleOwner,
                object : Observer<Int?> {
                    override fun onChanged(value: Int?) {
                        val tv = requireView().findViewById<TextView>(R.id.momentedit_stress_value)
                        // Indices 0 to 9 map to 10% through 100%: for example, index 4 gives (4 +
                        // 1) * 10 = 50%.
                        tv.text = "${(value!! + 1) * 10}%"
                        // Disabling the arrows at 0 and 9 is what keeps the click handlers from
                        // stepping outside that range.
                        requireView().findViewById<ImageView>(R.id.momentedit_stress_left).isEnabled = value!! > 0
                        requireView().findViewById<ImageView>(R.id.momentedit_stress_right).isEnabled = value!! < 9
                    }
                }
        )
        momentViewModel.smileInd.observe(
                viewLifecycleOwner,
                object : Observer<Int?> {
                    override fun onChanged(value: Int?) {
                        // A negative index leaves the label text unchanged, while the arrow states
                        // below still update: at -1 the left arrow is disabled and the right one
                        // enabled, so the next right click gives index 0.
                        if (value!! >= 0) {
                            val tv = requireView().findViewById<TextView>(R.id.momentedit_smile_value)
                            // The index goes straight into smile_texts, so that array needs an
                            // entry for every index from 0 to 5.
                            tv.text = resources.getStringArray(R.array.smile_texts)[value!!]
                        }
                        requireView().findViewById<ImageView>(R.id.momentedit_smile_left).isEnabled = value!! > 0
                        requireView().findViewById<ImageView>(R.id.momentedit_smile_right).isEnabled = value!! < 5
                    }
                }
        )
        momentViewModel.situationInd.observe(
                viewLifecycleOwner,
                object : Observer<Int?> {
                    override fun onChanged(value: Int?) {
                        // As with the smile index, a negative value skips the text lookup but
                        // still sets the arrow states.
                        if (value!! >= 0) {
                            val tv = requireView().findViewById<TextView>(R.id.momentedit_result_value)
                            // Indices 0 to 2 read situation_texts, so that array needs at least
                            // three entries.
                            tv.text = resources.getStringArray(R.array.situation_texts)[value!!]
                        }
                        requireView().findViewById<ImageView>(R.id.momentedit_result_left).isEnabled = value!! > 0
                        requireView().findViewById<ImageView>(R.id.momentedit_result_right).isEnabled = value!! < 2
                    }
                }
        )
        // The time and date pickers are hosted by parentFragmentManager and write into
        // momentViewModel. Once they change the timestamp, the timestamp observer above updates
        // both labels.
        Common.setChooseTimeListener(requireView().findViewById(R.id.momentedit_time), momentViewModel, parentFragmentManager)
        Common.setChooseDateListener(requireView().findViewById(R.id.momentedit_date), momentViewModel, parentFragmentManager)
    }

    override fun onPause() {
        // Hides the keyboard before the fragment leaves the screen, for example after saving or
        // opening a list, so it does not stay open over the next destination.
        val inputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the activity content view's window token because the focused text field may not be
        // known here, and every field shares that window.
        inputMethodManager.hideSoftInputFromWindow(requireActivity().findViewById<View>(android.R.id.content).windowToken, 0)
        super.onPause()
    }
}
