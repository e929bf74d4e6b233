/*
 * Carries the dialog's single integer argument into and out of a Bundle under the key "value", the
 * same key that ResistanceDialog reads.
 */
package com.daldario.stressdiary.ui.test

import android.os.Bundle
import androidx.navigation.NavArgs

data class ResistanceDialogArgs(
        val value: Int
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("value", this.value)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ResistanceDialogArgs {
            bundle.classLoader = ResistanceDialogArgs::class.java.classLoader
            val __value : Int
            // The key must be present. Unlike getInt's default of 0, a missing value is rejected
            // with IllegalArgumentException.
            if (bundle.containsKey("value")) {
                __value = bundle.getInt("value")
            } else {
                throw IllegalArgumentException("Required argument \"value\" is missing and does not have an android:defaultValue")
            }
            return ResistanceDialogArgs(__value)
        }
    }
}
