/*
 * Drives the first step of recording a moment: the user picks one of six faces and may type a
 * note. Both values live in the activity-scoped MomentViewModel, so the later steps and the diary
 * can read them. LiveData observers push the view model's smile index and note into the views,
 * while click listeners and a TextWatcher write user input back, so data runs in a loop from view
 * to view model and back. Whether the moment is simple decides which of two buttons shows: one
 * logs the note and moves on to the next step, the other saves the moment at once and opens the
 * diary.
 */
package com.daldario.stressdiary.ui.moment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textview.MaterialTextView
import com.daldario.stressdiary.Analytics
import com.daldario.stressdiary.FilterViewModel
import com.daldario.stressdiary.MainActivity
import com.daldario.stressdiary.R
import com.daldario.stressdiary.navigateSafe
import com.daldario.stressdiary.ui.diary.DiaryViewModel
import java.util.Locale

class MomentFragment1 : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            MomentFragment1()
    }

    /**
     * Activity-scoped, so this instance is shared with the other fragments of the host activity
     * that request it, and the chosen smile and note outlive this fragment's view.
     */
    private val momentViewModel: MomentViewModel by activityViewModels()
    private val diaryViewModel: DiaryViewModel by activityViewModels()
    private val filterViewModel: FilterViewModel by activityViewModels()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_moment1, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Read once when the view is built; the two buttons below are set to opposite
        // visibilities, so exactly one of them is shown.
        val isSimple = momentViewModel.isSimpleMoment()

        requireView().findViewById<MaterialButton>(R.id.moment_button_1).apply {
            visibility = if (isSimple) View.GONE else View.VISIBLE
        }

        requireView().findViewById<MaterialButton>(R.id.moment_button_1_over).apply {
            visibility = if (isSimple) View.VISIBLE else View.GONE
        }

        // Maps the index onto the six faces. Index 2 selects only moment_smile_3 and deselects the
        // rest; an index outside 0..5 selects none.
        momentViewModel.smileInd.observe(viewLifecycleOwner, object : Observer<Int?> {
            override fun onChanged(smileInd: Int?) {
                requireView().findViewById<ImageButton>(R.id.moment_smile_1).isSelected =
                        smileInd != null && smileInd == 0
                requireView().findViewById<ImageButton>(R.id.moment_smile_2).isSelected =
                        smileInd != null && smileInd == 1
                requireView().findViewById<ImageButton>(R.id.moment_smile_3).isSelected =
                        smileInd != null && smileInd == 2
                requireView().findViewById<ImageButton>(R.id.moment_smile_4).isSelected =
                        smileInd != null && smileInd == 3
                requireView().findViewById<ImageButton>(R.id.moment_smile_5).isSelected =
                        smileInd != null && smileInd == 4
                requireView().findViewById<ImageButton>(R.id.moment_smile_6).isSelected =
                        smileInd != null && smileInd == 5

                // The same index picks the caption from the smile_texts array, lowercased with the
                // device locale; a negative index leaves the caption empty.
                requireView().findViewById<MaterialTextView>(R.id.moment_status_text).apply {
                    val strText =
                            if (smileInd!! >= 0) this@MomentFragment1.resources.getStringArray(R.array.smile_texts)[smileInd].toLowerCase(
                                    Locale.getDefault()
                            )
                            else ""

                    text = strText
                }

                // Both buttons stay disabled while the index is negative, so neither path can go
                // on until a face is chosen.
                requireView().findViewById<MaterialButton>(R.id.moment_button_1)
                        .apply { isEnabled = smileInd!! >= 0 }
                requireView().findViewById<MaterialButton>(R.id.moment_button_1_over)
                        .apply { isEnabled = smileInd!! >= 0 }
            }
        })

        momentViewModel.smileText.also {
            it.observe(viewLifecycleOwner, object : Observer<String?> {
                override fun onChanged(string: String?) {
                    // Only writes when the text differs. setText fires the TextWatcher below,
                    // which calls setSmileText again, and it also moves the cursor. Skipping equal
                    // values stops that round trip while the user types.
                    if (requireView().findViewById<TextInputEditText>(R.id.moment_smile_text).text.toString() != string) {
                        requireView().findViewById<TextInputEditText>(R.id.moment_smile_text)
                                .setText(string)
                    }
                }
            })

        }
        requireView().findViewById<TextInputEditText>(R.id.moment_smile_text)
                .apply { addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                    ) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }

                    // Every edit is copied into the view model, so the note is kept when the view
                    // is recreated and is available to later steps.
                    override fun afterTextChanged(s: Editable?) {
                        momentViewModel.setSmileText(s.toString())
                    }
                }) }

        // Each face sets its own index, from 0 for moment_smile_1 up to 5 for moment_smile_6,
        // matching the checks in the smileInd observer. That observer then updates the selection,
        // the caption and the buttons.
        requireView().findViewById<ImageButton>(R.id.moment_smile_1)
            .apply {
                setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    momentViewModel.setSmileInd(0)
                }
                })
        }

        requireView().findViewById<ImageButton>(R.id.moment_smile_2)
                .apply {
                    setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            momentViewModel.setSmileInd(1)
                        }
                    })
                }

        requireView().findViewById<ImageButton>(R.id.moment_smile_3)
                .apply {
                    setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            momentViewModel.setSmileInd(2)
                        }
                    })
                }

        requireView().findViewById<ImageButton>(R.id.moment_smile_4)
                .apply {
                    setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            momentViewModel.setSmileInd(3)
                        }
                    })
                }

        requireView().findViewById<ImageButton>(R.id.moment_smile_5)
                .apply {
                    setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            momentViewModel.setSmileInd(4)
                        }
                    })
                }

        requireView().findViewById<ImageButton>(R.id.moment_smile_6)
                .apply {
                    setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            momentViewModel.setSmileInd(5)
                        }
                    })
                }

        requireView().findViewById<MaterialButton>(R.id.moment_button_1).apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val navController = findNavController()

                    // The note is read from the field at click time and logged before navigating;
                    // this path does not save the moment.
                    val note = requireView().findViewById<TextInputEditText>(R.id.moment_smile_text)
                    Analytics.logScreenMoment3(note.text.toString())

                    // Navigates by destination id rather than through one of the generated
                    // actions.
                    navController.navigateSafe(
                        R.id.navigation_moment4
                    )

                }
            })
        }

        // The NavController is looked up once while the view is created, and the click listener
        // below uses it.
        val navCon = findNavController()
        requireView().findViewById<MaterialButton>(R.id.moment_button_1_over).apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    // Stores the start of the day of the moment's timestamp in the shared
                    // DiaryViewModel; the value becomes null when no timestamp is set.
                    diaryViewModel.addedMomentToDay = (
                            momentViewModel.timestamp.value?.let {
                                MainActivity.startOfDay(
                                        it
                                )
                            })
                    // The situation index is set before saveMoment, so the saved moment carries
                    // it.
                    momentViewModel.setSituationInd(1)
                    momentViewModel.saveMoment(true)

                    // Clears the main filter before the diary opens.
                    filterViewModel.resetMainFilter()

                    navCon.navigateSafe(MomentFragment1Directions.actionNavigationMoment1ToNavigationDiary())

                }
            })
        }

    }

}
