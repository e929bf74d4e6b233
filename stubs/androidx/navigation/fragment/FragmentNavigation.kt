// Stand-in for navigation-fragment-ktx, which no registry serves at 2.3.5: hands on to the served
// Java API.
package androidx.navigation.fragment

import androidx.fragment.app.Fragment
import androidx.navigation.NavController

fun Fragment.findNavController(): NavController = NavHostFragment.findNavController(this)
