/*
 * Holds the two required navigation arguments of the result screen. It converts them to and from a
 * Bundle under the keys "day" and "answers", the same keys the fragment reads in onCreate.
 */
package com.daldario.stressdiary.ui.test

import android.os.Bundle
import androidx.navigation.NavArgs

data class TestResultFragmentArgs(

    val day: Long,

    val answers: String
) : NavArgs {

    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("day", this.day)
        result.putString("answers", this.answers)
        return result
    }

    companion object {

        @JvmStatic
        fun fromBundle(bundle: Bundle): TestResultFragmentArgs {
            bundle.setClassLoader(TestResultFragmentArgs::class.java.classLoader)
            val day : Long
            // The containsKey check matters because getLong returns 0 for an absent key, and that
            // 0 would otherwise pass as a day.
            if (bundle.containsKey("day")) {
                day = bundle.getLong("day")
            } else {
                throw IllegalArgumentException("Required argument \"day\" is missing and does not have an android:defaultValue")
            }
            // answers is nullable only while it is checked. A present key holding null is rejected
            // just like a missing key, so the returned object never holds null.
            val answers : String?
            if (bundle.containsKey("answers")) {
                answers = bundle.getString("answers")
                if (answers == null) {
                    throw IllegalArgumentException("Argument \"answers\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"answers\" is missing and does not have an android:defaultValue")
            }
            return TestResultFragmentArgs(day, answers)
        }
    }
}
