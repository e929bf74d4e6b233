/*
 * Carries this screen's single navigation argument, the fromMoment flag, into and out of a Bundle.
 */
package com.daldario.stressdiary.ui.events

import android.os.Bundle
import androidx.navigation.NavArgs

data class EventEditFragmentArgs(val fromMoment: Boolean = false) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // This key must equal ARG_FROM_MOMENT in EventEditFragment, which reads it back.
        result.putBoolean("fromMoment", this.fromMoment)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): EventEditFragmentArgs {
            bundle.setClassLoader(EventEditFragmentArgs::class.java.classLoader)
            val __fromMoment: Boolean
            // A missing key falls back to false, the same as the constructor default, so both
            // paths agree.
            if (bundle.containsKey("fromMoment")) {
                __fromMoment = bundle.getBoolean("fromMoment")
            } else {
                __fromMoment = false
            }
            return EventEditFragmentArgs(__fromMoment)
        }
    }
}
