/*
 * Parses the help_ids string array into a list of Chapter objects, each with an id, a title looked
 * up by resource name, and optionally one level of sub-chapters.
 */
package com.daldario.stressdiary.ui.help

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.daldario.stressdiary.R

class HelpViewModel(private val app: Application) : AndroidViewModel(app) {

    // entries are "chapId" or "chapId:subId1,subId2,..."
    val contents : List<Chapter> by lazy {
        // Built once on first access and kept for the ViewModel's lifetime. Every chapter and
        // sub-chapter title is the string resource named "h_" + its id.
        app.resources.getStringArray(R.array.help_ids).map {entry ->
            var chapId : String = entry
            var subs : List<String>? = null
            // For example, "stress:causes,signs" gives chapter "stress" with sub-chapters "causes"
            // and "signs". Only the first ':' separates the id from the list.
            if (entry.contains(':')) {
                chapId = entry.substring(0, entry.indexOf(':'))
                subs = entry.substring(entry.indexOf(':')+1).split(',').toList()
            }
            val chapNameId = app.resources.getIdentifier("h_$chapId", "string", app.packageName)
            Chapter().apply { id = chapId; name = app.getString(chapNameId) }.also {
                // Entries without ':' leave subChapters unassigned.
                if (subs != null) {
                    it.subChapters = subs.map {subId ->
                        val subNameId = app.resources.getIdentifier("h_$subId", "string", app.packageName)
                        Chapter().apply { id = subId; name = app.getString(subNameId) }
                    }
                }
            }
        }
    }
}
