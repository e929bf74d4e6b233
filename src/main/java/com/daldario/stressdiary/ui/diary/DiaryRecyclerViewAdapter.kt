/*
 * Renders a diary list that mixes moment, day and picture rows in one RecyclerView.
 * getItemViewType reports each item's itemType, onCreateViewHolder inflates the matching layout
 * and holder (compact layouts for moments and days when isShort is set), and onBindViewHolder
 * passes the item at that position to the holder's bind. The holders share only the adapter's
 * isShort flag and the values list. Row clicks open the moment, test, test result or actions
 * screens through navigateSafe on the row's NavController.
 */
package com.daldario.stressdiary.ui.diary

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.textview.MaterialTextView
import com.daldario.stressdiary.Common
import com.daldario.stressdiary.MainActivity
import com.daldario.stressdiary.R
import com.daldario.stressdiary.navigateSafe
import com.daldario.stressdiary.ui.test.ResistanceType

import java.sql.Date
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * isShort is fixed for the adapter's lifetime; it selects the compact moment and day layouts and
 * decides which views each bind touches.
 */
class DiaryRecyclerViewAdapter(
    val isShort: Boolean
) : RecyclerView.Adapter<DiaryRecyclerViewAdapter.ViewHolder>() {

    /**
     * The adapter reads this list by position; changing its contents does not notify the
     * RecyclerView by itself.
     */
    val values = mutableListOf<DiaryItem>()

    /**
     * viewType comes from getItemViewType, so the holder created here always matches the item
     * later handed to its bind; picture rows use one layout whether or not isShort is set.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // 0 = moment, 1 = day, anything else = picture
        return when (viewType) {
            DiaryItem.DIARY_ITEM_MOMENT -> {
                val view = inflater.inflate(if (isShort) R.layout.fragment_diary_moment_short else R.layout.fragment_diary_moment,
                    parent,false)
                MomentViewHolder(view)
            }
            DiaryItem.DIARY_ITEM_DAY -> {
                val view = inflater.inflate(if (isShort) R.layout.fragment_diary_day_short else R.layout.fragment_diary_day,
                    parent,false)
                DayViewHolder(view)
            }
            else -> {
                val view = inflater.inflate(R.layout.fragment_diary_picture,parent,false)
                PictureViewHolder(view)
            }
        }
    }

    /**
     * RecyclerView reuses holders, so each bind has to set every visibility, background and
     * listener it changes, or values from the previously bound item stay on screen.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(values[position])
    }

    override fun getItemCount() = values.size

    /**
     * Returning the item's own type makes RecyclerView keep separate recycled pools per row kind.
     */
    override fun getItemViewType(position: Int) = values[position].itemType

    /**
     * Each subclass reads the item given to bind and writes only into the views of the layout it
     * was created with.
     */
    abstract inner class ViewHolder(val view: View): RecyclerView.ViewHolder(view) {
        abstract fun bind(item: DiaryItem)
    }

    inner class MomentViewHolder(view: View): ViewHolder(view) {
        override fun bind(item: DiaryItem) {
            // With no moment the stress value falls back to 10, which falls under the good badge
            // below, and the date falls back to epoch millisecond 0.
            val stressValue = item.itemMoment?.moment?.stressValue() ?: 10
            val actualDateM = Date(item.itemMoment?.moment?.datetime?.time ?: 0)
            // The short and full moment layouts have different view ids, so each branch looks up
            // its own set.
            if (isShort) {
                (view.findViewById<ConstraintLayout>(R.id.diary_moment_item_short)).setOnClickListener {
                    item.itemMoment?.moment?.let {
                        view.findNavController().navigateSafe(
                            DiaryFragmentDirections.actionNavigationDiaryToFragmentMomentView(it.uid)
                        )
                    }
                }
                // Time is formatted in 24-hour HH:mm under a fixed ru-RU locale; for example 14:05
                // followed by three spaces and Common.formatDate of the same millis.
                val ruLocale = Locale("ru","RU")
                val sdfM = SimpleDateFormat("HH:mm", ruLocale)
                (view.findViewById<TextView>(R.id.diary_moment_short_time)).text = sdfM.format(actualDateM) + "   " + Common.formatDate(actualDateM.time)
                (view.findViewById<TextView>(R.id.diary_moment_short_event)).text =
                    item.itemMoment?.eventname ?: "----"
                (view.findViewById<MaterialTextView>(R.id.diary_moment_short_stress)).text = "$stressValue%"
                (view.findViewById<LinearLayout>(R.id.diary_short_thin_line)).visibility = if (item.firstMoment) View.GONE else View.VISIBLE
                // 50 still counts as good; 51 and above get the bad background.
                if (stressValue <= 50)
                    (view.findViewById<MaterialTextView>(R.id.diary_moment_short_stress)).background = ContextCompat.getDrawable(view.context,R.drawable.ic_bgshort_good)
                else
                    (view.findViewById<MaterialTextView>(R.id.diary_moment_short_stress)).background = ContextCompat.getDrawable(view.context,R.drawable.ic_bgshort_bad)
            }else{
                (view.findViewById<LinearLayout>(R.id.diary_moment_item)).setOnClickListener {
                    // The click only navigates when a moment exists, passing its uid to the moment
                    // view screen.
                    item.itemMoment?.moment?.let {
                        view.findNavController().navigateSafe(
                            DiaryFragmentDirections.actionNavigationDiaryToFragmentMomentView(it.uid)
                        )
                    }
                }
                (view.findViewById<LinearLayout>(R.id.diary_thin_line)).visibility = if (item.firstMoment) View.GONE else View.VISIBLE
                val ruLocale = Locale("ru","RU")
                val sdfM = SimpleDateFormat("HH:mm", ruLocale)
                (view.findViewById<TextView>(R.id.diary_moment_time)).text =
                    sdfM.format(actualDateM)
                (view.findViewById<TextView>(R.id.diary_moment_event)).text =
                    item.itemMoment?.eventname ?: "----"
                (view.findViewById<MaterialTextView>(R.id.diary_moment_stress)).text = "$stressValue%"
                // Same threshold as the short layout, but with the long-form backgrounds.
                if (stressValue <= 50)
                    (view.findViewById<MaterialTextView>(R.id.diary_moment_stress)).background = ContextCompat.getDrawable(view.context,R.drawable.ic_bglong_good)
                else
                    (view.findViewById<MaterialTextView>(R.id.diary_moment_stress)).background = ContextCompat.getDrawable(view.context,R.drawable.ic_bglong_bad)
                // The smile and result icons are set from the moment's stored indices only when a
                // moment is present.
                item.itemMoment?.moment?.let {
                    Common.setSmilePic((view.findViewById<ImageView>(R.id.diary_moment_smile)), it.smileInd)
                    Common.setResultPic((view.findViewById<ImageView>(R.id.diary_moment_result)), it.situationInd)
                }
            }
        }
    }

    inner class DayViewHolder(view: View): ViewHolder(view) {
        override fun bind(item: DiaryItem) {

            val actualDate = Date(item.itemDay?.time ?: 0)
            val hasStress = item.itemDay?.avgStress != 0F
            val hasTestResult = item.itemDay?.resistance != null
            // A blank test prompt is only offered when there is no stored resistance, the day's
            // time equals MainActivity.startOfDay(), and isTestNeeded is true; a missing day makes
            // the last term false through the elvis.
            val testNeeded = !hasTestResult && actualDate.time == MainActivity.startOfDay() && item.itemDay?.isTestNeeded ?: false
            // A missing resistance becomes level 0 so type and percent can always be computed;
            // they are shown only when hasTestResult is true.
            val testResult = item.itemDay?.resistance  ?: 0

            val resistanceType = Common.resistanceTypeByLevel(testResult)
            val resistancePercent = Common.resistancePercentByLevel(testResult)
            // Exactly one of three states is applied: the result card, the blank test card, or
            // both hidden.
            if (hasTestResult) {
                (view.findViewById<ConstraintLayout>(R.id.diary_day_test)).visibility = View.VISIBLE
                (view.findViewById<ConstraintLayout>(R.id.diary_day_test_blank)).visibility = View.GONE
                // LOW maps to the bad frame, AVG to the normal frame, and any other type to the
                // good frame.
                val bgResId = when (resistanceType) {
                    ResistanceType.LOW -> R.drawable.ic_frame_solid_bad
                    ResistanceType.AVG -> R.drawable.ic_frame_solid_normal
                    else -> R.drawable.ic_frame_solid_good
                }
                (view.findViewById<ConstraintLayout>(R.id.diary_day_test)).background = ContextCompat.getDrawable(view.context, bgResId)
                (view.findViewById<TextView>(R.id.diary_day_test_value)).text = "${resistancePercent}%"
                (view.findViewById<ConstraintLayout>(R.id.diary_day_test)).setOnClickListener {
                    // The result screen receives the day's millis and the stored answers, or an
                    // empty string when there are none.
                    view.findNavController().navigateSafe(DiaryFragmentDirections.actionNavigationDiaryToNavigationTestresult(
                            actualDate.time, item.itemDay?.testAnswers ?: "")
                    )
                }
            }else if (testNeeded){
                (view.findViewById<ConstraintLayout>(R.id.diary_day_test)).visibility = View.GONE
                (view.findViewById<ConstraintLayout>(R.id.diary_day_test_blank)).visibility = View.VISIBLE
                (view.findViewById<ConstraintLayout>(R.id.diary_day_test_blank)).setOnClickListener {
                    // The blank card opens the test screen with no arguments.
                    view.findNavController().navigateSafe(
                        DiaryFragmentDirections.actionNavigationDiaryToNavigationTest()
                    )
                }
            }else{
                        (view.findViewById<ConstraintLayout>(R.id.diary_day_test)).visibility = View.GONE
                (view.findViewById<ConstraintLayout>(R.id.diary_day_test_blank)).visibility = View.GONE
            }
            // The short day layout shows only the test card; date, actions and stress exist only
            // in the full layout.
            if (!isShort) {
                (view.findViewById<TextView>(R.id.diary_day_date)).text =
                    Common.formatDate(actualDate.time)

                (view.findViewById<FlexboxLayout>(R.id.diary_day_actions)).setOnClickListener {
                    view.findNavController().navigateSafe(
                        DiaryFragmentDirections.actionNavigationDiaryToNavigationActions(MainActivity.startOfDay(actualDate.time))
                    )
                }

                // Common.setActions fills the actions row from the day's actions, receiving null
                // when the item has no day.
                Common.setActions(view, item.itemDay?.actions)

                // The stress container is hidden when the average is exactly 0 and otherwise shows
                // the raw float with a percent sign.
                if (hasStress) {
                    (view.findViewById<LinearLayout>(R.id.diary_day_stress_container)).visibility = View.VISIBLE
                    (view.findViewById<MaterialTextView>(R.id.diary_day_stress)).text =
                        "${item.itemDay?.avgStress}%"
                }else{
                    (view.findViewById<LinearLayout>(R.id.diary_day_stress_container)).visibility = View.GONE
                }
            }
        }
    }

    /**
     * Picture rows are displayed exactly as inflated; bind sets nothing on them.
     */
    inner class PictureViewHolder(view: View): ViewHolder(view) {
        override fun bind(item: DiaryItem) {

        }

    }
}
