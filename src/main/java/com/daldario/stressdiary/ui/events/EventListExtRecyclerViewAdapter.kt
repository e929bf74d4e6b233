/*
 * Shows each event in a list with its usage count and lets the user rename or delete it through
 * Material dialogs. Rows come from the values list. Binding fills in the name and count and
 * installs two click handlers that capture that row's EventWithCount. Renaming builds a new Event
 * from the cut text and the old uid and hands it to the MomentViewModel's saveEvent, while
 * deleting hands the existing event to deleteEvent. Both handlers pass a toast message chosen
 * here, and neither acts when the row's event is null.
 */
package com.daldario.stressdiary.ui.events

import android.app.Activity
import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.daldario.stressdiary.R
import com.daldario.stressdiary.database.Event
import com.daldario.stressdiary.database.EventWithCount
import com.daldario.stressdiary.ui.moment.MomentViewModel

class EventListExtRecyclerViewAdapter(val momentViewModel: MomentViewModel) :
    RecyclerView.Adapter<EventListExtRecyclerViewAdapter.ViewHolder>() {
    /**
     * Read by getItemCount and onBindViewHolder. Nothing in this class calls a notify method when
     * the list is reassigned, so whoever replaces it must refresh the adapter.
     */
    var values = listOf<EventWithCount>()

    inner class ViewHolder(val view: View) :
        RecyclerView.ViewHolder(view) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_event_ext, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = values.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Both listeners below are set again on every bind and close over this item, so a recycled
        // row acts on the event it currently shows.
        val currentItem = values[position]

        holder.view.findViewById<TextView>(R.id.eventlistext_count).text =
            currentItem.eventCount.toString()

        // A null event shows an empty name, and the click handlers below then do nothing for this
        // row.
        holder.view.findViewById<TextView>(R.id.eventlistext_name).text =
            currentItem.event?.name ?: ""

        holder.view.findViewById<ConstraintLayout>(R.id.eventlistext_item).setOnClickListener {
            val currentEvent = currentItem.event

            currentEvent?.let { event ->
                val inflater: LayoutInflater =
                    (holder.view.context as Activity).layoutInflater
                // The item view must be a ViewGroup and its context an Activity, or these casts
                // throw. The item view only supplies layout parameters, and the dialog layout is
                // not attached to it.
                val dialogView = inflater.inflate(R.layout.input_text, holder.view as ViewGroup, false)
                dialogView.findViewById<TextInputEditText>(R.id.inputtext_text).setText(event.name)
                dialogView.findViewById<TextInputEditText>(R.id.inputtext_text)
                    .addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) { }

                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) { }

                        // Sets the error once the text passes 25 characters and clears it
                        // otherwise. For example, 25 characters are accepted and 26 show
                        // text_is_too_long. Saving stays possible, because the text is cut on
                        // save.
                        override fun afterTextChanged(s: Editable?) {
                            // Event names are limited to 25 characters
                            if ((s?.length ?: 0) > 25) {
                                dialogView.findViewById<TextInputLayout>(R.id.inputtext_text_layout).error =
                                    holder.view.context.getString(R.string.text_is_too_long)
                            } else {
                                dialogView.findViewById<TextInputLayout>(R.id.inputtext_text_layout).error =
                                    null
                            }
                        }
                    })
                val dialog: AlertDialog = MaterialAlertDialogBuilder(holder.view.context)
                    .setTitle(holder.view.context.getString(R.string.rename_event))
                    .setView(dialogView)
                    .setPositiveButton(
                        holder.view.context.getString(R.string.button_save)
                    ) { dialogInterface, i ->
                        dialogInterface.dismiss()

                        // Over-long input is cut without notice, so a 30-character name is stored
                        // as its first 25 characters.
                        val text: String =
                            dialogView.findViewById<TextInputEditText>(R.id.inputtext_text).text.toString()
                                .take(25)
                        val renamedEvent = Event(text)
                        // Copying the uid ties the new Event to the existing record. Only the name
                        // and uid are set here, and everything else is whatever the Event
                        // constructor gives.
                        renamedEvent.uid = event.uid
                        val toast: String =
                            holder.view.context.getString(R.string.toast_event_renamed)
                        momentViewModel.saveEvent(renamedEvent, toast)
                    }
                    .setNegativeButton(
                        holder.view.context.getString(R.string.button_cancel)
                    ) { dialogInterface, i ->
                        dialogInterface.dismiss()
                    }
                    .create()

                dialog.show()
            }
        }

        holder.view.findViewById<ImageButton>(R.id.eventlistext_delete).setOnClickListener {
            val currentEvent = currentItem.event

            currentEvent?.let {
                // The hint and the toast switch on the same count. With 3 moments, the formatted
                // strings receive 3; with 0, the texts without a count are used.
                val hint = if (currentItem.eventCount > 0) {
                    holder.view.context.getString(
                        R.string.delete_event_hint,
                        currentItem.eventCount
                    )
                } else {
                    holder.view.context.getString(R.string.delete_event_hint_no_moments)
                }
                val toast = if (currentItem.eventCount > 0) {
                    holder.view.context.getString(
                        R.string.toast_event_and_moments_deleted,
                        currentItem.eventCount
                    )
                } else {
                    holder.view.context.getString(R.string.toast_event_deleted)
                }

                val textView =
                    LayoutInflater.from(holder.view.context)
                        .inflate(R.layout.dialog_value, holder.view as ViewGroup, false) as TextView

                textView.text = it.name
                val dialog = MaterialAlertDialogBuilder(holder.view.context)
                    .setTitle(holder.view.context.getString(R.string.delete_event))
                    .setView(textView)
                    .setMessage(hint)
                    .setPositiveButton(
                        holder.view.context.getString(R.string.button_delete),
                        DialogInterface.OnClickListener { dialog, whichButton ->
                            dialog.dismiss()
                            // it is the non-null event from let, passed together with the toast
                            // chosen above.
                            momentViewModel.deleteEvent(it, toast)
                        }
                    )
                    .setNegativeButton(
                        holder.view.context.getString(R.string.button_cancel),
                        DialogInterface.OnClickListener { dialog, whichButton ->
                            dialog.dismiss()
                        }
                    )
                    .create()

                dialog.show()
            }
        }
    }
}
