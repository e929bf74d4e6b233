// Stand-in for navigation-ui-ktx, which no registry serves at 2.3.5: hands on to the served Java
// NavigationUI.
package androidx.navigation.ui

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import com.google.android.material.bottomnavigation.BottomNavigationView

fun AppCompatActivity.setupActionBarWithNavController(navController: NavController, configuration: AppBarConfiguration) =
    NavigationUI.setupActionBarWithNavController(this, navController, configuration)

fun BottomNavigationView.setupWithNavController(navController: NavController) =
    NavigationUI.setupWithNavController(this, navController)
