package com.daldario.stressdiary.ui.help

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.daldario.stressdiary.R

/**
 * Parses the help table of contents once per ViewModel, on first access to contents.
 */
class HelpViewModel(private val app: Application) : AndroidViewModel(app) {

    // entries are "chapId" or "chapId:subId1,subId2,..."
    val contents : List<Chapter> by lazy {
        app.resources.getStringArray(R.array.help_ids).map {i ->
            var chapId : String = i
            var subs : List<String>? = null
            if (i.contains(':')) {
                chapId = i.substring(0, i.indexOf(':'))
                // Splits at the first ':'. For example, "stress:sleep,food" gives chapter "stress"
                // with sub-chapters "sleep" and "food".
                subs = i.substring(i.indexOf(':')+1).split(',').toList()
            }
            // Every chapter and sub-chapter id needs a string resource named "h_<id>". Without
            // one, getString throws.
            val chapName = app.resources.getIdentifier("h_$chapId", "string", app.packageName)
            Chapter().apply { id = chapId; name = app.getString(chapName) }.also {
                if (subs != null) {
                    it.subChapters = subs.map {i ->
                        val subName = app.resources.getIdentifier("h_$i", "string", app.packageName)
                        Chapter().apply { id = i; name = app.getString(subName) }
                    }
                }
            }
        }
    }
}
