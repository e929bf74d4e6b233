package com.daldario.stressdiary.ui.onboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.google.android.material.button.MaterialButton
import com.daldario.stressdiary.R
import com.daldario.stressdiary.navigateSafe
import com.daldario.stressdiary.ui.diary.DiaryViewModel

/**
 * One class for every onboarding page (onboard01, 02, 04, 05). The destination id picks the text,
 * the picture and the action of "next"; the last page returns to the diary.
 */
class OnboardFragment : Fragment() {
    private val diaryViewModel: DiaryViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_onboard, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val (textId, picId, actionId) = when (findNavController().currentDestination?.id) {
            R.id.onboard02Fragment -> Triple(R.string.onboard_text_2, R.drawable.onboard_pic_2, R.id.action_onboard02Fragment_to_onboard04Fragment)
            R.id.onboard04Fragment -> Triple(R.string.onboard_text_4, R.drawable.onboard_pic_4, R.id.action_onboard04Fragment_to_onboard05Fragment)
            R.id.onboard05Fragment -> Triple(R.string.onboard_text_5, R.drawable.onboard_pic_5, R.id.action_onboard05Fragment_to_navigation_diary)
            else -> Triple(R.string.onboard_text_1, R.drawable.onboard_pic_1, R.id.action_onboard01Fragment_to_onboard02Fragment)
        }
        requireView().findViewById<TextView>(R.id.onboard_text).text = getString(textId)
        requireView().findViewById<ImageView>(R.id.onboard_image).setImageResource(picId)

        // next button - go to the next page; the last page marks onboarding shown, so the diary
        // stops opening it
        requireView().findViewById<MaterialButton>(R.id.onboard_next).setOnClickListener {
            if (actionId == R.id.action_onboard05Fragment_to_navigation_diary) {
                diaryViewModel.setOnboardShown()
            }
            findNavController().navigateSafe(actionId)
        }
    }
}
