/*
 * Holds the one required moment id for the moment view container and converts it to and from a
 * Bundle under "moment_id"; fromBundle rejects a bundle that lacks the key.
 */
package com.daldario.stressdiary.ui.moment

import android.os.Bundle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

data class FragmentMomentViewContainerArgs(
    val momentId: Long
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("moment_id", this.momentId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FragmentMomentViewContainerArgs {
            bundle.setClassLoader(FragmentMomentViewContainerArgs::class.java.classLoader)
            val __momentId : Long
            // The key is checked first because getLong would return 0 for a missing key; this way
            // an absent id throws instead of quietly meaning moment 0.
            if (bundle.containsKey("moment_id")) {
                __momentId = bundle.getLong("moment_id")
            } else {
                throw IllegalArgumentException("Required argument \"moment_id\" is missing and does not have an android:defaultValue")
            }
            return FragmentMomentViewContainerArgs(__momentId)
        }
    }
}
