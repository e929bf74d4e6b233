/*
 * Shows and edits one day's record of bad and good habits, held in an Actions value owned by
 * ActionsViewModel. onCreate passes the day from the fragment arguments to the view model, and
 * onViewCreated then observes its actions LiveData and redraws every row, free-text field and the
 * date header on each change. Row taps, text edits and the save menu item only call into the view
 * model; the screen changes when the LiveData emits again. The observer and listeners are attached
 * after the view exists, while init and the menu are set up earlier in onCreate.
 */
package com.daldario.stressdiary.ui.actions

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.daldario.stressdiary.Analytics
import com.daldario.stressdiary.Common
import com.daldario.stressdiary.R
import com.daldario.stressdiary.database.Actions
import com.daldario.stressdiary.navigateSafe
import java.sql.Date
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

private const val ARG_DAY = "day"

class ActionsFragment : Fragment() {

    /**
     * Scoped to this fragment through the viewModels delegate, so the same instance and its loaded
     * day survive configuration changes and are shared by onCreate, the menu handler and the view
     * callbacks.
     */
    private val actionsViewModel: ActionsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments bundle init is never called, and the observer in onViewCreated gets
        // only what the view model holds by default.
        arguments?.let {
            // Bundle.getLong returns 0 when the key is missing, so a navigation without the day
            // argument still initialises with day 0.
            val day = it.getLong("day")
            actionsViewModel.init(day)
        }
        // Without this flag onCreateOptionsMenu is never called and the save item never appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.actions_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            // Save persists through the view model, confirms with a toast, logs an analytics event
            // and pops back; navigateUp runs right after saveActions returns, without waiting on
            // any result from it.
            R.id.navmenu_save_action -> {
                actionsViewModel.saveActions()
                Common.showToastMessage(
                    requireActivity(),
                    requireActivity().getString(R.string.toast_actions_saved)
                )
                Analytics.logFirebaseEvent("habits_added")
                findNavController().navigateUp()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_actions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tied to viewLifecycleOwner so the observer is dropped when the view is destroyed and no
        // callback touches a dead view. badActions and goodActions are read as strings of per-row
        // flags where only the character '1' means selected. badActions must have at least 5
        // characters and goodActions at least 8, or the indexing below throws.
        actionsViewModel.actions.observe(viewLifecycleOwner, Observer<Actions> { actions ->
            view.findViewById<LinearLayout>(R.id.actions_action_1)
                .findViewById<ImageView>(R.id.actions_action_img).isSelected =
                actions.badActions[0] == '1'
            view.findViewById<LinearLayout>(R.id.actions_action_2)
                .findViewById<ImageView>(R.id.actions_action_img).isSelected =
                actions.badActions[1] == '1'
            view.findViewById<LinearLayout>(R.id.actions_action_3)
                .findViewById<ImageView>(R.id.actions_action_img).isSelected =
                actions.badActions[2] == '1'
            view.findViewById<LinearLayout>(R.id.actions_action_4)
                .findViewById<ImageView>(R.id.actions_action_img).isSelected =
                actions.badActions[3] == '1'
            view.findViewById<LinearLayout>(R.id.actions_action_5)
                .findViewById<ImageView>(R.id.actions_action_img).isSelected =
                actions.badActions[4] == '1'
            // The fifth bad row works as an "other" option: its flag alone shows or hides the bad
            // free-text field, and GONE also removes the field's space from the layout.
            view.findViewById<TextInputLayout>(R.id.actions_action_bad_text_layout).visibility =
                if (actions.badActions[4] == '1') View.VISIBLE else View.GONE

            view.findViewById<LinearLayout>(R.id.actions_action_7)
                .findViewById<ImageView>(R.id.actions_action_img).isSelected =
                actions.goodActions[0] == '1'
            view.findViewById<LinearLayout>(R.id.actions_action_8)
                .findViewById<ImageView>(R.id.actions_action_img).isSelected =
                actions.goodActions[1] == '1'
            view.findViewById<LinearLayout>(R.id.actions_action_9)
                .findViewById<ImageView>(R.id.actions_action_img).isSelected =
                actions.goodActions[2] == '1'
            view.findViewById<LinearLayout>(R.id.actions_action_10)
                .findViewById<ImageView>(R.id.actions_action_img).isSelected =
                actions.goodActions[3] == '1'
            view.findViewById<LinearLayout>(R.id.actions_action_11)
                .findViewById<ImageView>(R.id.actions_action_img).isSelected =
                actions.goodActions[4] == '1'
            view.findViewById<LinearLayout>(R.id.actions_action_12)
                .findViewById<ImageView>(R.id.actions_action_img).isSelected =
                actions.goodActions[5] == '1'
            view.findViewById<LinearLayout>(R.id.actions_action_13)
                .findViewById<ImageView>(R.id.actions_action_img).isSelected =
                actions.goodActions[6] == '1'
            view.findViewById<LinearLayout>(R.id.actions_action_14)
                .findViewById<ImageView>(R.id.actions_action_img).isSelected =
                actions.goodActions[7] == '1'
            // Likewise the eighth good flag shows or hides the good free-text field.
            view.findViewById<TextInputLayout>(R.id.actions_action_good_text_layout).visibility =
                if (actions.goodActions[7] == '1') View.VISIBLE else View.GONE

            // setText fires the TextWatcher added further down, which calls setBadText again. The
            // comparison keeps the field untouched when the view model already matches it, so
            // typing is not rewritten and the cursor is not reset on every emission.
            if (view.findViewById<TextInputEditText>(R.id.actions_action_bad_text).text.toString() != actions.badText) {
                view.findViewById<TextInputEditText>(R.id.actions_action_bad_text)
                    .setText(actions.badText)
            }
            // Same guard for the good field, whose watcher calls setGoodText.
            if (view.findViewById<TextInputEditText>(R.id.actions_action_good_text).text.toString() != actions.goodText) {
                view.findViewById<TextInputEditText>(R.id.actions_action_good_text)
                    .setText(actions.goodText)
            }

            // Over 20 characters shows an error but does not block input or saving: 21 characters
            // shows the message, 20 clears it.
            if (actions.badText.length > 20) view.findViewById<TextInputLayout>(R.id.actions_action_bad_text_layout).error =
                getString(
                    R.string.text_is_too_long
                )
            else view.findViewById<TextInputLayout>(R.id.actions_action_bad_text_layout).error =
                null

            // The hint is blanked once there is text and restored when the text is empty.
            if (actions.badText.isNotEmpty()) view.findViewById<TextInputLayout>(R.id.actions_action_bad_text_layout).hint =
                ""
            else view.findViewById<TextInputLayout>(R.id.actions_action_bad_text_layout).hint =
                getString(
                    R.string.action_other_hint
                )

            if (actions.goodText.length > 20) view.findViewById<TextInputLayout>(R.id.actions_action_good_text_layout).error =
                getString(
                    R.string.text_is_too_long
                )
            else view.findViewById<TextInputLayout>(R.id.actions_action_good_text_layout).error =
                null

            if (actions.goodText.isNotEmpty()) view.findViewById<TextInputLayout>(R.id.actions_action_good_text_layout).hint =
                ""
            else view.findViewById<TextInputLayout>(R.id.actions_action_good_text_layout).hint =
                getString(
                    R.string.action_other_hint
                )
            // A null day falls back to 0 milliseconds, the Unix epoch, instead of failing.
            val date = Date(actions.day ?: 0L)
            // The header joins two formats in the default locale: an abbreviated weekday plus a
            // trailing space, uppercased, then the day number, full month name and four-digit
            // year.
            val formatterCaps: DateFormat = SimpleDateFormat("EEE ", Locale.getDefault())
            val formatterSimple: DateFormat = SimpleDateFormat("d MMMM yyyy", Locale.getDefault())
            view.findViewById<TextView>(R.id.actions_day).text =
                formatterCaps.format(date).toUpperCase(Locale.getDefault()) + formatterSimple.format(
                    date
                )

        })

        // Row taps send a single flat index: layouts actions_action_1 to _5 send 0 to 4, and _7 to
        // _14 send 5 to 12. There is no _6, so for example actions_action_9 sends 7.
        view.findViewById<LinearLayout>(R.id.actions_action_1)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    actionsViewModel.toggleAction(0)
                }
            })

        view.findViewById<LinearLayout>(R.id.actions_action_2)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    actionsViewModel.toggleAction(1)
                }
            })

        view.findViewById<LinearLayout>(R.id.actions_action_3)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    actionsViewModel.toggleAction(2)
                }
            })

        view.findViewById<LinearLayout>(R.id.actions_action_4)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    actionsViewModel.toggleAction(3)
                }
            })

        view.findViewById<LinearLayout>(R.id.actions_action_5)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    actionsViewModel.toggleAction(4)
                }
            })

        // First of the good rows, so its index continues from the bad rows at 5 instead of
        // restarting at 0.
        view.findViewById<LinearLayout>(R.id.actions_action_7)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    actionsViewModel.toggleAction(5)
                }
            })

        view.findViewById<LinearLayout>(R.id.actions_action_8)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    actionsViewModel.toggleAction(6)
                }
            })

        view.findViewById<LinearLayout>(R.id.actions_action_9)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    actionsViewModel.toggleAction(7)
                }
            })

        view.findViewById<LinearLayout>(R.id.actions_action_10)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    actionsViewModel.toggleAction(8)
                }
            })

        view.findViewById<LinearLayout>(R.id.actions_action_11)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    actionsViewModel.toggleAction(9)
                }
            })

        view.findViewById<LinearLayout>(R.id.actions_action_12)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    actionsViewModel.toggleAction(10)
                }
            })

        view.findViewById<LinearLayout>(R.id.actions_action_13)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    actionsViewModel.toggleAction(11)
                }
            })

        view.findViewById<LinearLayout>(R.id.actions_action_14)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    actionsViewModel.toggleAction(12)
                }
            })

        // Only afterTextChanged is used. Each edit sends the whole current text to the view model,
        // which re-emits and drives the length error and hint logic in the observer.
        view.findViewById<TextInputEditText>(R.id.actions_action_bad_text).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    actionsViewModel.setBadText(s.toString())
                }
            })

        // Mirrors the bad-text watcher for the good free-text field.
        view.findViewById<TextInputEditText>(R.id.actions_action_good_text).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    actionsViewModel.setGoodText(s.toString())
                }
            })

        // Both help buttons open the same help destination; only the string key differs, and the
        // second argument is passed as null.
        view.findViewById<ImageButton>(R.id.actions_help_increase)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    findNavController().navigateSafe(
                        ActionsFragmentDirections.actionNavigationActionsToNavigationHelp(
                            "habithigh",
                            null
                        )
                    )
                }
            })

        // Same navigation as the increase button, with the "habitlow" key instead.
        view.findViewById<ImageButton>(R.id.actions_help_lower)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    findNavController().navigateSafe(
                        ActionsFragmentDirections.actionNavigationActionsToNavigationHelp(
                            "habitlow",
                            null
                        )
                    )
                }
            })
    }
}
