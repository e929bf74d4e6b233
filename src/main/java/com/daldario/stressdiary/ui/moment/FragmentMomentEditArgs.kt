/*
 * Holds the one required moment id for the moment edit screen and converts it to and from a Bundle
 * under the key "moment_id", so navigation can pass it between destinations.
 */
package com.daldario.stressdiary.ui.moment

import android.os.Bundle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

data class FragmentMomentEditArgs(
    val momentId: Long
): NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("moment_id", this.momentId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FragmentMomentEditArgs {
            bundle.setClassLoader(FragmentMomentEditArgs::class.java.classLoader)
            val __momentId : Long
            // The key is checked first because getLong returns 0 for a missing key; without the
            // check, a missing id would load moment 0 instead of throwing.
            if (bundle.containsKey("moment_id")) {
                __momentId = bundle.getLong("moment_id")
            } else {
                throw IllegalArgumentException("Required argument \"moment_id\" is missing and does not have an android:defaultValue")
            }
            return FragmentMomentEditArgs(__momentId)
        }
    }
}
