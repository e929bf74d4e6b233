/*
 * The cause strings are read from resources each time the view is created and bound by a private
 * adapter whose rows call into the shared view model. The screen closes when it observes the view
 * model's flag, not when the click itself happens.
 */
package com.daldario.stressdiary.ui.moment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.daldario.stressdiary.R

/**
 * Lists the causes of R.array.causes. A tap hands the cause to the activity-scoped
 * MomentViewModel, and the causeValueChosen one-shot closes the list, as in EventListFragment.
 */
class CauseListFragment : Fragment() {
    private val momentViewModel: MomentViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_cause_list, container, false)
        view.findViewById<RecyclerView>(R.id.cause_list).adapter =
            CauseListRecyclerViewAdapter(resources.getStringArray(R.array.causes).toList(), momentViewModel)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Cleared before navigating up, so a later observer does not see true and close again.
        momentViewModel.causeValueChosen.observe(viewLifecycleOwner, {
            // Resetting the flag before navigateUp means a new observer of causeValueChosen will
            // not see true again and close a later screen.
            if (it) {
                momentViewModel.chooseCauseValueDone()
                findNavController().navigateUp()
            }
        })
    }

    /**
     * Rows are plain TextViews, so the item layout's root must be a TextView or the cast in
     * onCreateViewHolder fails.
     */
    private class CauseListRecyclerViewAdapter(
        val values: List<String>,
        val momentViewModel: MomentViewModel
    ) : RecyclerView.Adapter<CauseListRecyclerViewAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.fragment_cause_item, parent, false) as TextView
            )
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val cause = values[position]
            holder.view.text = cause
            // The listener is set again on every bind, so a recycled view drops the listener of
            // its previous cause.
            holder.view.setOnClickListener { momentViewModel.chooseCauseValue(cause) }
        }

        override fun getItemCount(): Int = values.size

        class ViewHolder(val view: TextView) : RecyclerView.ViewHolder(view)
    }
}
