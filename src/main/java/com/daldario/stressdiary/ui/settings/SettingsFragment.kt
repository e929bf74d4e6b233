/*
 * Shows the settings menu screen and sends each row tap either to a destination in the navigation
 * graph or, for the rating row, to the app's store listing. The layout is inflated in
 * onCreateView, and the listeners are attached afterwards in onViewCreated. This means every
 * looked-up id must exist as a ConstraintLayout in fragment_settings, or findViewById returns null
 * and the cast fails.
 */
package com.daldario.stressdiary.ui.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.daldario.stressdiary.R
import com.daldario.stressdiary.navigateSafe

class SettingsFragment : Fragment() {

    /**
     * Scoped to the host activity, so this is the same instance that other fragments of that
     * activity get through activityViewModels.
     */
    private val settingsViewModel: SettingsViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are attached here rather than in onCreateView because requireView only returns
        // a view once onCreateView has produced one.
        requireView().findViewById<ConstraintLayout>(R.id.menu_change).setOnClickListener {
            // Destinations are given to navigateSafe as raw graph ids rather than through the
            // generated SettingsFragmentDirections actions.
            findNavController().navigateSafe(R.id.navigation_eventlist_ext)
        }
        requireView().findViewById<ConstraintLayout>(R.id.menu_info).setOnClickListener {
            findNavController().navigateSafe(R.id.navigation_help_contents)
        }
        requireView().findViewById<ConstraintLayout>(R.id.menu_star).setOnClickListener {
            rateMyApp()
        }
        requireView().findViewById<ConstraintLayout>(R.id.menu_gift).setOnClickListener {
            findNavController().navigateSafe(R.id.navigation_gift)
        }
        requireView().findViewById<ConstraintLayout>(R.id.menu_about).setOnClickListener {
            findNavController().navigateSafe(R.id.navigation_about)
        }
        requireView().findViewById<ConstraintLayout>(R.id.menu_export).setOnClickListener {
            findNavController().navigateSafe(R.id.navigation_export)
        }
        requireView().findViewById<ConstraintLayout>(R.id.menu_test).setOnClickListener {
            findNavController().navigateSafe(R.id.navigation_test)
        }
        requireView().findViewById<ConstraintLayout>(R.id.menu_settings).setOnClickListener {
            findNavController().navigateSafe(R.id.navigation_editsettings)
        }
    }
    /**
     * Tries the store app's market scheme first. If no installed activity handles that URI,
     * startActivity throws ActivityNotFoundException, and the catch opens the same listing through
     * a web URL instead.
     */
    fun rateMyApp() {
        // The package id is a fixed literal here and is not read from the running app's context.
        val uri: Uri = Uri.parse("market://details?id=" + "com.daldario.stressdiary")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        // Open the store page as a separate document task that is not kept in history.
        goToMarket.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT
        )
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + "com.daldario.stressdiary")
                )
            )
        }
    }
}
