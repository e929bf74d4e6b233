/*
 * Shows one question of a stress test and records the user's yes, sometimes or no answer in the
 * activity-scoped TestViewModel. The question id arrives as a Long navigation argument, and
 * onViewCreated maps it to an index through the view model to pick the question's text and
 * picture. Each answer calls nextQuestion. It either reopens this same destination for id + 1 or,
 * after the last question, moves to the result screen with the day and the serialized answers. The
 * close button asks for confirmation and then pops back to the diary.
 */
package com.daldario.stressdiary.ui.test

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.daldario.stressdiary.Common
import com.daldario.stressdiary.R
import com.daldario.stressdiary.navigateSafe

/**
 * Same key that QuestionFragmentArgs and QuestionFragmentDirections use to write the argument; if
 * the Bundle lacks this key, getLong returns 0 and the first question is shown.
 */
private const val ARG_QUESTION_ID = "question_id"

class QuestionFragment : Fragment() {
    /**
     * Zero-based position of this question; stays 0 if the fragment has no arguments.
     */
    private var questionId: Int = 0
    /**
     * Scoped to the activity, so answers from earlier question fragments are still there when the
     * next one opens.
     */
    private val testViewModel: TestViewModel by activityViewModels()
    private val testResultViewModel: TestResultViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The navigation action writes the argument as a Long, so it is read with getLong and
            // narrowed to Int.
            questionId = it.getLong(ARG_QUESTION_ID).toInt()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_question, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The index, not questionId, picks the question text and picture; it must lie within the
        // test_questions array or the lookup throws.
        val index = testViewModel.getQuestionIndex(questionId)
        val questionText = requireView().findViewById<TextView>(R.id.question_text)
        questionText.text = resources.getStringArray(R.array.test_questions)[index]

        // Only indices 0 to 19 have a picture; any other index leaves the layout's ImageView as it
        // is.
        when (index) {
            0 -> requireView().findViewById<ImageView>(R.id.question_pic).setImageResource(R.drawable.pic_test_01)
            1 -> requireView().findViewById<ImageView>(R.id.question_pic).setImageResource(R.drawable.pic_test_02)
            2 -> requireView().findViewById<ImageView>(R.id.question_pic).setImageResource(R.drawable.pic_test_03)
            3 -> requireView().findViewById<ImageView>(R.id.question_pic).setImageResource(R.drawable.pic_test_04)
            4 -> requireView().findViewById<ImageView>(R.id.question_pic).setImageResource(R.drawable.pic_test_05)
            5 -> requireView().findViewById<ImageView>(R.id.question_pic).setImageResource(R.drawable.pic_test_06)
            6 -> requireView().findViewById<ImageView>(R.id.question_pic).setImageResource(R.drawable.pic_test_07)
            7 -> requireView().findViewById<ImageView>(R.id.question_pic).setImageResource(R.drawable.pic_test_08)
            8 -> requireView().findViewById<ImageView>(R.id.question_pic).setImageResource(R.drawable.pic_test_09)
            9 -> requireView().findViewById<ImageView>(R.id.question_pic).setImageResource(R.drawable.pic_test_10)
            10 -> requireView().findViewById<ImageView>(R.id.question_pic).setImageResource(R.drawable.pic_test_11)
            11 -> requireView().findViewById<ImageView>(R.id.question_pic).setImageResource(R.drawable.pic_test_12)
            12 -> requireView().findViewById<ImageView>(R.id.question_pic).setImageResource(R.drawable.pic_test_13)
            13 -> requireView().findViewById<ImageView>(R.id.question_pic).setImageResource(R.drawable.pic_test_14)
            14 -> requireView().findViewById<ImageView>(R.id.question_pic).setImageResource(R.drawable.pic_test_15)
            15 -> requireView().findViewById<ImageView>(R.id.question_pic).setImageResource(R.drawable.pic_test_16)
            16 -> requireView().findViewById<ImageView>(R.id.question_pic).setImageResource(R.drawable.pic_test_17)
            17 -> requireView().findViewById<ImageView>(R.id.question_pic).setImageResource(R.drawable.pic_test_18)
            18 -> requireView().findViewById<ImageView>(R.id.question_pic).setImageResource(R.drawable.pic_test_19)
            19 -> requireView().findViewById<ImageView>(R.id.question_pic).setImageResource(R.drawable.pic_test_20)
        }

        val questionNumber = requireView().findViewById<TextView>(R.id.question_number)
        // One-based counter against the number of answer slots, e.g. questionId 4 with 20 answers
        // shows "5 / 20".
        questionNumber.text = "${questionId+1} / ${testViewModel.answers.answers.size}"

        // Answers are scored yes = 2, sometimes = 1, no = 0, stored under questionId before moving
        // on.
        requireView().findViewById<MaterialButton>(R.id.question_yes).setOnClickListener {
            testViewModel.answerTheQuestion(questionId, 2)
            nextQuestion()
        }

        requireView().findViewById<MaterialButton>(R.id.question_sometimes).setOnClickListener {
            testViewModel.answerTheQuestion(questionId, 1)
            nextQuestion()
        }

        requireView().findViewById<MaterialButton>(R.id.question_no).setOnClickListener {
            testViewModel.answerTheQuestion(questionId, 0)
            nextQuestion()
        }

        requireView().findViewById<ImageButton>(R.id.question_close).setOnClickListener {
            MaterialAlertDialogBuilder(requireContext())
                .setTitle(getString(R.string.stress_dialog_cancel_header))
                .setMessage(getString(R.string.stress_dialog_cancel_text))
                .setPositiveButton(getString(R.string.answer_yes)) { dialog, _ ->
                    dialog.dismiss()
                    // popBackStack with inclusive false returns to the diary destination and keeps
                    // it on the stack, dropping every question fragment above it.
                    Common.tryToDo {
                        findNavController().popBackStack(R.id.navigation_diary, false)
                    }
                }
                .setNegativeButton(getString(R.string.button_cancel)) { dialog, _ ->
                    dialog.dismiss()
                }
                .create()
                .show()
        }
    }

    /**
     * The last question is the one whose id equals the answer count minus one. With 20 answers, id
     * 19 goes to the result screen with the day and answersString. Ids 0 to 18 open a new instance
     * of this fragment with id + 1, so each answered question adds one back-stack entry.
     */
    fun nextQuestion() {
        if (questionId == testViewModel.answers.answers.size - 1) {
            findNavController().navigateSafe(
                QuestionFragmentDirections.actionNavigationQuestionToNavigationTestresult(
                    testViewModel.answers.day, testViewModel.answers.answersString()
                )
            )
        } else {
            findNavController().navigateSafe(
                QuestionFragmentDirections.actionNavigationQuestionSelf(questionId + 1L)
            )
        }
    }
}
