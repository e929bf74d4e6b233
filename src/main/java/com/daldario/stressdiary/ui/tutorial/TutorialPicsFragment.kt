/*
 * Shows a sample diary entry during the tutorial: a dragon image chosen by the moment's stress,
 * its stress percentage, and its time and date. The moment comes from the activity-scoped
 * TutorialViewModel. It must be set through setMomentForDragon before this view is created, or the
 * layout defaults stay on screen. Opening the screen also records on DiaryViewModel that it was
 * shown, and the OK button navigates up.
 */
package com.daldario.stressdiary.ui.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.daldario.stressdiary.Common
import com.daldario.stressdiary.R
import com.daldario.stressdiary.ui.diary.DiaryViewModel

class TutorialPicsFragment : Fragment() {

    /**
     * activityViewModels returns the instance owned by the host activity, so state set by other
     * fragments of that activity is visible here.
     */
    private val tutorialViewModel: TutorialViewModel by activityViewModels()
    private val diaryViewModel: DiaryViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_tutorial_pics, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs on every view creation, including when the view is rebuilt after a configuration
        // change.
        diaryViewModel.setTutorialNoPicsShown()

        tutorialViewModel._momentForDragon?.let { mom ->

            when (mom.stress) {
                0 -> { requireView().findViewById<ImageView>(R.id.tutorial_pics_dragon).setImageResource(R.drawable.dragon_10) }
                1 -> { requireView().findViewById<ImageView>(R.id.tutorial_pics_dragon).setImageResource(R.drawable.dragon_10) }
                2 -> { requireView().findViewById<ImageView>(R.id.tutorial_pics_dragon).setImageResource(R.drawable.dragon_30) }
                3 -> { requireView().findViewById<ImageView>(R.id.tutorial_pics_dragon).setImageResource(R.drawable.dragon_30) }
                4 -> { requireView().findViewById<ImageView>(R.id.tutorial_pics_dragon).setImageResource(R.drawable.dragon_50) }
                5 -> { requireView().findViewById<ImageView>(R.id.tutorial_pics_dragon).setImageResource(R.drawable.dragon_50) }
                6 -> { requireView().findViewById<ImageView>(R.id.tutorial_pics_dragon).setImageResource(R.drawable.dragon_70) }
                7 -> { requireView().findViewById<ImageView>(R.id.tutorial_pics_dragon).setImageResource(R.drawable.dragon_70) }
                8 -> { requireView().findViewById<ImageView>(R.id.tutorial_pics_dragon).setImageResource(R.drawable.dragon_90) }
                9 -> { requireView().findViewById<ImageView>(R.id.tutorial_pics_dragon).setImageResource(R.drawable.dragon_90) }
            }

            requireView().findViewById<TextView>(R.id.tutorial_pics_dragon_value_stress).text = Common.formatIntPercent(mom.stressValue())
            // A null datetime falls back to 0 millis. The time text comes before the date, joined
            // by one space.
            requireView().findViewById<TextView>(R.id.tutorial_pics_dragon_text).text = Common.formatTime(mom.datetime?.time ?: 0) + " " + Common.formatDate(mom.datetime?.time  ?: 0)

        }

        requireView().findViewById<TextView>(R.id.tutorial_pics_ok).setOnClickListener {
            findNavController().navigateUp()
        }
    }


}
