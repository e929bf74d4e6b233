/*
 * Shows the result of a stress test. The fragment rebuilds TestAnswers from the day and answer
 * string it receives as arguments and hands them to TestResultViewModel. It then redraws the whole
 * result screen each time the view model's testResults LiveData emits. On the first emission for a
 * test that neither exists nor was saved, it saves the test and may open a resistance-increase
 * dialog. The emitted object is kept in testResults so the toolbar actions can read its flags, and
 * each action path that leaves ends by returning to the diary destination.
 */
package com.daldario.stressdiary.ui.test

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.daldario.stressdiary.Analytics
import com.daldario.stressdiary.Common
import com.daldario.stressdiary.R
import com.daldario.stressdiary.database.TestAnswers
import com.daldario.stressdiary.navigateSafe
import com.daldario.stressdiary.ui.help.HelpLayoutBuilder

// the fragment initialization parameters
private const val ARG_DAY = "day"
private const val ARG_ANSWERS = "answers"

class TestResultFragment : Fragment() {
	/**
	 * Filled from the arguments in onCreate, like parAnswers; onViewCreated reads both with !!, so
	 * the fragment must be opened with both a day and an answers argument.
	 */
	private var day: Long? = null
	private val testResultViewModel: TestResultViewModel by viewModels()
	private var parAnswers: String? = null
	/**
	 * Null until the first LiveData emission, so until then both menu actions do nothing but still
	 * return true.
	 */
	private var testResults: TestResults? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		arguments?.let {
			day = it.getLong("day")
			parAnswers = it.getString("answers")
		}
		// Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
		// this fragment.
		setHasOptionsMenu(true)
	}

	override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
		inflater.inflate(R.menu.test_result_menu, menu)
		super.onCreateOptionsMenu(menu, inflater)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {

			// Ask before closing and discarding the test results
			android.R.id.home -> {
				// deleteTest is called only when testAlreadySaved is set, which the observer's
				// auto-save does; a test that only existed beforehand gets no delete call.
				testResults?.let {
					MaterialAlertDialogBuilder(requireContext())
						.setTitle(getString(R.string.stress_dialog_delete_header))
						.setMessage(getString(R.string.stress_dialog_delete_text))
						.setPositiveButton(getString(R.string.button_delete)) { dialog, _ ->
							if (it.testAlreadySaved) testResultViewModel.deleteTest()
							// With inclusive false, the diary destination stays and everything
							// above it is popped, including this screen.
							findNavController().popBackStack(R.id.navigation_diary, false)
							dialog.dismiss()
						}
						.setNegativeButton(getString(R.string.button_cancel)) { dialog, _ ->
							dialog.dismiss()
						}
						.create().show()
				}
			}

			// Save test answers and go to diary
			R.id.navmenu_testresult_save -> {
				testResults?.let {
					when {
						// There are three cases: an existing test asks before saving over it; a
						// test already saved by the observer but not pre-existing needs no new
						// write, so it only logs and leaves; a test with neither flag is saved
						// here. For example, exists=false and saved=true takes the first inner
						// branch.
						it.testAlreadyExists || it.testAlreadySaved -> {
							if (!it.testAlreadyExists) {
								Analytics.logFirebaseEvent("test_complete")
								findNavController().popBackStack(R.id.navigation_diary, false)
							} else {
								MaterialAlertDialogBuilder(requireContext())
									.setTitle(getString(R.string.stress_dialog_replace_header))
									.setMessage(getString(R.string.stress_dialog_replace_text))
									.setPositiveButton(getString(R.string.stress_dialog_replace_button)) { dialog, _ ->
										testResultViewModel.save()
										Analytics.logFirebaseEvent("test_complete")
										findNavController().popBackStack(R.id.navigation_diary, false)
										dialog.dismiss()
									}
									.setNegativeButton(getString(R.string.button_cancel)) { dialog, _ ->
										dialog.dismiss()
									}
									.create().show()
							}
						}
						else -> {
							testResultViewModel.save()
							Analytics.logFirebaseEvent("test_complete")
							findNavController().popBackStack(R.id.navigation_diary, false)
						}
					}
				}
			}
			else -> return super.onOptionsItemSelected(item)
		}
		return true
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		return inflater.inflate(R.layout.fragment_test_result, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// Set start test date in header
		requireView().findViewById<TextView>(R.id.testresult_date).text =
			Common.formatDate(day ?: 0)

		// Hide value and ring until model loads
		requireView().findViewById<TextView>(R.id.testresult_value).visibility =
			View.INVISIBLE
		requireView().findViewById<ImageView>(R.id.testresult_ring).visibility =
			View.INVISIBLE

		// Load test results
		val answers = TestAnswers(day!!)
		answers.loadAnswersFromString(parAnswers!!)
		testResultViewModel.loadAnswers(answers)

		// Start observing ViewModel
		testResultViewModel.testResults.observe(viewLifecycleOwner) { testResults ->

			// Remove all previously added views
			requireView().findViewById<LinearLayout>(R.id.testresult_container).removeAllViews()

			// Every emission rebuilds the container from scratch. A null emission therefore leaves
			// the container empty, while the value text and the ring keep their last state.
			testResults?.let {

				// Save test (only if it doesn't exist and hasn't already been saved)
				if (!it.testAlreadyExists && !it.testAlreadySaved) {
					testResultViewModel.save()
					// Marking the object keeps a later emission of the same object from saving
					// again. It also lets the save menu action skip straight to leaving.
					it.testAlreadySaved = true

					// Show additional resistance alert
					if (it.resistanceIncreaseValue != 0) {
						// The dialog opens only on the auto-save pass and only for a nonzero
						// resistanceIncreaseValue, so it appears at most once per results object.
						findNavController().navigateSafe(
							TestResultFragmentDirections
								.actionNavigationTestresultToNavigationDialogResistance(
									it.resistanceIncreaseValue
								)
						)
					}
				}
				this.testResults = it

				// Display resistance value
				requireView().findViewById<TextView>(R.id.testresult_value).visibility =
					View.VISIBLE
				requireView().findViewById<TextView>(R.id.testresult_value).text =
					"${it.resistance}%"

				// On help button click - open the "strategy" help page
				requireView().findViewById<ImageButton>(R.id.testresult_help).setOnClickListener {
					findNavController().navigateSafe(
						TestResultFragmentDirections.actionNavigationTestresultToNavigationHelp(
							"strategy",
							""
						)
					)
				}

				// Move scale ring in right position
				requireView().findViewById<ImageView>(R.id.testresult_ring).visibility =
					View.VISIBLE
				val params = requireView().findViewById<ImageView>(R.id.testresult_ring).layoutParams
						as ConstraintLayout.LayoutParams
				// Horizontal bias runs from 0 (left) to 1 (right). A resistance of 75 gives 0.75,
				// three quarters of the way along the scale, which treats resistance as a
				// percentage from 0 to 100.
				params.horizontalBias = it.resistance.toFloat() / 100
				// The changed bias takes effect only once the params are assigned back to the
				// view.
				requireView().findViewById<ImageView>(R.id.testresult_ring).layoutParams = params

				// Create help layout builder
				val builder = HelpLayoutBuilder(
					requireContext(),
					requireView().findViewById(R.id.testresult_container),
					layoutInflater,
					findNavController()
				)

				// Add header and description
				builder.addHeader(it.resistanceHeader)
					.addText(it.resistanceText1)
					.addText(it.resistanceText2)

				// The recommendations heading is added whenever sections exist, even if the filter
				// below leaves none of them visible.
				if (it.sections.isNotEmpty()) {
					builder.addSpace().addSpace()
						.addHeader(R.string.recomendations, 1)
						.addText(R.string.recomendations_text)
					val sections = it.sections.filter { it.isVisible }

					for (section: ResultSection in sections) {
						// Add section header
						builder.addSpace()
						builder.addHeader(section.name)

						// Add last action date if frequency is visible
						if (it.frequencyVisible) {
							// Every section gets the same date here, because lastDate comes from
							// the results and not from the section.
							builder.addHeaderByText(
								getString(
									R.string.stress_result_action_caption,
									Common.formatDate(it.lastDate, true)
								),
								5
							)
						}

						// Add first and second action & action times if exists
						section.action1?.let { action ->
							builder.addAction(
								action.icon,
								action.name,
								action.times(),
								section.isBad,
								action.isFreqVisible
							)
						}
						section.action2?.let { action ->
							builder.addAction(
								action.icon,
								action.name,
								action.times(),
								section.isBad,
								action.isFreqVisible
							)
						}

						// Add section descriptions
						section.texts.forEach { text ->
							builder.addText(text)
						}

						// Add page link - To section info page
						builder.addLink(
							R.string.stress_section_link,
							section.linkPage,
							null,
							fromStressResult = true
						)
					}
				}
			}
		}
	}
}
