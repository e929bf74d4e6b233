/*
 * Holds the two boolean navigation arguments of the event list and converts them to and from a
 * Bundle. Either key may be absent, in which case that flag becomes false.
 */
package com.daldario.stressdiary.ui.events

import android.os.Bundle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

data class EventListFragmentArgs(
    val fromMoment: Boolean = false,
    val fromFilter: Boolean = false
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("fromMoment", this.fromMoment)
        result.putBoolean("fromFilter", this.fromFilter)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): EventListFragmentArgs {
            // Sets the class loader before any value is read from the bundle.
            bundle.classLoader = EventListFragmentArgs::class.java.classLoader
            val __fromMoment : Boolean
            // When the key is missing, the flag keeps its default of false rather than failing.
            if (bundle.containsKey("fromMoment")) {
                __fromMoment = bundle.getBoolean("fromMoment")
            } else {
                __fromMoment = false
            }
            val __fromFilter : Boolean
            if (bundle.containsKey("fromFilter")) {
                __fromFilter = bundle.getBoolean("fromFilter")
            } else {
                __fromFilter = false
            }
            return EventListFragmentArgs(__fromMoment, __fromFilter)
        }
    }
}
