/*
 * Shows event rows by name and passes the tapped row's event to the shared MomentViewModel through
 * chooseEvent. Callers assign values and must notify the adapter themselves, because setting
 * values starts no refresh here.
 */
package com.daldario.stressdiary.ui.events

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.daldario.stressdiary.R
import com.daldario.stressdiary.database.EventWithCount
import com.daldario.stressdiary.ui.moment.MomentViewModel

class EventListRecyclerViewAdapter(
    val momentViewModel: MomentViewModel,
) : RecyclerView.Adapter<EventListRecyclerViewAdapter.ViewHolder>(){

    /**
     * The caller replaces this list as a whole. Counting and binding read it directly, so it
     * should not change without a notify call.
     */
    var values: List<EventWithCount> = listOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_event, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = values[position]
        holder.view.findViewById<TextView>(R.id.eventlist_name).text = item.event?.name ?: ""
        holder.view.findViewById<LinearLayout>(R.id.eventlist_item).setOnClickListener{
            // A row whose event is null shows an empty name, and tapping it does nothing.
            item.event?.let{momentViewModel.chooseEvent(it)}
        }
    }

    override fun getItemCount(): Int = values.size

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)
}
