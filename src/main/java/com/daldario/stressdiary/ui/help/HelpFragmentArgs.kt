/*
 * Converts the help screen's two navigation arguments, a required id and a nullable tag, to and
 * from a Bundle under the keys "help_id" and "help_tag". toBundle always writes both keys, so
 * fromBundle turns its output back into an equal instance.
 */
package com.daldario.stressdiary.ui.help

import android.os.Bundle
import androidx.navigation.NavArgs

data class HelpFragmentArgs(
    val helpId: String,
    val helpTag: String?
) : NavArgs {
    
    fun toBundle(): Bundle {
        return Bundle().apply {
            putString("help_id", helpId)
            putString("help_tag", helpTag)
        }
    }

    companion object {

        @JvmStatic
        fun fromBundle(bundle: Bundle): HelpFragmentArgs {
            bundle.classLoader = HelpFragmentArgs::class.java.classLoader
            return HelpFragmentArgs(
                if (!bundle.containsKey("help_id")) {
                    throw IllegalArgumentException("Required argument \"help_id\" is missing and does not have an android:defaultValue")
                } else bundle.getString("help_id")
                    ?: throw IllegalArgumentException("Argument \"help_id\" is marked as non-null but was passed a null value."),
                if (!bundle.containsKey("help_tag")) {
                    throw IllegalArgumentException("Required argument \"help_tag\" is missing and does not have an android:defaultValue")
                } else bundle.getString("help_tag")
                )
        }
    }
}
