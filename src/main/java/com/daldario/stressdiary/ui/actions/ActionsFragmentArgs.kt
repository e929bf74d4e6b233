/*
 * Wraps the actions screen's one required argument, a Long "day", and converts it to and from a
 * Bundle under the key "day".
 */
package com.daldario.stressdiary.ui.actions

import android.os.Bundle
import androidx.navigation.NavArgs

data class ActionsFragmentArgs(
    val day: Long
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("day", this.day)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ActionsFragmentArgs {
            bundle.classLoader = ActionsFragmentArgs::class.java.classLoader
            val __day : Long
            // A missing key throws instead of defaulting, since getLong would otherwise quietly
            // return 0.
            if (bundle.containsKey("day")) {
                __day = bundle.getLong("day")
            } else {
                throw IllegalArgumentException("Required argument \"day\" is missing and does not have an android:defaultValue")
            }
            return ActionsFragmentArgs(__day)
        }
    }
}
