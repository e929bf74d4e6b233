/*
 * Shows the about screen and makes three text views tappable: one opens a chooser for composing an
 * email, one opens the policy web page, and one moves to the onboarding flow. The layout is
 * inflated in onCreateView, and the click listeners are attached in onViewCreated, after the views
 * can be found by id.
 */
package com.daldario.stressdiary.ui.about

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.daldario.stressdiary.R
import com.daldario.stressdiary.navigateSafe

class AboutFragment : Fragment() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_about, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.about_email).setOnClickListener {
            val intent = Intent(Intent.ACTION_SENDTO)
            // A mailto URI with ACTION_SENDTO limits the matching apps to email clients; the
            // address comes from the email string resource.
            val data = Uri.parse("mailto:"+this.getString(R.string.email))
            intent.data = data
            startActivity(Intent.createChooser(intent, getString(R.string.about_write_email)))
        }

        view.findViewById<TextView>(R.id.about_policy).setOnClickListener {
            val url = "https://policy.example/"
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(url)
            startActivity(i)
        }

        view.findViewById<TextView>(R.id.about_onboard).setOnClickListener {
            // Follows the about-to-first-onboarding-screen action defined in the navigation graph.
            findNavController().navigateSafe(
                AboutFragmentDirections.actionNavigationAboutToOnboard01Fragment()
            )

        }

    }

}
