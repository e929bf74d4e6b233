/*
 * Lets the user rate the stress of a moment on a ten-step scale and then go on to the next moment
 * screen. The chosen step is kept as an index from 0 to 9 in a view model shared across the
 * activity. Each button click only writes that index, and one observer of stressInd redraws the
 * whole row, the percentage label and the enabled state of the next button. A hint dialog opens by
 * itself on the first visit and again from the help menu item, and its more-info button leads to
 * the help screen. A ViewGroup extension at the end finds the child view under a point.
 */
package com.daldario.stressdiary.ui.moment

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textview.MaterialTextView
import com.daldario.stressdiary.Analytics
import com.daldario.stressdiary.R
import com.daldario.stressdiary.navigateSafe

/**
 * A simple [Fragment] subclass.
 * Use the [MomentFragment2.newInstance] factory method to
 * create an instance of this fragment.
 */
class MomentFragment2 : Fragment() {

    /**
     * Scoped to the hosting activity, so every fragment in that activity that uses
     * activityViewModels gets this same instance, including its stress index and hint flag.
     */
    private val momentViewModel: MomentViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_moment2, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked, and the help item would not appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.newmoment_menu, menu)

        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * The help item returns true to mark the event as handled, and all other items fall through to
     * the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem)= when(item.itemId) {
        R.id.navmenu_help -> {
            showHintDialog()
            true
        }

        else -> {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Requires the fragment's view to exist and to be a ViewGroup, because the cast throws
     * otherwise. The root is passed only for layout parameters and is not attached. More info
     * first dismisses the dialog and then navigates to help with id "evaluation" and no tag.
     */
    fun showHintDialog() {
        val hintView : ConstraintLayout = LayoutInflater.from(requireContext()).
                        inflate(R.layout.moment_stress_hint_item, view as ViewGroup, false) as ConstraintLayout

        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setView(hintView)
            .setNegativeButton(getString(R.string.more_info)) {dialogInterface, _ ->
                dialogInterface.dismiss()
                findNavController().navigateSafe(
                    MomentFragment2Directions.
                    actionNavigationMoment2ToNavigationHelp("evaluation", null))
            }
            .setPositiveButton(getString(R.string.ok)) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
            .create()

        dialog.show()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Показываем подсказку при первом заходе на экран
        if(!momentViewModel.isHintShown()) {
            // The flag is set before the delayed post, so leaving and reopening the screen within
            // the delay does not queue the hint a second time.
            momentViewModel.setHintShown()

            // задержка показа диалога
            Handler(Looper.getMainLooper()).postDelayed({
                // If the fragment has lost its view or context during the 500 ms wait,
                // showHintDialog throws, and the catch means the hint is then not shown.
                try {
                    showHintDialog()
                } catch (e: Exception) {
                }
            }, 500)
        }

        momentViewModel.logMomentStarted() // Воронка - начало ввода момента

        // Activated marks only the chosen button, while selected marks it and every lower one, so
        // the row fills like a bar. For an index of 3, button 4 is activated, buttons 1 to 4 are
        // selected, the label reads 40% and the next button is enabled. Any negative index clears
        // every button, empties the label and disables the next button.
        momentViewModel.stressInd.observe(viewLifecycleOwner) { stress_ind ->
            requireView().findViewById<ImageButton>(R.id.moment_stress_1).isActivated = stress_ind == 0
            requireView().findViewById<ImageButton>(R.id.moment_stress_2).isActivated = stress_ind == 1
            requireView().findViewById<ImageButton>(R.id.moment_stress_3).isActivated = stress_ind == 2
            requireView().findViewById<ImageButton>(R.id.moment_stress_4).isActivated = stress_ind == 3
            requireView().findViewById<ImageButton>(R.id.moment_stress_5).isActivated = stress_ind == 4
            requireView().findViewById<ImageButton>(R.id.moment_stress_6).isActivated = stress_ind == 5
            requireView().findViewById<ImageButton>(R.id.moment_stress_7).isActivated = stress_ind == 6
            requireView().findViewById<ImageButton>(R.id.moment_stress_8).isActivated = stress_ind == 7
            requireView().findViewById<ImageButton>(R.id.moment_stress_9).isActivated = stress_ind == 8
            requireView().findViewById<ImageButton>(R.id.moment_stress_10).isActivated = stress_ind == 9

            requireView().findViewById<ImageButton>(R.id.moment_stress_1).isSelected = stress_ind >= 0
            requireView().findViewById<ImageButton>(R.id.moment_stress_2).isSelected = stress_ind >= 1
            requireView().findViewById<ImageButton>(R.id.moment_stress_3).isSelected = stress_ind >= 2
            requireView().findViewById<ImageButton>(R.id.moment_stress_4).isSelected = stress_ind >= 3
            requireView().findViewById<ImageButton>(R.id.moment_stress_5).isSelected = stress_ind >= 4
            requireView().findViewById<ImageButton>(R.id.moment_stress_6).isSelected = stress_ind >= 5
            requireView().findViewById<ImageButton>(R.id.moment_stress_7).isSelected = stress_ind >= 6
            requireView().findViewById<ImageButton>(R.id.moment_stress_8).isSelected = stress_ind >= 7
            requireView().findViewById<ImageButton>(R.id.moment_stress_9).isSelected = stress_ind >= 8
            requireView().findViewById<ImageButton>(R.id.moment_stress_10).isSelected = stress_ind >= 9

            // The index maps to tens of percent, so 0 gives 10% and 9 gives 100%.
            requireView().findViewById<MaterialTextView>(R.id.moment_stress_text).text = if(stress_ind >= 0) ((stress_ind + 1) * 10).toString() + "%" else ""
            requireView().findViewById<MaterialButton>(R.id.moment_button_2).isEnabled = stress_ind >= 0
        }

        // The listeners only update the view model, and the screen changes through the stressInd
        // observer above.
        requireView().findViewById<ImageButton>(R.id.moment_stress_1).setOnClickListener {
            momentViewModel.setStressInd(0)
        }
        requireView().findViewById<ImageButton>(R.id.moment_stress_2).setOnClickListener {
            momentViewModel.setStressInd(1)
        }
        requireView().findViewById<ImageButton>(R.id.moment_stress_3).setOnClickListener {
            momentViewModel.setStressInd(2)
        }
        requireView().findViewById<ImageButton>(R.id.moment_stress_4).setOnClickListener {
            momentViewModel.setStressInd(3)
        }
        requireView().findViewById<ImageButton>(R.id.moment_stress_5).setOnClickListener {
            momentViewModel.setStressInd(4)
        }
        requireView().findViewById<ImageButton>(R.id.moment_stress_6).setOnClickListener {
            momentViewModel.setStressInd(5)
        }
        requireView().findViewById<ImageButton>(R.id.moment_stress_7).setOnClickListener {
            momentViewModel.setStressInd(6)
        }
        requireView().findViewById<ImageButton>(R.id.moment_stress_8).setOnClickListener {
            momentViewModel.setStressInd(7)
        }
        requireView().findViewById<ImageButton>(R.id.moment_stress_9).setOnClickListener {
            momentViewModel.setStressInd(8)
        }
        requireView().findViewById<ImageButton>(R.id.moment_stress_10).setOnClickListener {
            momentViewModel.setStressInd(9)
        }

        requireView().findViewById<MaterialButton>(R.id.moment_button_2).setOnClickListener {
            // Uses the same percentage formula as the label. A null value is logged as 10,
            // although the button is enabled only after the observer has seen an index of 0 or
            // more.
            Analytics.logScreenMoment1(((momentViewModel.stressInd.value ?: 0) + 1) * 10)

            // Navigates straight to the destination id instead of using the action from
            // MomentFragment2Directions.
            findNavController().navigateSafe(R.id.navigation_moment3)
        }
    }

    /**
     * Returns a new fragment with no arguments set, and neither parameter is read.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            MomentFragment2().apply {}
    }
}

/**
 * Scans the children from the last index to the first, so where hit rectangles overlap, the child
 * drawn on top wins. getHitRect gives bounds in this group's coordinates, so x and y must be in
 * the same space, and both are cut to whole pixels. Returns null when there are no children or
 * none contains the point.
 */
fun ViewGroup.getViewByCoordinates(x: Float, y: Float): View? {
    (this.childCount - 1 downTo 0).map { this.getChildAt(it)}.forEach { view ->
        val rect = Rect()
        view.getHitRect(rect)
        if (rect.contains(x.toInt(), y.toInt())) {
            return view
        }
    }

    return null
}
