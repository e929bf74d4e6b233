/*
 * Shows the diary's moments one per page in a swipeable pager and offers edit and delete actions
 * for the moment on the visible page. The pager is built from diaryViewModel's moment list, and
 * the current page lives in diaryViewModel, so it is shared in both directions. A swipe reports
 * the page through the page-change callback, and the page observer moves the pager to whatever
 * page the view model holds. A moment id passed in the arguments is read in onCreate and used only
 * once, when the first list arrives, to pick the opening page.
 */
package com.daldario.stressdiary.ui.moment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.daldario.stressdiary.Analytics
import com.daldario.stressdiary.Common
import com.daldario.stressdiary.R
import com.daldario.stressdiary.navigateSafe
import com.daldario.stressdiary.ui.diary.DiaryViewModel
import com.daldario.stressdiary.ui.settings.SettingsViewModel
import com.daldario.stressdiary.ui.tutorial.TutorialViewModel

class FragmentMomentViewContainer() : Fragment() {

    private val diaryViewModel : DiaryViewModel by activityViewModels()
    private val tutorialViewModel : TutorialViewModel by activityViewModels()
    private val settingsViewModel : SettingsViewModel by activityViewModels()

    /**
     * One callback instance, so onPause unregisters the same object that onResume registered.
     */
    private val pageChangeCallback = OnPageChangedCallback()
    /**
     * Id of the moment to open first; it is set back to null once applied so that later list
     * updates don't jump back to it.
     */
    var initMomentId: Long? = null
    private lateinit var momentViewAdapter: MomentViewAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        arguments?.let {
            // Bundle.getLong returns 0 when the key is missing, and a 0 id is skipped when the
            // list arrives.
            initMomentId = it.getLong("moment_id")
            // Clearing the arguments means a recreated fragment reads 0 here instead of reopening
            // the same moment over the page the user has since moved to.
            it.clear()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.momentview_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.navmenu_editmoment -> {
                // A null id means nothing is edited.
                shownMomentId()?.let { momentId ->
                    Common.tryToDo {
                        findNavController().navigateSafe(FragmentMomentViewContainerDirections.actionNavigationMomentViewToNavigationMomentedit(momentId))
                    }
                }
                true
            }
            R.id.navmenu_deletemoment -> {
                shownMomentId()?.let { momentId ->
                    val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_value, view as ViewGroup, false) as TextView
                    dialogView.text = diaryViewModel.momentNameById(momentId)
                    val deleteConfirmationDialog = MaterialAlertDialogBuilder(requireContext())
                        .setTitle(getString(R.string.delete_moment))
                        .setView(dialogView)
                        .setMessage(getString(R.string.delete_moment_hint))
                        .setPositiveButton(getString(R.string.button_delete)) { dialog, _ ->
                            dialog.dismiss()

                            diaryViewModel.deleteMoment(momentId) {
                                // The "moment deleted" message comes from diaryViewModel's message, as
                                // MainActivity shows it.
                            }
                        }
                        .setNegativeButton(getString(R.string.button_cancel)) { dialog, _ ->
                            dialog.dismiss()
                        }
                        .create()

                    deleteConfirmationDialog.show()
                }
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * The moment on the visible page, from the list the pager was built from: diaryViewModel's list
     * is re-sorted after an edit, while the pager keeps its adapter. Null while nothing is loaded.
     */
    private fun shownMomentId(): Long? = view?.findViewById<ViewPager2>(R.id.momentview_pager)
        ?.let { pager -> (pager.adapter as MomentViewAdapter?)?.momentList?.get(pager.currentItem)?.moment?.uid }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_moment_view_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Analytics.logFirebaseEvent("view_moment")

        diaryViewModel.allMoments.observe(viewLifecycleOwner) {
            // An empty list leaves this screen, since there is no page to show.
            if (it.size == 0) {
                findNavController().navigateUp()
            }

            // The adapter is rebuilt only when the number of moments changes. For example, editing
            // one of 5 moments keeps the count at 5 and returns here, while a delete that leaves 4
            // builds a new adapter.
            if ((view.findViewById<ViewPager2>(R.id.momentview_pager).adapter?.itemCount ?: 0) == it.size) {
                return@observe
            }

            momentViewAdapter = MomentViewAdapter(this, it)

            view.findViewById<ViewPager2>(R.id.momentview_pager).adapter = momentViewAdapter

            //load neighboring fragments
            view.findViewById<ViewPager2>(R.id.momentview_pager).offscreenPageLimit = 3

            // The opening page is chosen in this order: the passed moment id, then the page saved
            // in the view model, then page 0.
            var initPos: Int? = null
            initMomentId?.let { momentId ->
                if (momentId != 0L) {
                    it.indexOfFirst { it.moment?.uid == momentId }.let { pos ->
                        initPos = pos
                        // The pager jump happens below without animation, so the page is stored
                        // with smooth false.
                        diaryViewModel.setCurrentPage(pos, false)
                    }
                }

                initMomentId = null
            }

            view.findViewById<ViewPager2>(R.id.momentview_pager)
                .setCurrentItem(initPos ?: diaryViewModel.currentViewMomentPage.value?.page ?: 0, false)

            // The first moment ever viewed opens the pictures tutorial once, with its dragon.
            if (diaryViewModel.isTutorialNoPicsShown.value == false) {
                // getOrNull returns null when currentItem is outside the list, and in that case no
                // tutorial is opened.
                it.getOrNull(view.findViewById<ViewPager2>(R.id.momentview_pager).currentItem)?.moment?.let { mom ->
                    tutorialViewModel.setMomentForDragon(mom)
                    findNavController().navigateSafe(FragmentMomentViewContainerDirections.actionNavigationMomentViewToTutorialPicsFragment())
                }
            }

            // The pager is moved only when it is on a different page. A smooth request is then
            // stored again as non-smooth for the same page, so a later delivery to this observer
            // jumps without animating.
            diaryViewModel.currentViewMomentPage.observe(viewLifecycleOwner) { action ->
                if (view.findViewById<ViewPager2>(R.id.momentview_pager).currentItem != action.page) {
                    view.findViewById<ViewPager2>(R.id.momentview_pager).setCurrentItem(action.page, action.smooth)
                }

                if (action.smooth) {
                    diaryViewModel.setCurrentPage(action.page, false)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Page changes are reported only while the fragment is resumed. Registering the callback
        // doesn't report the page the pager is already on.
        view!!.findViewById<ViewPager2>(R.id.momentview_pager)
            .registerOnPageChangeCallback(pageChangeCallback)
    }

    override fun onPause() {
        super.onPause()
        view!!.findViewById<ViewPager2>(R.id.momentview_pager)
            .unregisterOnPageChangeCallback(pageChangeCallback)
    }

    inner class OnPageChangedCallback : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // A swipe is stored with smooth true, and the page observer then sets it back to false
            // without moving the pager, because the pager is already on that page.
            diaryViewModel.setCurrentPage(position, true)
        }
    }
}
