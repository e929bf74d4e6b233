/*
 * Shows one diary moment read-only, as a page inside a parent fragment's ViewPager2. onViewCreated
 * asks the activity-wide DiaryViewModel for the moment and loads it into this page's own
 * MomentViewModel. Each LiveData field of that model then fills one part of the layout: date and
 * time, day actions, cause, event, free texts, the stress level, and the smile and situation
 * hints. The pictures setting chooses between a dragon image and a plain percentage ring. Buttons
 * page the parent pager, open the actions or help screens, or write the dragon view to a PNG and
 * hand it to a share chooser.
 */
package com.daldario.stressdiary.ui.moment

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.ViewPager2
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.daldario.stressdiary.Analytics
import com.daldario.stressdiary.Common
import com.daldario.stressdiary.MainActivity
import com.daldario.stressdiary.R
import com.daldario.stressdiary.navigateSafe
import com.daldario.stressdiary.ui.diary.DiaryViewModel
import com.daldario.stressdiary.ui.settings.SettingsViewModel
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

private const val ARG_MOMENT_ID = "moment_id"

/**
 * Each instance expects its parent fragment's view to hold a ViewPager2 with id momentview_pager;
 * all the paging clicks below look it up there.
 */
class FragmentMomentView : Fragment() {

    private val diaryViewModel: DiaryViewModel by activityViewModels()
    /**
     * Scoped to this fragment, so each pager page keeps its own moment. The diary and settings
     * models are scoped to the activity and shared with other screens.
     */
    private val momentViewModel: MomentViewModel by viewModels()
    private val settingsViewModel: SettingsViewModel by activityViewModels()
    /**
     * Null means no moment; onViewCreated then loads nothing, and the first/last queries run with
     * -1.
     */
    private var momentId: Long? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A stored -1 marks "no moment" and becomes null. A bundle without the key gives 0 from
        // getLong, and 0 is kept as an id.
        arguments?.let {
            momentId = it.getLong("moment_id")
            if (momentId == -1L) momentId = null
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_moment_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is cleared only when it holds no moment or a different one, so a view
        // recreated for the same moment keeps the state it already loaded.
        momentId?.let { it ->
            if (momentViewModel.momentId == null || momentViewModel.momentId!! != it)
                momentViewModel.clearAll()
        // Every emission from the diary runs loadMoment again, which in turn fires all the field
        // observers registered below.
        diaryViewModel.momentById(it).observe(this.viewLifecycleOwner,{ diaryObj ->
            momentViewModel.loadMoment(diaryObj)
        })
        }
        // The date and time are formatted once and shown in three labels; the dragon caption puts
        // time before date, as in "time date".
        momentViewModel.timestamp.observe(this.viewLifecycleOwner,{
            val date = Common.formatDate(it)
            val time = Common.formatTime(it)
            requireView().findViewById<TextView>(R.id.momentview_date).text = date
            requireView().findViewById<TextView>(R.id.momentview_time).text = time
            requireView().findViewById<TextView>(R.id.momentview_dragon_text).text = "$time $date"
            // A timestamp of 0 counts as no moment, so the actions strip is cleared. Otherwise the
            // day's actions are looked up with the timestamp passed through
            // MainActivity.startOfDay.
            if (it == 0L)
                Common.setActions(requireView().findViewById(R.id.momentview_actions), null)
            else {
                diaryViewModel.actionsByDay(MainActivity.startOfDay(momentViewModel.timestamp.value ?: 0)).observe(this.viewLifecycleOwner,{ actions ->
                    Common.setActions(requireView().findViewById(R.id.momentview_actions), actions, true)
                })
            }
        })
        // An empty string hides the whole input layout and any other value shows and fills it. The
        // event, smile and situation texts below follow the same rule.
        momentViewModel.causeText.observe(this.viewLifecycleOwner,{
            requireView().findViewById<TextInputLayout>(R.id.momentview_cause_layout).visibility = if (it != "") View.VISIBLE else View.GONE
            requireView().findViewById<TextInputEditText>(R.id.momentview_cause).setText(it)
        })
        // A null cause hides both the label and the value; the "" fallback only keeps the text
        // assignment non-null.
        momentViewModel.causeValue.observe(this.viewLifecycleOwner,{
            requireView().findViewById<TextView>(R.id.momentview_cause_label).visibility = if (it == null) View.GONE else View.VISIBLE
            requireView().findViewById<TextView>(R.id.momentview_cause_value).visibility = if (it == null) View.GONE else View.VISIBLE
            requireView().findViewById<TextView>(R.id.momentview_cause_value).text = it?:""
        })
        momentViewModel.eventText.observe(this.viewLifecycleOwner,{
            requireView().findViewById<TextInputLayout>(R.id.momentview_event_text_layout).visibility = if (it != "") View.VISIBLE else View.GONE
            requireView().findViewById<TextInputEditText>(R.id.momentview_event_text).setText(it)
        })
        momentViewModel.smileText.observe(this.viewLifecycleOwner,{
            requireView().findViewById<TextInputLayout>(R.id.momentview_smile_text_layout)
                    .visibility = if (it != "") View.VISIBLE else View.GONE
            requireView().findViewById<TextInputEditText>(R.id.momentview_smile_text).setText(it)
        })
        momentViewModel.situationText.observe(this.viewLifecycleOwner,{
            requireView().findViewById<TextInputLayout>(R.id.momentview_result_text_layout)
                    .visibility = if (it != "") View.VISIBLE else View.GONE
            requireView().findViewById<TextInputEditText>(R.id.momentview_result_text).setText(it)
        })
        momentViewModel.event.observe(this.viewLifecycleOwner,{
            // Shows an empty label when the event or its name is null.
            requireView().findViewById<TextView>(R.id.momentview_event).text = it?.name?:""
        })
        momentViewModel.stressInd.observe(this.viewLifecycleOwner,{
            // If the setting has not been read yet, the dragon layout is used by default.
            val showDragon = settingsViewModel.picturesEnabled.value ?: true
            // Turns the 0-based stress index into a percentage in steps of ten. For example, index
            // 0 gives 10, index 4 gives 50 and index 9 gives 100.
            val value = (it + 1) * 10
            if (showDragon) {
                requireView().findViewById<FrameLayout>(R.id.momentview_dragon_container).visibility = View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.momentview_nopics_container).visibility = View.GONE
                requireView().findViewById<ImageButton>(R.id.momentview_button_share).visibility = View.VISIBLE
                // Indexes pair up onto five pictures: 0–1 give dragon_10, 2–3 give 30, 4–5 give
                // 50, 6–7 give 70 and 8–9 give 90. Any index outside 0..9 leaves the previous
                // picture in place.
                when (it) {
                    0 -> requireView().findViewById<ImageView>(R.id.momentview_dragon).setImageResource(R.drawable.dragon_10)
                    1 -> requireView().findViewById<ImageView>(R.id.momentview_dragon).setImageResource(R.drawable.dragon_10)
                    2 -> requireView().findViewById<ImageView>(R.id.momentview_dragon).setImageResource(R.drawable.dragon_30)
                    3 -> requireView().findViewById<ImageView>(R.id.momentview_dragon).setImageResource(R.drawable.dragon_30)
                    4 -> requireView().findViewById<ImageView>(R.id.momentview_dragon).setImageResource(R.drawable.dragon_50)
                    5 -> requireView().findViewById<ImageView>(R.id.momentview_dragon).setImageResource(R.drawable.dragon_50)
                    6 -> requireView().findViewById<ImageView>(R.id.momentview_dragon).setImageResource(R.drawable.dragon_70)
                    7 -> requireView().findViewById<ImageView>(R.id.momentview_dragon).setImageResource(R.drawable.dragon_70)
                    8 -> requireView().findViewById<ImageView>(R.id.momentview_dragon).setImageResource(R.drawable.dragon_90)
                    9 -> requireView().findViewById<ImageView>(R.id.momentview_dragon).setImageResource(R.drawable.dragon_90)
                }
                requireView().findViewById<TextView>(R.id.momentview_dragon_value_stress).text = Common.formatIntPercent(value)
            } else {
                requireView().findViewById<FrameLayout>(R.id.momentview_dragon_container).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.momentview_nopics_container).visibility = View.VISIBLE
                // INVISIBLE rather than GONE, so the share button keeps its space in the layout
                // while it cannot be seen.
                requireView().findViewById<ImageButton>(R.id.momentview_button_share).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.momentview_nopics_value_stress).text = Common.formatIntPercent(value)
                // The ring's horizontal bias is the percentage divided by 100. Index 4 gives 0.5,
                // which centres the ring, and index 9 gives 1.0, at the right end. Assigning the
                // params back makes the view lay out again with the new bias.
                val params = requireView().findViewById<ImageView>(R.id.momentview_nopics_ring).layoutParams as ConstraintLayout.LayoutParams
                params.horizontalBias = value.toFloat()/100
                requireView().findViewById<ImageView>(R.id.momentview_nopics_ring).layoutParams = params
                // The neighbouring percentages appear only in the no-pictures layout and only when
                // a moment id is known. A null value hides that side's label but keeps its space.
                momentId?.let { momId ->
                    diaryViewModel.prevMomentPrc(momId).observe(this.viewLifecycleOwner, { left ->
                        if (left == null)
                            requireView().findViewById<TextView>(R.id.momentview_nopics_left).visibility = View.INVISIBLE
                        else {
                            requireView().findViewById<TextView>(R.id.momentview_nopics_left).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.momentview_nopics_left).text = Common.formatIntPercent(left)
                            requireView().findViewById<TextView>(R.id.momentview_nopics_left)
                                .setOnClickListener {
                                    // Tapping a neighbour moves the parent pager by one page. If
                                    // no pager is found, curPos is null and nothing happens.
                                    val curPos = (parentFragment?.requireView()?.findViewById<ViewPager2>(R.id.momentview_pager))?.currentItem
                                    if (curPos != null) parentFragment?.requireView()?.findViewById<ViewPager2>(R.id.momentview_pager)?.setCurrentItem(curPos-1, true)
                                }
                        }
                    })
                    diaryViewModel.nextMomentPrc(momId).observe(this.viewLifecycleOwner, { right ->
                        if (right == null)
                            requireView().findViewById<TextView>(R.id.momentview_nopics_right).visibility = View.INVISIBLE
                        else {
                            requireView().findViewById<TextView>(R.id.momentview_nopics_right).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.momentview_nopics_right).text = Common.formatIntPercent(right)
                            requireView().findViewById<TextView>(R.id.momentview_nopics_right)
                                .setOnClickListener {
                                    val curPos = (parentFragment?.requireView()?.findViewById<ViewPager2>(R.id.momentview_pager))?.currentItem
                                    if (curPos != null) parentFragment?.requireView()?.findViewById<ViewPager2>(R.id.momentview_pager)?.setCurrentItem(curPos+1, true)
                                }
                        }
                    })
                }
            }
            // The enhance button is hidden only at index 4 (50%). The `it` inside the click
            // handler is the stress index captured when this observer ran, so a lower index opens
            // the "increase" help and a higher one opens "habitlow", both with a null tag.
            if (it == 4)
                requireView().findViewById<MaterialButton>(R.id.momentview_button_enhance).visibility = View.GONE
            else {
                requireView().findViewById<MaterialButton>(R.id.momentview_button_enhance).visibility = View.VISIBLE
                requireView().findViewById<MaterialButton>(R.id.momentview_button_enhance).setOnClickListener { _ ->
                    Common.tryToDo {  findNavController().navigateSafe(
                        FragmentMomentViewContainerDirections.actionNavigationMomentViewToNavigationHelp(
                            if (it < 4) "increase" else "habitlow",
                            null
                        )
                    )
                }
                }
            }
        })
        momentViewModel.smileInd.observe(this.viewLifecycleOwner,{
            // A negative index leaves the hint and picture unchanged. Any other index selects an
            // entry from smile_texts, so it must be below that array's length.
            if (it >= 0) {
                requireView().findViewById<TextView>(R.id.momentview_smile_hint).text = resources.getStringArray(R.array.smile_texts)[it]
                Common.setSmilePic(requireView().findViewById<ImageView>(R.id.momentview_smile_pic), it)
            }
        })
        momentViewModel.situationInd.observe(this.viewLifecycleOwner,{
            // Same rule as the smile hint, using the situation_texts array and the result picture.
            if (it >= 0) {
                requireView().findViewById<TextView>(R.id.momentview_result_hint).text = resources.getStringArray(R.array.situation_texts)[it]
                Common.setResultPic(requireView().findViewById<ImageView>(R.id.momentview_result_pic), it)
            }
        })

        // The right arrow is disabled on the last moment and the left arrow on the first. With no
        // id, both queries are made with -1.
        diaryViewModel.isLastMoment(momentId ?: -1).observe(this.viewLifecycleOwner,{ isLast ->
            requireView().findViewById<ImageButton>(R.id.momentview_button_right).isEnabled = !isLast
        })
        diaryViewModel.isFirstMoment(momentId ?: -1).observe(this.viewLifecycleOwner,{ isFirst ->
            requireView().findViewById<ImageButton>(R.id.momentview_button_left).isEnabled = !isFirst
        })

        // The actions button and the actions strip both open the actions screen for the moment's
        // day. Nothing happens until a timestamp has been loaded.
        requireView().findViewById<ImageButton>(R.id.momentview_button_actions).setOnClickListener {
            momentViewModel.timestamp.value?.let {
                Common.tryToDo { view.findNavController().navigateSafe(
                        FragmentMomentViewContainerDirections.actionNavigationMomentViewToNavigationActions(
                                MainActivity.startOfDay(it)
                        )
                ) }
            }
        }
        requireView().findViewById<FlexboxLayout>(R.id.momentview_actions).setOnClickListener {
            momentViewModel.timestamp.value?.let {
                Common.tryToDo { view.findNavController().navigateSafe(
                    FragmentMomentViewContainerDirections.actionNavigationMomentViewToNavigationActions(
                        MainActivity.startOfDay(it)
                    )
                ) }
            }
        }
        // The arrows step the parent pager forward or back by one page with a smooth scroll. If
        // there is no pager, curPos is null and the tap does nothing.
        requireView().findViewById<ImageButton>(R.id.momentview_button_right).setOnClickListener {
            val curPos = (parentFragment?.requireView()?.findViewById<ViewPager2>(R.id.momentview_pager))?.currentItem
            if (curPos != null) parentFragment?.requireView()?.findViewById<ViewPager2>(R.id.momentview_pager)?.setCurrentItem(curPos+1, true)
        }
        requireView().findViewById<ImageButton>(R.id.momentview_button_left).setOnClickListener {
            val curPos = (parentFragment?.requireView()?.findViewById<ViewPager2>(R.id.momentview_pager))?.currentItem
            if (curPos != null) parentFragment?.requireView()?.findViewById<ViewPager2>(R.id.momentview_pager)?.setCurrentItem(curPos-1, true)
        }
        requireView().findViewById<ImageButton>(R.id.momentview_button_share).setOnClickListener {
            //share dragon
            requireView().findViewById<FrameLayout>(R.id.momentview_dragon_container).drawingCacheBackgroundColor = Color.WHITE
            requireView().findViewById<FrameLayout>(R.id.momentview_dragon_container).buildDrawingCache(true)
            // The bitmap is copied before destroyDrawingCache releases the cached one, so the copy
            // stays usable for compressing below.
            val bitmap = requireView().findViewById<FrameLayout>(
                R.id.momentview_dragon_container).getDrawingCache(true).copy(Bitmap.Config.ARGB_8888, false)
            requireView().findViewById<FrameLayout>(R.id.momentview_dragon_container).destroyDrawingCache()
            // A random UUID name means each share writes a new file in the app's external pictures
            // directory.
            val file = File(requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "${UUID.randomUUID()}.png")
            val out = FileOutputStream(file)
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.close()
            // FileProvider turns the file into a content URI under this authority, which must
            // match a provider declared with the same authority.
            val uri = FileProvider.getUriForFile(requireContext(), "com.daldario.stressdiary.provider", file)
            val shareIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_STREAM, uri)
                type = "image/png"
            }
            Analytics.logFirebaseEvent("shareDragon")
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_with)))
        }
    }

    override fun onPause() {
        // The scroll-to-top is posted so it runs after the current frame, and the page is back at
        // the top when it is shown again. Smooth scrolling is switched off around fullScroll so
        // the jump is instant. The empty catch ignores any failure, such as requireView throwing
        // when the view is already gone by the time the runnable runs.
        requireView().findViewById<ScrollView>(R.id.momentview_scrollview).post {
            try {
                requireView().findViewById<ScrollView>(R.id.momentview_scrollview).isSmoothScrollingEnabled = false
                requireView().findViewById<ScrollView>(R.id.momentview_scrollview).fullScroll(View.FOCUS_UP)
                requireView().findViewById<ScrollView>(R.id.momentview_scrollview).isSmoothScrollingEnabled = true
            }
            catch (e: Exception) {}
        }
        super.onPause()
    }
}
