/*
 * Shows the help table of contents as a flat list of tappable text items built from the chapters
 * held by an activity-scoped view model. Each chapter is followed by its direct sub-chapters,
 * which use a separate item layout. Deeper levels are not shown. Tapping an item opens the help
 * screen with that chapter's id and no tag. A button leads to settings.
 */
package com.daldario.stressdiary.ui.help

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.google.android.material.button.MaterialButton
import com.daldario.stressdiary.R
import com.daldario.stressdiary.navigateSafe

class HelpContentsFragment : Fragment() {

    /**
     * Scoped to the activity, so the contents outlive this fragment's view.
     */
    private val helpViewModel: HelpViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_help_contents, container, false)
        // Clears any children the layout file itself puts in the container, so only the generated
        // items remain.
        root.findViewById<LinearLayout>(R.id.helpcontents_container).removeAllViews()
        for (chapter in helpViewModel.contents) {
            // add each item textview
            val item = inflater.inflate(
                R.layout.help_contents_chapter_item,
                root.findViewById(R.id.helpcontents_container) as LinearLayout,
                false
            ) as TextView
            item.text = chapter.name
            // The lambda captures this chapter's id, so each item opens its own chapter.
            item.setOnClickListener { navigateToChapter(chapter.id) }
            root.findViewById<LinearLayout>(R.id.helpcontents_container).addView(item)
            // and add its sub chapters if any
            for (subChapter in chapter.subChapters) {
                // Inflating with the container but without attaching gives the item the
                // container's layout params. The `addView` call below attaches it.
                val subItem = inflater.inflate(
                    R.layout.help_contents_sub_item,
                    root.findViewById(R.id.helpcontents_container) as LinearLayout,
                    false
                ) as TextView
                subItem.text = subChapter.name
                subItem.setOnClickListener {
                    navigateToChapter(subChapter.id)
                }
                root.findViewById<LinearLayout>(R.id.helpcontents_container).addView(subItem)
            }
        }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<MaterialButton>(R.id.helpcontents_button).setOnClickListener {
            findNavController().navigateSafe(
                HelpContentsFragmentDirections.actionNavigationHelpContentsToNavigationSettings()
            )
        }
    }

    /**
     * The help tag is always null from here, so the help screen gets only the chapter id.
     */
    fun navigateToChapter(ch: String) {
        findNavController().navigateSafe(
            HelpContentsFragmentDirections.actionNavigationHelpContentsToNavigationHelp(ch, null)
        )
    }

}
