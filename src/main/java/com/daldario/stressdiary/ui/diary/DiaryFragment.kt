/*
 * Shows the diary list and switches between an empty-state prompt and a RecyclerView, using view
 * models shared with the host activity. Observers are nested: each isShortViewType emission builds
 * a new adapter and attaches the allDiaryItems observer, and each non-empty list emission attaches
 * the isTutorialShown observer with that list. The isFiltered, isShortView and hasNoData flags are
 * written by these observers and read when the options menu is rebuilt after
 * invalidateOptionsMenu. The menu can open the filter screen or change the view type, and the
 * onboarding and tutorial screens are opened by posted, delayed navigation.
 */
package com.daldario.stressdiary.ui.diary

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.daldario.stressdiary.Analytics
import com.daldario.stressdiary.FilterViewModel
import com.daldario.stressdiary.R
import com.daldario.stressdiary.navigateSafe
import com.daldario.stressdiary.ui.moment.MomentViewModel
import com.daldario.stressdiary.ui.tutorial.TutorialScenario
import com.daldario.stressdiary.ui.tutorial.TutorialViewModel

class DiaryFragment : Fragment() {

    /**
     * Scoped with activityViewModels, so these instances belong to the activity and survive this
     * fragment's view being recreated.
     */
    private val diaryViewModel: DiaryViewModel by activityViewModels()
    private val filterViewModel: FilterViewModel by activityViewModels()
    private val momentViewModel: MomentViewModel by activityViewModels()
    private val tutorialViewModel: TutorialViewModel by activityViewModels()
    /**
     * Written by the observers in onViewCreated; each change is followed by invalidateOptionsMenu,
     * so onCreateOptionsMenu runs again and reads the new values.
     */
    private var isFiltered = false
    private var isShortView = false
    private var hasNoData = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_diary, container, false)
    }

    /**
     * Items are inflated only when the diary has data or a filter is active. For example,
     * hasNoData = true and isFiltered = false gives an empty menu, while an empty but filtered
     * list keeps the menu so the filter can still be changed.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        //if no data - hide menu items
        if (!hasNoData || isFiltered) {
            inflater.inflate(R.menu.diary_menu, menu)
            //set correct icon for filter_state
            if (isFiltered) {
                menu.findItem(R.id.navmenu_filter)
                    ?.setIcon(
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.ic_filter_on
                        )
                    )
            } else {
                menu.findItem(R.id.navmenu_filter)
                    ?.setIcon(
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.ic_filter_off
                        )
                    )
            }
            //set correct icon for view_type
            if (isShortView) {
                // The icon names the other view type: in short view it shows the full-view icon,
                // otherwise the short-view icon.
                menu.findItem(R.id.navmenu_viewtype)
                    ?.setIcon(
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.ic_full_view
                        )
                    )
            } else {
                menu.findItem(R.id.navmenu_viewtype)
                    ?.setIcon(
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.ic_short_view
                        )
                    )
            }
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    // Handle select menu item
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.navmenu_filter -> {
                // Moment and filter state are cleared before the filter screen opens, and
                // returning true consumes the click.
                momentViewModel.clearAll()
                filterViewModel.clearFilter()
                findNavController().navigateSafe(DiaryFragmentDirections.actionNavigationDiaryToNavigationFilter())
                return true
            }
            R.id.navmenu_viewtype -> {
                // Only the view model is changed here; the list and the menu icon are updated in
                // the isShortViewType observer when that value is emitted.
                diaryViewModel.switchViewType()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findNavController()
        // When onboarding is not yet shown, navigation is posted 10 ms later on the main looper,
        // after this callback returns. Any exception from it is ignored, so a failed navigation
        // leaves the diary on screen.
        diaryViewModel.isOnboardShown.observe(viewLifecycleOwner, { result ->
            if (!result) {
                Handler(Looper.getMainLooper()).postDelayed({
                    try {
                        findNavController().navigateSafe(DiaryFragmentDirections.actionNavigationDiaryToOnboard01Fragment())
                    } catch (e: Exception) {
                    }
                }, 10)
            }
        })


        // A null filter counts as unfiltered; otherwise any one of the five flags being true marks
        // the list as filtered, and the menu is rebuilt to switch the filter icon.
        diaryViewModel.filter.observe(viewLifecycleOwner, { filterOptions ->
            isFiltered = false
            if (filterOptions != null) {
                isFiltered =
                    filterOptions.filterResult || filterOptions.filterSmile || filterOptions.filterEvents
                            || filterOptions.filterStress || filterOptions.filterDateTime
            }
            requireActivity().invalidateOptionsMenu()
        })

        diaryViewModel.isShortViewType.observe(viewLifecycleOwner, { result ->
            isShortView = result
            requireActivity().invalidateOptionsMenu()

            val recyclerView =
                requireView().findViewById<RecyclerView>(R.id.diary_recview)
            // A new layout manager is set on each emission together with the new adapter.
            recyclerView.layoutManager = LinearLayoutManager(context)
            // The view type is fixed when the adapter is built, so every view type change builds a
            // new adapter and data observer, and drops the previous adapter's observer.
            val adapter = DiaryRecyclerViewAdapter(isShortView)
            requireView().findViewById<RecyclerView>(R.id.diary_recview).adapter =
                adapter
            //observe data to fill recyclerview
            diaryViewModel.allDiaryItems.removeObservers(viewLifecycleOwner)
            // The empty state needs both an empty list and a null addedMomentToDay. An empty list
            // with addedMomentToDay set takes the else branch and shows an empty RecyclerView
            // instead of the prompt.
            diaryViewModel.allDiaryItems.observe(viewLifecycleOwner, { result ->
                if (result.size == 0 && diaryViewModel.addedMomentToDay == null) {
                    requireView().findViewById<ScrollView>(R.id.diary_scroll_needfill).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.diary_text_needfill1).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.diary_text_needfill2).visibility =
                        View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.diary_img_needfill).visibility =
                        View.VISIBLE
                    // The image and the button below both lead to the same test screen.
                    requireView().findViewById<ImageView>(R.id.diary_img_needfill)
                        .setOnClickListener {
                            findNavController().navigateSafe(DiaryFragmentDirections.actionNavigationDiaryToNavigationTest())
                        }
                    requireView().findViewById<MaterialButton>(R.id.diary_button_needfill).visibility =
                        View.VISIBLE
                    requireView().findViewById<MaterialButton>(R.id.diary_button_needfill)
                        .setOnClickListener {
                            findNavController().navigateSafe(DiaryFragmentDirections.actionNavigationDiaryToNavigationTest())
                        }
                    requireView().findViewById<RecyclerView>(R.id.diary_recview).visibility =
                        View.GONE
                    requireView().findViewById<ImageView>(R.id.diary_low_dragon).visibility =
                        View.GONE
                    // The menu is rebuilt only when hasNoData changes, not on every empty
                    // emission.
                    if (!hasNoData) {
                        hasNoData = true
                        requireActivity().invalidateOptionsMenu()
                    }
                } else {
                    // Leaving the empty state turns the menu back on.
                    if (hasNoData) {
                        hasNoData = false
                        requireActivity().invalidateOptionsMenu()
                    }
                    requireView().findViewById<ScrollView>(R.id.diary_scroll_needfill).visibility =
                        View.GONE
                    requireView().findViewById<TextView>(R.id.diary_text_needfill1).visibility =
                        View.GONE
                    requireView().findViewById<TextView>(R.id.diary_text_needfill2).visibility =
                        View.GONE
                    requireView().findViewById<ImageView>(R.id.diary_img_needfill).visibility =
                        View.GONE
                    requireView().findViewById<MaterialButton>(R.id.diary_button_needfill).visibility =
                        View.GONE
                    requireView().findViewById<RecyclerView>(R.id.diary_recview).visibility =
                        View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.diary_low_dragon).visibility =
                        View.VISIBLE

                    //firebaseEvent
                    val momentsCount = result.filter { it.itemType == DiaryItem.DIARY_ITEM_MOMENT }.size.toString()
                    // Only moment-type items are counted and the count is sent as a string; for
                    // example, 3 moments and 2 day items give "3". The same value is logged as an
                    // event and stored as a user property.
                    Analytics.logFirebaseEvent("diaryView", "moments", momentsCount)
                    Analytics.logFirebaseUserProperty("moment_count", momentsCount)

                    //recview filling
                    val diffResult = DiffUtil.calculateDiff(
                        DiaryDiffUtil(
                            adapter.values,
                            result
                        ),
                        false
                    )
                    // The diff above was computed synchronously against adapter.values before it
                    // is changed here. The list is then replaced in place, and dispatchUpdatesTo
                    // sends only the changed rows to the adapter, without move detection.
                    adapter.values.clear()
                    adapter.values.addAll(result)
                    diffResult.dispatchUpdatesTo(adapter)
                    // After each update the list returns to its first item.
                    requireView().findViewById<RecyclerView>(R.id.diary_recview)
                        .scrollToPosition(0)

                    // The tutorial check uses the result list captured from this emission, not
                    // later ones; the observer of an earlier emission is dropped.
                    diaryViewModel.isTutorialShown.removeObservers(viewLifecycleOwner)
                    diaryViewModel.isTutorialShown.observe(viewLifecycleOwner,{ tutorialStatus ->
                        //------Show tutorial scenarios
                        val momentsNotEmpty =
                            result.find { it.itemType == DiaryItem.DIARY_ITEM_MOMENT } != null
                        // A test counts as done when any day item has a non-null resistance;
                        // moments count when any moment item exists.
                        val testDone = result.filter { it.itemType == DiaryItem.DIARY_ITEM_DAY }.find {
                            it.itemDay?.resistance != null
                        } != null
                        //------[ONLY_MOMENT] momentsNotEmpty == true & firstTestDone == true
                        if (!tutorialStatus.onlyMoment || !tutorialStatus.onlyTest) {
                            // At least one tutorial must still be unshown. Scenarios are tried in
                            // order: moments plus test with onlyMoment unshown gives ONLY_MOMENT;
                            // moments without test with both unshown gives TEST_AND_MOMENT; test
                            // without moments with onlyTest unshown gives ONLY_TEST. For example,
                            // moments without test while onlyTest is already shown matches no
                            // branch.
                            if (momentsNotEmpty && testDone && !tutorialStatus.onlyMoment) {
                                // The scenario is stored in the shared tutorial view model before
                                // navigating, 1500 ms later; any exception is ignored.
                                Handler(Looper.getMainLooper()).postDelayed({
                                    try {
                                        tutorialViewModel.scenario = TutorialScenario.ONLY_MOMENT
                                        findNavController().navigateSafe(DiaryFragmentDirections.actionNavigationDiaryToTutorial01Fragment())
                                    } catch (e: Exception) {
                                    }
                                }, 1500)
                            }
                            //------[TEST_AND_MOMENT] momentsNotEmpty == true & firstTestDone == false
                            else if (momentsNotEmpty && !testDone && !tutorialStatus.onlyMoment && !tutorialStatus.onlyTest) {
                                // This scenario opens the same first tutorial screen as
                                // ONLY_MOMENT.
                                Handler(Looper.getMainLooper()).postDelayed({
                                    try {
                                        tutorialViewModel.scenario = TutorialScenario.TEST_AND_MOMENT
                                        findNavController().navigateSafe(DiaryFragmentDirections.actionNavigationDiaryToTutorial01Fragment())
                                    } catch (e: Exception) {
                                    }
                                }, 1500)
                            }
                            //------[ONLY_TEST] momentsNotEmpty == false & firstTestDone == true
                            else if (!momentsNotEmpty && testDone && !tutorialStatus.onlyTest) {
                                // Only this scenario opens the second tutorial screen.
                                Handler(Looper.getMainLooper()).postDelayed({
                                    try {
                                        tutorialViewModel.scenario = TutorialScenario.ONLY_TEST
                                        findNavController().navigateSafe(DiaryFragmentDirections.actionNavigationDiaryToTutorial02Fragment())
                                    } catch (e: Exception) {
                                    }
                                }, 1500)
                            }
                        }
                    })
                }
            })
        })
    }
}
