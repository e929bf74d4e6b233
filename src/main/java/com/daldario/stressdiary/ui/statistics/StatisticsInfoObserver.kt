/*
 * Rebuilds the whole statistics screen each time a new StatisticsInfo arrives. The moment series
 * drives the stress chart, with its average line and min and max markers, and the habits chart.
 * The action lists, events and test results then fill the icon rows, habit lists, avg, min and max
 * texts, expandable event lists, the resistance list and the resistance chart. Screen views are
 * reached through the fragment held by noDataObserver, so onChanged needs that fragment to have a
 * view. Since onChanged can run many times, each container is emptied and each dependent LiveData
 * loses its old observers before new ones bound to the current info are attached.
 */
package com.daldario.stressdiary.ui.statistics

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.Observer
import com.daldario.stressdiary.Common
import com.daldario.stressdiary.MainActivity
import com.daldario.stressdiary.R
import com.daldario.stressdiary.ui.diary.ChosenActions
import com.daldario.stressdiary.ui.diary.StatisticsInfo
import com.daldario.stressdiary.ui.test.ResistanceType
import lecho.lib.hellocharts.gesture.ContainerScrollType
import lecho.lib.hellocharts.model.Axis
import lecho.lib.hellocharts.model.Line
import lecho.lib.hellocharts.model.LineChartData
import lecho.lib.hellocharts.model.PointValue
import lecho.lib.hellocharts.model.Viewport
import lecho.lib.hellocharts.view.LineChartView

/**
 * noDataObserver is used only for its fragment, which supplies the root view, context, layout
 * inflater, view lifecycle owner and diaryViewModel; this observer itself is handed to the habits,
 * min and max observers created below.
 */
internal class StatisticsInfoObserver(val noDataObserver: NoDataObserver) : Observer<StatisticsInfo> {
    /**
     * requireView and requireContext throw IllegalStateException when the fragment has no view or
     * context, so this must run only while the fragment's view exists. The nested observers are
     * tied to viewLifecycleOwner, which stops their callbacks once that view is destroyed.
     */
    override fun onChanged(info: StatisticsInfo) {
        // With touch and horizontal container scrolling off, the user cannot pan or zoom, so the
        // chart always shows the fixed viewport set further down.
        noDataObserver.fragment.requireView().findStatisticsChart().isInteractive = false
        noDataObserver.fragment.requireView().findStatisticsChart().setContainerScrollEnabled(false, ContainerScrollType.HORIZONTAL)
        // Runs only when dataForChart and its moments are non-null; otherwise the stress chart
        // keeps whatever data it showed before. The list must not be empty, because minOf and
        // maxOf below throw NoSuchElementException on an empty collection.
        info.dataForChart?.moments?.let { moments ->
            var line = Line(moments.map { pointValueFromMoment(it) })
            line.setHasPoints(false)
            line.setHasLabels(false)
            line.setColor(ContextCompat.getColor(noDataObserver.fragment.requireContext(), R.color.colorPrimary))
            line.setStrokeWidth(2)
            var lines: ArrayList<Line> = arrayListOf()

            // Every moment whose stress value equals info.min gets its own one-point line, drawn
            // as a marker; a null moment yields null and never matches. Example: values 40, 12,
            // 55, 12 with min 12 give two markers.
            var minValues = moments.filter {
                it.moment?.stressValue() == info.min
            }
            minValues.forEach {
                var point = pointValueFromMoment(it)
                // The label is the moment's time followed by its date, both from MainActivity's
                // chart formatters; a missing datetime falls back to 0 ms.
                point.setLabel(MainActivity.timeToStrChart(it.moment?.datetime?.time ?: 0) + " " +
                        MainActivity.dateToStrChart(it.moment?.datetime?.time ?: 0))
                // This name shadows the outer series line only inside the loop; start and stop
                // further down still read the values of the full series.
                var line = Line(listOf(point))
                line.setHasPoints(true)
                // Only the marker whose uid equals the uid of the last matching moment shows its
                // label, so several equal minima produce one label instead of a stack. If uids are
                // null, every null uid matches and all markers get labels.
                line.setHasLabels(it.moment?.uid == minValues.last().moment?.uid)
                line.setColor(ContextCompat.getColor(noDataObserver.fragment.requireContext(), R.color.colorPrimaryDark1))
                line.setStrokeWidth(2)
                line.setPointRadius(5)
                lines.add(line)
            }
            // When min equals max, every moment holds the same value, so the max markers would be
            // the exact min points again; they are skipped and only min-coloured markers are
            // drawn.
            if (info.min != info.max) {
                var maxValues = moments.filter {
                    it.moment?.stressValue() == info.max
                }
                maxValues.forEach { it ->
                    var point = pointValueFromMoment(it)
                    point.setLabel(MainActivity.timeToStrChart(it.moment?.datetime?.time ?: 0) + " " +
                            MainActivity.dateToStrChart(it.moment?.datetime?.time ?: 0))
                    var line = Line(listOf(point))
                    line.setHasPoints(true)
                    // The same one-label rule as for the minima, applied to the last maximal
                    // moment.
                    line.setHasLabels(it.moment?.uid == maxValues.last().moment?.uid)
                    line.setColor(ContextCompat.getColor(noDataObserver.fragment.requireContext(), R.color.colorSecondary))
                    line.setStrokeWidth(2)
                    line.setPointRadius(5)
                    lines.add(line)
                }
            }
            var lineData = LineChartData(lines)
            // x values are in minutes
            val start = MainActivity.startOfDay(line.values.minOf { it.x }.toLong() * 60000) / 60000
            var stop = MainActivity.startOfDay(line.values.maxOf { it.x }.toLong() * 60000) / 60000 + 1440

            // a single day is shown by hours, a longer range spans at least five days
            val oneDay = stop - start <= 1440
            // A multi-day range is widened to at least five days. Example: points on three days
            // give 4320 minutes, which becomes 7200. Six days (8640) are kept as they are.
            if (!oneDay && stop - start <= 7200) {
                stop = start + 7200
            }

            // horizontal line at the average value
            val avgLine = Line(listOf(PointValue(start.toFloat(), info.avg), PointValue(stop.toFloat(), info.avg)))
            avgLine.setHasPoints(false)
            avgLine.setHasLabels(false)
            avgLine.setColor(ContextCompat.getColor(noDataObserver.fragment.requireContext(), R.color.colorGreyMedium2))
            avgLine.setStrokeWidth(2)
            lines.add(avgLine)
            lines.add(line)

            var dateDiff = stop - start
            // Integer division yields whole days. Dividing by 9 and adding one day keeps the axis
            // at roughly nine intervals or fewer. Example: 8 days give step 1 and 8 intervals; 18
            // days give step 3 and 6 intervals.
            var daysInIter = (dateDiff / 24 / 60).toFloat()
            var stepInIter = (daysInIter / 9).toInt()

            var stepInMins: Float
            if (oneDay) {
                // Within one day, ticks fall every 4 hours (240 minutes), giving six intervals
                // across 1440.
                stepInMins = 4f * 60f
            } else {
                // Example: 5 days → 5 / 9 = 0 → 1 day (1440 minutes); 20 days → 2 → 3 days (4320
                // minutes).
                stepInMins = (stepInIter + 1) * 60f * 24f
            }

            lineData.setBaseValue(info.avg)
            lineData.axisXBottom = Axis.generateAxisFromRange(start.toFloat(), stop.toFloat(), stepInMins)
            // Each tick value is a minute count. It is multiplied by 60000 and formatted as a time
            // of day on a one-day chart, or as a date otherwise.
            lineData.axisXBottom.values.forEach {
                it.setLabel(
                    if (oneDay) {
                        MainActivity.timeToStrChart(it.value.toLong() * 60000)
                    }
                    else {
                        MainActivity.dateToStrChart(it.value.toLong() * 60000)
                    }
                )
            }
            lineData.axisXBottom.setHasTiltedLabels(false)
            lineData.axisXBottom.setHasSeparationLine(false)
            lineData.axisXBottom.setTextColor(ContextCompat.getColor(noDataObserver.fragment.requireContext(), R.color.colorGreyMedium1))
            lineData.axisXBottom.setTextSize(10)
            lineData.axisXBottom.setHasLines(true)
            lineData.axisXBottom.setLineColor(
                ContextCompat.getColor(noDataObserver.fragment.requireContext(), R.color.colorGreyLight))

            // Fixed percent axis independent of the data, with ticks at 0, 20, 40, 60, 80 and 100,
            // each labelled as a whole number with a percent sign.
            lineData.axisYLeft = Axis.generateAxisFromRange(0f, 105f, 20f)
            lineData.axisYLeft.values.forEach {
                it.setLabel(it.value.toInt().toString() + "%")
            }
            // Four characters leave room for the widest label, "100%".
            lineData.axisYLeft.setMaxLabelChars(4)
            lineData.axisYLeft.setHasLines(true)
            lineData.axisYLeft.setLineColor(ContextCompat.getColor(noDataObserver.fragment.requireContext(), R.color.colorGreyLight))
            lineData.axisYLeft.setHasSeparationLine(false)
            lineData.axisYLeft.setTextColor(ContextCompat.getColor(noDataObserver.fragment.requireContext(), R.color.colorGreyMedium1))
            lineData.axisYLeft.setTextSize(10)

            // Value labels are drawn without a background. Only the marker lines that have labels
            // switched on show one.
            lineData.setValueLabelBackgroundEnabled(false)
            lineData.setValueLabelBackgroundAuto(false)
            lineData.setValueLabelsTextColor(ContextCompat.getColor(noDataObserver.fragment.requireContext(), R.color.colorGreyMedium1))
            lineData.valueLabelBackgroundColor = ContextCompat.getColor(noDataObserver.fragment.requireContext(), R.color.colorGreyLight)
            lineData.valueLabelTextSize = 11

            // Viewport calculation is switched off before the data is set, so the chart keeps the
            // hand-set viewport instead of fitting it to the data. Vertically the view runs from
            // -5 to 115 around the percent axis. On the right it extends 60 minutes past stop for
            // one day, or 960 minutes (16 hours) otherwise.
            noDataObserver.fragment.requireView().findStatisticsChart().isViewportCalculationEnabled = false
            noDataObserver.fragment.requireView().findStatisticsChart().maximumViewport = Viewport(
                start.toFloat(),
                115f,
                stop.toFloat() + if (oneDay) { 60 } else { 960 },
                -5f
            )
            // The current viewport equals the maximum one, so the whole range is visible at once.
            noDataObserver.fragment.requireView().findStatisticsChart().currentViewport = noDataObserver.fragment.requireView().findStatisticsChart().maximumViewport

            noDataObserver.fragment.requireView().findStatisticsChart().lineChartData = lineData
        }

        // An action icon is shown only if the last list entry with its id has at least one date; a
        // missing id counts as zero and hides the icon. Bad actions use ids 0 to 4 and good
        // actions ids 0 to 7, one per icon.
        noDataObserver.fragment.requireView().findStatisticsFirstBadAction().visibility = if ((info.badActionsList.findLast { it.id == 0 }?.dateList?.size ?: 0) > 0) { View.VISIBLE } else { View.GONE }
        noDataObserver.fragment.requireView().findStatisticsSecondBadAction().visibility = if ((info.badActionsList.findLast { it.id == 1 }?.dateList?.size ?: 0) > 0) { View.VISIBLE } else { View.GONE }
        noDataObserver.fragment.requireView().findStatisticsThirdBadAction().visibility = if ((info.badActionsList.findLast { it.id == 2 }?.dateList?.size ?: 0) > 0) { View.VISIBLE } else { View.GONE }
        noDataObserver.fragment.requireView().findStatisticsFourthBadAction().visibility = if ((info.badActionsList.findLast { it.id == 3 }?.dateList?.size ?: 0) > 0) { View.VISIBLE } else { View.GONE }
        noDataObserver.fragment.requireView().findStatisticsFifthBadAction().visibility = if ((info.badActionsList.findLast { it.id == 4 }?.dateList?.size ?: 0) > 0) { View.VISIBLE } else { View.GONE }
        noDataObserver.fragment.requireView().findStatisticsFirstGoodAction().visibility = if ((info.goodActionsList.findLast { it.id == 0 }?.dateList?.size ?: 0) > 0) { View.VISIBLE } else { View.GONE }
        noDataObserver.fragment.requireView().findStatisticsSecondGoodAction().visibility = if ((info.goodActionsList.findLast { it.id == 1 }?.dateList?.size ?: 0) > 0) { View.VISIBLE } else { View.GONE }
        noDataObserver.fragment.requireView().findStatisticsThirdGoodAction().visibility = if ((info.goodActionsList.findLast { it.id == 2 }?.dateList?.size ?: 0) > 0) { View.VISIBLE } else { View.GONE }
        noDataObserver.fragment.requireView().findStatisticsFourthGoodAction().visibility = if ((info.goodActionsList.findLast { it.id == 3 }?.dateList?.size ?: 0) > 0) { View.VISIBLE } else { View.GONE }
        noDataObserver.fragment.requireView().findStatisticsFifthGoodAction().visibility = if ((info.goodActionsList.findLast { it.id == 4 }?.dateList?.size ?: 0) > 0) { View.VISIBLE } else { View.GONE }
        noDataObserver.fragment.requireView().findStatisticsSixthGoodAction().visibility = if ((info.goodActionsList.findLast { it.id == 5 }?.dateList?.size ?: 0) > 0) { View.VISIBLE } else { View.GONE }
        noDataObserver.fragment.requireView().findStatisticsSeventhGoodAction().visibility = if ((info.goodActionsList.findLast { it.id == 6 }?.dateList?.size ?: 0) > 0) { View.VISIBLE } else { View.GONE }
        noDataObserver.fragment.requireView().findStatisticsEighthGoodAction().visibility = if ((info.goodActionsList.findLast { it.id == 7 }?.dateList?.size ?: 0) > 0) { View.VISIBLE } else { View.GONE }

        // Each icon passes its fixed index to diaryViewModel. setOnClickListener replaces the
        // previous listener, so repeated onChanged calls do not stack handlers. The highlight
        // comes from the curAction observer below, not from this listener.
        noDataObserver.fragment.requireView().findStatisticsFirstBadAction().setOnClickListener { noDataObserver.fragment.diaryViewModel.selectCurBadAction(0) }
        noDataObserver.fragment.requireView().findStatisticsSecondBadAction().setOnClickListener { noDataObserver.fragment.diaryViewModel.selectCurBadAction(1) }
        noDataObserver.fragment.requireView().findStatisticsThirdBadAction().setOnClickListener { noDataObserver.fragment.diaryViewModel.selectCurBadAction(2) }
        noDataObserver.fragment.requireView().findStatisticsFourthBadAction().setOnClickListener { noDataObserver.fragment.diaryViewModel.selectCurBadAction(3) }
        noDataObserver.fragment.requireView().findStatisticsFifthBadAction().setOnClickListener { noDataObserver.fragment.diaryViewModel.selectCurBadAction(4) }
        noDataObserver.fragment.requireView().findStatisticsFirstGoodAction().setOnClickListener { noDataObserver.fragment.diaryViewModel.selectCurGoodAction(0) }
        noDataObserver.fragment.requireView().findStatisticsSecondGoodAction().setOnClickListener { noDataObserver.fragment.diaryViewModel.selectCurGoodAction(1) }
        noDataObserver.fragment.requireView().findStatisticsThirdGoodAction().setOnClickListener { noDataObserver.fragment.diaryViewModel.selectCurGoodAction(2) }
        noDataObserver.fragment.requireView().findStatisticsFourthGoodAction().setOnClickListener { noDataObserver.fragment.diaryViewModel.selectCurGoodAction(3) }
        noDataObserver.fragment.requireView().findStatisticsFifthGoodAction().setOnClickListener { noDataObserver.fragment.diaryViewModel.selectCurGoodAction(4) }
        noDataObserver.fragment.requireView().findStatisticsSixthGoodAction().setOnClickListener { noDataObserver.fragment.diaryViewModel.selectCurGoodAction(5) }
        noDataObserver.fragment.requireView().findStatisticsSeventhGoodAction().setOnClickListener { noDataObserver.fragment.diaryViewModel.selectCurGoodAction(6) }
        noDataObserver.fragment.requireView().findStatisticsEighthGoodAction().setOnClickListener { noDataObserver.fragment.diaryViewModel.selectCurGoodAction(7) }
        // The previous statistics' observers go first: this drops both of curAction's, the one
        // below and the habits chart's.
        noDataObserver.fragment.diaryViewModel.curAction.removeObservers(noDataObserver.fragment.viewLifecycleOwner)
        // Only the icon whose index equals badInd (or goodInd) is selected. An index outside the
        // icon range leaves the whole row unselected. The chosen-action text is looked up from the
        // same index.
        noDataObserver.fragment.diaryViewModel.curAction.observe(noDataObserver.fragment.viewLifecycleOwner, object : Observer<ChosenActions> {
            override fun onChanged(actions: ChosenActions) {
                noDataObserver.fragment.requireView().findStatisticsFirstBadAction().isSelected = actions.badInd == 0
                noDataObserver.fragment.requireView().findStatisticsSecondBadAction().isSelected = actions.badInd == 1
                noDataObserver.fragment.requireView().findStatisticsThirdBadAction().isSelected = actions.badInd == 2
                noDataObserver.fragment.requireView().findStatisticsFourthBadAction().isSelected = actions.badInd == 3
                noDataObserver.fragment.requireView().findStatisticsFifthBadAction().isSelected = actions.badInd == 4
                noDataObserver.fragment.requireView().findStatisticsChosenBad().text =
                    Common.getBadActionByInd(noDataObserver.fragment.requireContext(), actions.badInd)

                noDataObserver.fragment.requireView().findStatisticsFirstGoodAction().isSelected = actions.goodInd == 0
                noDataObserver.fragment.requireView().findStatisticsSecondGoodAction().isSelected = actions.goodInd == 1
                noDataObserver.fragment.requireView().findStatisticsThirdGoodAction().isSelected = actions.goodInd == 2
                noDataObserver.fragment.requireView().findStatisticsFourthGoodAction().isSelected = actions.goodInd == 3
                noDataObserver.fragment.requireView().findStatisticsFifthGoodAction().isSelected = actions.goodInd == 4
                noDataObserver.fragment.requireView().findStatisticsSixthGoodAction().isSelected = actions.goodInd == 5
                noDataObserver.fragment.requireView().findStatisticsSeventhGoodAction().isSelected = actions.goodInd == 6
                noDataObserver.fragment.requireView().findStatisticsEighthGoodAction().isSelected = actions.goodInd == 7
                noDataObserver.fragment.requireView().findStatisticsChosenGood().text =
                    Common.getGoodActionByInd(noDataObserver.fragment.requireContext(), actions.goodInd)
            }
        })

        // The container is emptied first so repeated calls do not stack items. One item is added
        // per bad action with at least one date, showing its picture, name and date count.
        // Inflating with the container as parent but attachToRoot false gives the item the
        // container's layout params; addView then attaches it.
        noDataObserver.fragment.requireView().findLinearLayout(R.id.statistics_habits_high).removeAllViews()
        info.badActionsList.filter { it.dateList.isNotEmpty() }.forEach { habit ->
            var habitItem = noDataObserver.fragment.layoutInflater.inflate(R.layout.habit_item,
                noDataObserver.fragment.requireView().findLinearLayout(R.id.statistics_habits_high),
                false
            )
            habitItem.findImageView(R.id.habititem_pic).setImageResource(
                Common.getBadActionPicByInd(noDataObserver.fragment.requireContext(), habit.id))
            habitItem.findTextView(R.id.habititem_habit).text =
                Common.getBadActionByInd(noDataObserver.fragment.requireContext(), habit.id)

            habitItem.findTextView(R.id.habititem_value).text = habit.dateList.size.toString()

            noDataObserver.fragment.requireView().findLinearLayout(R.id.statistics_habits_high).addView(habitItem)
        }

        // The same rebuild for good actions, into the low habits list.
        noDataObserver.fragment.requireView().findLinearLayout(R.id.statistics_habits_low).removeAllViews()
        info.goodActionsList.filter { it.dateList.isNotEmpty() }.forEach { habit ->
            var habitItem = noDataObserver.fragment.layoutInflater.inflate(R.layout.habit_item,
                noDataObserver.fragment.requireView().findLinearLayout(R.id.statistics_habits_low),
                false)
            habitItem.findImageView(R.id.habititem_pic).setImageResource(
                Common.getGoodActionPicByInd(noDataObserver.fragment.requireContext(), habit.id))
            habitItem.findTextView(R.id.habititem_habit).text =
                Common.getGoodActionByInd(noDataObserver.fragment.requireContext(), habit.id)

            habitItem.findTextView(R.id.habititem_value).text = habit.dateList.size.toString()

            noDataObserver.fragment.requireView().findLinearLayout(R.id.statistics_habits_low).addView(habitItem)
        }

        // The habits chart is also fixed in place: no touch and no horizontal container scrolling.
        noDataObserver.fragment.requireView().findStatisticsHabitsChart().isInteractive = false
        noDataObserver.fragment.requireView().findStatisticsHabitsChart().setContainerScrollEnabled(false, ContainerScrollType.HORIZONTAL)


        // The habits chart reuses the moment series, with the same null and empty rules and the
        // same x range as the stress chart. It holds only the series line, in another colour, with
        // no markers or average line; when the moments are missing it is left unchanged.
        info.dataForChart?.moments?.let { moments ->
            var line = Line(moments.map { pointValueFromMoment(it) })
            line.setHasPoints(false)
            line.setHasLabels(false)
            line.setColor(ContextCompat.getColor(noDataObserver.fragment.requireContext(), R.color.colorPrimaryDark1))
            line.setStrokeWidth(2)
            var lines: ArrayList<Line> = arrayListOf()

            var lineData = LineChartData(lines)
            // Whole-day range with the same five-day minimum as the stress chart.
            val start = MainActivity.startOfDay(line.values.minOf { it.x }.toLong() * 60000) / 60000
            var stop = MainActivity.startOfDay(line.values.maxOf { it.x }.toLong() * 60000) / 60000 + 1440

            val oneDay = stop - start <= 1440
            if (!oneDay && stop - start <= 7200) {
                stop = start + 7200
            }

            lines.add(line)
            // The same tick spacing as the stress chart: 4 hours within one day, otherwise (days /
            // 9 + 1) days.
            val stepInMins = if (oneDay) {
                4f * 60f
            } else {
                val dateDiff = stop - start
                val daysInIter = dateDiff / 24 / 60
                val stepInIter = (daysInIter.toFloat() / 9).toInt()
                (stepInIter.toFloat() + 1) * 60f * 24f
            }

            lineData.setBaseValue(info.avg)
            lineData.axisXBottom = Axis.generateAxisFromRange(
                start.toFloat(),
                stop.toFloat(),
                stepInMins
            )
            lineData.axisXBottom.values.forEach {
                it.setLabel(
                    if (oneDay) {
                        MainActivity.timeToStrChart(it.value.toLong() * 60000)
                    }
                    else {
                        MainActivity.dateToStrChart(it.value.toLong() * 60000)
                    }
                )
            }
            lineData.axisXBottom.setHasTiltedLabels(false)
            lineData.axisXBottom.setHasSeparationLine(false)
            lineData.axisXBottom.setTextColor(ContextCompat.getColor(noDataObserver.fragment.requireContext(), R.color.colorGreyMedium1))
            lineData.axisXBottom.setTextSize(10)
            lineData.axisXBottom.setHasLines(true)
            lineData.axisXBottom.setLineColor(
                ContextCompat.getColor(noDataObserver.fragment.requireContext(), R.color.colorGreyLight))

            lineData.axisYLeft = Axis.generateAxisFromRange(0f, 105f, 20f)
            lineData.axisYLeft.values.forEach {
                it.setLabel(it.value.toInt().toString() + "%")
            }
            lineData.axisYLeft.setMaxLabelChars(4)
            lineData.axisYLeft.setHasLines(true)
            lineData.axisYLeft.setLineColor(ContextCompat.getColor(noDataObserver.fragment.requireContext(), R.color.colorGreyLight))
            lineData.axisYLeft.setHasSeparationLine(false)
            lineData.axisYLeft.setTextColor(ContextCompat.getColor(noDataObserver.fragment.requireContext(), R.color.colorGreyMedium1))
            lineData.axisYLeft.setTextSize(10)

            lineData.setValueLabelBackgroundEnabled(false)
            lineData.setValueLabelBackgroundAuto(false)
            // Unlike the other two charts, value labels here are black.
            lineData.setValueLabelsTextColor(ContextCompat.getColor(noDataObserver.fragment.requireContext(), R.color.colorBlack))
            lineData.valueLabelBackgroundColor = ContextCompat.getColor(noDataObserver.fragment.requireContext(), R.color.colorGreyLight)
            lineData.valueLabelTextSize = 11

            noDataObserver.fragment.requireView().findStatisticsHabitsChart().isViewportCalculationEnabled = false
            // The same hand-set range as the stress chart: -5 to 115 vertically, and 60 or 960
            // extra minutes on the right.
            noDataObserver.fragment.requireView().findStatisticsHabitsChart().maximumViewport = Viewport(
                start.toFloat(),
                115f,
                stop.toFloat() + if (oneDay) { 60 } else { 960 },
                -5f
            )
            noDataObserver.fragment.requireView().findStatisticsHabitsChart().currentViewport = noDataObserver.fragment.requireView().findStatisticsChart().maximumViewport

            noDataObserver.fragment.requireView().findStatisticsHabitsChart().lineChartData = lineData

            // HabitsChartObserver receives the span in whole days (for example 7200 minutes → 5),
            // the series line, this observer and info. It is attached after curAction's observers
            // were removed above, so after each onChanged only one habits observer remains.
            val habitsChartActionObserver = HabitsChartObserver(
                (stop - start) / 24 / 60,
                line,
                this,
                info
            )

            noDataObserver.fragment.diaryViewModel.curAction.observe(noDataObserver.fragment.viewLifecycleOwner, habitsChartActionObserver)
        }

        // The average is formatted as a fractional percent; min and max are formatted as whole
        // percents.
        noDataObserver.fragment.requireView().findStatisticsAvg().text = Common.formatPercent(info.avg)
        noDataObserver.fragment.requireView().findStatisticsMin().text = Common.formatIntPercent(info.min)
        noDataObserver.fragment.requireView().findStatisticsMax().text = Common.formatIntPercent(info.max)

        // The toggles appear when there is more than one min or max moment, or more than three
        // events; three matches the collapsed limit of the event lists below.
        noDataObserver.fragment.requireView().findStatisticsMinMore().visibility = if (info.minMoments.size > 1) { View.VISIBLE } else { View.GONE }
        noDataObserver.fragment.requireView().findStatisticsMaxMore().visibility = if (info.maxMoments.size > 1) { View.VISIBLE } else { View.GONE }
        noDataObserver.fragment.requireView().findStatisticsMostMore().visibility = if (info.mostEvents.size > 3) { View.VISIBLE } else { View.GONE }
        noDataObserver.fragment.requireView().findStatisticsFreqMore().visibility = if (info.freqEvents.size > 3) { View.VISIBLE } else { View.GONE }

        // Old observers of each expanded flag are removed before one bound to this info is added,
        // so a flag change renders only the current data. If the LiveData already holds a value,
        // the new observer receives it once the owner is at least started, which draws the lists
        // right away.
        noDataObserver.fragment.diaryViewModel.minExpanded.removeObservers(noDataObserver.fragment.viewLifecycleOwner)
        noDataObserver.fragment.diaryViewModel.minExpanded.observe(noDataObserver.fragment.viewLifecycleOwner, MinMomentsObserver(this, info))
        noDataObserver.fragment.diaryViewModel.maxExpanded.removeObservers(noDataObserver.fragment.viewLifecycleOwner)
        noDataObserver.fragment.diaryViewModel.maxExpanded.observe(noDataObserver.fragment.viewLifecycleOwner, MaxMomentsObserver(this, info))
        noDataObserver.fragment.diaryViewModel.mostExpanded.removeObservers(noDataObserver.fragment.viewLifecycleOwner)
        noDataObserver.fragment.diaryViewModel.mostExpanded.observe(noDataObserver.fragment.viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(expanded: Boolean) {
                noDataObserver.fragment.requireView().findStatisticsMostMore().text = if (expanded) {
                    noDataObserver.fragment.getString(R.string.collapse)
                } else {
                    noDataObserver.fragment.getString(R.string.more)
                }
                noDataObserver.fragment.requireView().findLinearLayout(R.id.statistics_most_moments).removeAllViews()
                // Collapsed shows the first 3 events and expanded at most 10. return@forEach only
                // skips an item, so the loop still walks the whole list. Example: 12 events,
                // expanded, render items 0 to 9.
                val limit = if (expanded) { 10 } else { 3 }
                info.mostEvents.withIndex().forEach {
                    if (it.index >= limit) { return@forEach }
                    var eventItem = noDataObserver.fragment.layoutInflater.inflate(R.layout.event_item,
                        noDataObserver.fragment.requireView().findLinearLayout(R.id.statistics_most_moments),
                        false)
                    eventItem.findTextView(R.id.eventitem_event).text = it.value.event?.name ?: ""
                    // eventCount is divided by 10 before percent formatting, for example 725 →
                    // 72.5.
                    eventItem.findTextView(R.id.eventitem_value).text = Common.formatPercent(it.value.eventCount.toFloat() / 10)
                    noDataObserver.fragment.requireView().findLinearLayout(R.id.statistics_most_moments).addView(eventItem)
                }
            }
        })
        noDataObserver.fragment.diaryViewModel.freqExpanded.removeObservers(noDataObserver.fragment.viewLifecycleOwner)
        // The same collapse and expand rendering for frequent events. Here eventCount is shown as
        // a plain number.
        noDataObserver.fragment.diaryViewModel.freqExpanded.observe(noDataObserver.fragment.viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(expanded: Boolean) {
                noDataObserver.fragment.requireView().findStatisticsFreqMore().text = if (expanded) {
                    noDataObserver.fragment.getString(R.string.collapse)
                } else {
                    noDataObserver.fragment.getString(R.string.more)
                }
                noDataObserver.fragment.requireView().findLinearLayout(R.id.statistics_freq_moments).removeAllViews()
                val limit = if (expanded) { 10 } else { 3 }
                info.freqEvents.withIndex().forEach {
                    if (it.index >= limit) { return@forEach }
                    var eventItem = noDataObserver.fragment.layoutInflater.inflate(R.layout.event_item,
                        noDataObserver.fragment.requireView().findLinearLayout(R.id.statistics_most_moments),
                        false)
                    eventItem.findTextView(R.id.eventitem_event).text = it.value.event?.name ?: ""
                    eventItem.findTextView(R.id.eventitem_value).text = it.value.eventCount.toString()
                    noDataObserver.fragment.requireView().findLinearLayout(R.id.statistics_freq_moments).addView(eventItem)
                }
            }
        })

        // The list is rebuilt in the order given by DayDescendingComparator; the chart below uses
        // info.testResults in its own order.
        noDataObserver.fragment.requireView().findLinearLayout(R.id.statistics_resistance_items).removeAllViews()
        val testResults = info.testResults.sortedWith(DayDescendingComparator())
        testResults.forEach { result ->
            var resultItem = noDataObserver.fragment.layoutInflater.inflate(R.layout.test_result_item,
                noDataObserver.fragment.requireView().findLinearLayout(R.id.statistics_resistance_items),
                false)
            // Tint by resistance type: LOW → colorSecondary, AVG → colorSecondLight2, anything
            // else → colorThirdLight. The chart markers below use the same mapping.
            val resType = Common.resistanceTypeByLevel(result.stressResistance)
            val tint = ContextCompat.getColor(
                noDataObserver.fragment.requireContext(),
                if (resType == ResistanceType.LOW) R.color.colorSecondary
                else if (resType == ResistanceType.AVG) R.color.colorSecondLight2
                else R.color.colorThirdLight
            )
            ImageViewCompat.setImageTintList(resultItem.findImageView(R.id.testresultitem_pic), ColorStateList.valueOf(tint))
            resultItem.findTextView(R.id.testresultitem_text).text = Common.formatFullDate(result.day)
            resultItem.findTextView(R.id.testresultitem_value).text = Common.resistancePercentByLevel(result.stressResistance).toString() + "%"
            noDataObserver.fragment.requireView().findLinearLayout(R.id.statistics_resistance_items).addView(resultItem)
        }

        // The resistance chart is non-interactive like the others.
        noDataObserver.fragment.requireView().findStatisticsResistanceChart().isInteractive = false
        noDataObserver.fragment.requireView().findStatisticsResistanceChart().setContainerScrollEnabled(false, ContainerScrollType.HORIZONTAL)
        // Built only when there is at least one test result; with none, the chart keeps its
        // previous data.
        if (info.testResults.isNotEmpty()) {
            // The connecting line through all results is built here but added to the chart only
            // further down, when there are two or more results.
            var line = Line(info.testResults.map { pointValueFromTestResult(it) })
            line.setHasPoints(false)
            line.setHasLabels(false)
            line.setColor(ContextCompat.getColor(noDataObserver.fragment.requireContext(), R.color.colorPrimary))
            line.setStrokeWidth(2)

            var lines: ArrayList<Line> = arrayListOf()
            // One marker per result, coloured by its resistance type, without a label.
            info.testResults.forEach {
                var point = pointValueFromTestResult(it)
                var line = Line(listOf(point))
                line.setHasPoints(true)
                line.setHasLabels(false)
                line.setColor(ContextCompat.getColor(noDataObserver.fragment.requireContext(),
                    if (Common.resistanceTypeByLevel(it.stressResistance) == ResistanceType.LOW) R.color.colorSecondary
                    else if (Common.resistanceTypeByLevel(it.stressResistance) == ResistanceType.AVG) R.color.colorSecondLight2
                    else R.color.colorThirdLight
                ))
                line.setStrokeWidth(2)
                line.setPointRadius(5)
                lines.add(line)
            }

            var lineData = LineChartData(lines)
            // The range always covers whole days and at least five days (7200 minutes). There is
            // no single-day mode, so the axis always shows dates. Example: one result gives 1440
            // minutes, widened to 7200.
            val start = MainActivity.startOfDay(line.values.minOf { it.x }.toLong() * 60000) / 60000
            var stop = MainActivity.startOfDay(line.values.maxOf { it.x }.toLong() * 60000) / 60000 + 1440

            if (stop - start <= 7200) {
                stop = start + 7200
            }

            var dateDiff = stop - start
            var daysInIter = (dateDiff / 24 / 60).toFloat()
            var stepInIter = daysInIter / 9

            // The same tick spacing rule as the multi-day stress chart. Example: 5 days → 1440
            // minutes; 27 days → 3 + 1 = 4 days.
            var stepInMins = ((stepInIter).toInt() + 1) * 60 * 24

            // A single result is drawn only as its marker; the connecting line joins two or more
            // points.
            if (info.testResults.size > 1) {
                lines.add(line)
            }
            lineData.setBaseValue(info.avg)
            lineData.axisXBottom = Axis.generateAxisFromRange(start.toFloat(), stop.toFloat(), stepInMins.toFloat())
            lineData.axisXBottom.values.forEach {
                it.setLabel(
                    MainActivity.dateToStrChart(it.value.toLong() * 60000)
                )
            }
            lineData.axisXBottom.setHasTiltedLabels(false)
            lineData.axisXBottom.setHasSeparationLine(false)
            lineData.axisXBottom.setTextColor(ContextCompat.getColor(noDataObserver.fragment.requireContext(), R.color.colorGreyMedium1))
            lineData.axisXBottom.setTextSize(10)
            lineData.axisXBottom.setHasLines(true)
            lineData.axisXBottom.setLineColor(
                ContextCompat.getColor(noDataObserver.fragment.requireContext(), R.color.colorGreyLight))

            lineData.axisYLeft = Axis.generateAxisFromRange(0f, 105f, 20f)
            lineData.axisYLeft.values.forEach {
                it.setLabel(it.value.toInt().toString() + "%")
            }
            lineData.axisYLeft.setMaxLabelChars(4)
            lineData.axisYLeft.setHasLines(true)
            lineData.axisYLeft.setLineColor(ContextCompat.getColor(noDataObserver.fragment.requireContext(), R.color.colorGreyLight))
            lineData.axisYLeft.setHasSeparationLine(false)
            lineData.axisYLeft.setTextColor(ContextCompat.getColor(noDataObserver.fragment.requireContext(), R.color.colorGreyMedium1))
            lineData.axisYLeft.setTextSize(10)

            lineData.setValueLabelBackgroundEnabled(false)
            lineData.setValueLabelBackgroundAuto(false)
            lineData.setValueLabelsTextColor(ContextCompat.getColor(noDataObserver.fragment.requireContext(), R.color.colorGreyMedium1))
            lineData.valueLabelBackgroundColor = ContextCompat.getColor(noDataObserver.fragment.requireContext(), R.color.colorGreyLight)
            lineData.valueLabelTextSize = 11

            noDataObserver.fragment.requireView().findStatisticsResistanceChart().isViewportCalculationEnabled = false
            // The right edge gets 960 extra minutes, as on the multi-day stress chart.
            noDataObserver.fragment.requireView().findStatisticsResistanceChart().maximumViewport = Viewport(
                start.toFloat(),
                115f,
                stop.toFloat() + 960,
                -5f
            )
            noDataObserver.fragment.requireView().findStatisticsResistanceChart().currentViewport = noDataObserver.fragment.requireView().findStatisticsResistanceChart().maximumViewport

            // The data is set after the viewport while calculation is off, so the hand-set range
            // stays.
            noDataObserver.fragment.requireView().findStatisticsResistanceChart().lineChartData = lineData
        }


    }
}

// Views of fragment_statistics, found by the id named after each helper.
private fun View.findStatisticsChart() = findViewById<LineChartView>(R.id.statistics_chart)
private fun View.findStatisticsHabitsChart() = findViewById<LineChartView>(R.id.statistics_habits_chart)
private fun View.findStatisticsResistanceChart() = findViewById<LineChartView>(R.id.statistics_resistance_chart)
private fun View.findStatisticsAvg() = findViewById<TextView>(R.id.statistics_avg)
private fun View.findStatisticsMin() = findViewById<TextView>(R.id.statistics_min)
private fun View.findStatisticsMax() = findViewById<TextView>(R.id.statistics_max)
private fun View.findStatisticsMinMore() = findViewById<TextView>(R.id.statistics_min_more)
private fun View.findStatisticsMaxMore() = findViewById<TextView>(R.id.statistics_max_more)
private fun View.findStatisticsMostMore() = findViewById<TextView>(R.id.statistics_most_more)
private fun View.findStatisticsFreqMore() = findViewById<TextView>(R.id.statistics_freq_more)
private fun View.findStatisticsChosenBad() = findViewById<TextView>(R.id.statistics_chosen_bad)
private fun View.findStatisticsChosenGood() = findViewById<TextView>(R.id.statistics_chosen_good)
private fun View.findStatisticsFirstBadAction() = findViewById<ImageView>(R.id.statistics_first_bad_action)
private fun View.findStatisticsSecondBadAction() = findViewById<ImageView>(R.id.statistics_second_bad_action)
private fun View.findStatisticsThirdBadAction() = findViewById<ImageView>(R.id.statistics_third_bad_action)
private fun View.findStatisticsFourthBadAction() = findViewById<ImageView>(R.id.statistics_fourth_bad_action)
private fun View.findStatisticsFifthBadAction() = findViewById<ImageView>(R.id.statistics_fifth_bad_action)
private fun View.findStatisticsFirstGoodAction() = findViewById<ImageView>(R.id.statistics_first_good_action)
private fun View.findStatisticsSecondGoodAction() = findViewById<ImageView>(R.id.statistics_second_good_action)
private fun View.findStatisticsThirdGoodAction() = findViewById<ImageView>(R.id.statistics_third_good_action)
private fun View.findStatisticsFourthGoodAction() = findViewById<ImageView>(R.id.statistics_fourth_good_action)
private fun View.findStatisticsFifthGoodAction() = findViewById<ImageView>(R.id.statistics_fifth_good_action)
private fun View.findStatisticsSixthGoodAction() = findViewById<ImageView>(R.id.statistics_sixth_good_action)
private fun View.findStatisticsSeventhGoodAction() = findViewById<ImageView>(R.id.statistics_seventh_good_action)
private fun View.findStatisticsEighthGoodAction() = findViewById<ImageView>(R.id.statistics_eighth_good_action)

/**
 * These generic lookups are used both on the fragment root and on inflated list items;
 * findViewById searches the view and its descendants.
 */
private fun View.findLinearLayout(id: Int) = findViewById<LinearLayout>(id)
private fun View.findTextView(id: Int) = findViewById<TextView>(id)
private fun View.findImageView(id: Int) = findViewById<ImageView>(id)
