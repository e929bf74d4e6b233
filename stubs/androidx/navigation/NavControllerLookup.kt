// Stand-in for navigation-runtime-ktx, which no registry serves at 2.3.5: hands on to the served
// Java API.
package androidx.navigation

import android.app.Activity
import android.view.View

fun Activity.findNavController(viewId: Int): NavController = Navigation.findNavController(this, viewId)

fun View.findNavController(): NavController = Navigation.findNavController(this)
