/*
 * Draws one vertical mark on the habits line chart for each recorded date of the chosen bad habit
 * and the chosen good habit. Each time the chosen actions change, it clears the chart's lines and
 * looks up both habits by id in the StatisticsInfo lists. It then adds a mark per date, shifted
 * along the x axis, with a stroke width that shrinks as daysPassed grows. The extra line goes in
 * last, and the chart's data is set again so the view shows the new lines. The chart is always
 * reached through the owner's fragment, so its view must exist.
 */
package com.daldario.stressdiary.ui.statistics

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.daldario.stressdiary.R
import com.daldario.stressdiary.ui.diary.ChosenActions
import com.daldario.stressdiary.ui.diary.StatisticsInfo
import lecho.lib.hellocharts.model.Line
import lecho.lib.hellocharts.model.PointValue
import lecho.lib.hellocharts.model.ValueShape
import lecho.lib.hellocharts.view.LineChartView

internal class HabitsChartObserver(private val daysPassed: Long,
                                   private val extraLine: Line,
                                   private val owner: StatisticsInfoObserver,
                                   private val info: StatisticsInfo
) : Observer<ChosenActions> {

    override fun onChanged(actions: ChosenActions) {

        // Empties the chart each time, so marks from an earlier pair of chosen habits never pile
        // up with the new ones.
        while (owner.noDataObserver.fragment.requireView().findViewById<LineChartView>(R.id.statistics_habits_chart)
                        .lineChartData.lines.size > 0
        ) {
            owner.noDataObserver.fragment.requireView().findViewById<LineChartView>(R.id.statistics_habits_chart)
                    .lineChartData.lines.removeAt(0)
        }

        // findLast takes the last entry with a matching id. If there is no match, the dates are
        // null and no bad-habit marks are drawn.
        val badAction = info.badActionsList.findLast { it.id == actions.badInd }
        val badHabitDates = badAction?.dateList

        val goodAction = info.goodActionsList.findLast { it.id == actions.goodInd }
        val goodHabitDates = goodAction?.dateList

        // These offsets are in chart x units, which are minutes. They shift bad and good marks on
        // the same date apart so they do not overlap.
        val badXOffset = 480
        val goodXOffset = 960

        // The longer the covered period, the thinner each habit mark
        var lineWeight = 14
        if (daysPassed >= 6) lineWeight = 12
        if (daysPassed >= 8) lineWeight = 9
        if (daysPassed >= 10) lineWeight = 8
        if (daysPassed >= 12) lineWeight = 6
        if (daysPassed >= 14) lineWeight = 5
        if (daysPassed >= 16) lineWeight = 4
        if (daysPassed >= 22) lineWeight = 3
        if (daysPassed >= 30) lineWeight = 2
        if (daysPassed >= 45) lineWeight = 1

        // Dates are in milliseconds, the chart's x axis in minutes
        badHabitDates?.forEach { date ->
            val line = Line(listOf(
                    PointValue((date / (60 * 1000)).toFloat() + badXOffset,
                            5f),
                    PointValue((date / (60 * 1000)).toFloat() + badXOffset,
                            95f))
            ).setHasPoints(false)
            line.setHasLabels(false)
            line.setColor(ContextCompat.getColor(owner.noDataObserver.fragment.requireContext(), R.color.colorSecondLight1))
            line.setStrokeWidth(lineWeight)
            owner.noDataObserver.fragment.requireView().findViewById<LineChartView>(R.id.statistics_habits_chart)
                    .lineChartData.lines.add(line)
        }

        // Good marks use the primary colour and a square shape. Here the minute value and offset
        // are added as integers before toFloat.
        goodHabitDates?.forEach { date ->
            val line = Line(listOf(
                    PointValue((date / (60 * 1000) + goodXOffset).toFloat(), 5f),
                    PointValue((date / (60 * 1000) + goodXOffset).toFloat(), 95f))
            ).setHasPoints(false)
            line.setHasLabels(false)
            line.setColor(ContextCompat.getColor(owner.noDataObserver.fragment.requireContext(), R.color.colorPrimary))
            line.setShape(ValueShape.SQUARE)
            line.setStrokeWidth(lineWeight)
            owner.noDataObserver.fragment.requireView().findViewById<LineChartView>(R.id.statistics_habits_chart)
                    .lineChartData.lines.add(line)
        }

        // The extra line is appended after all habit marks on every change, so it is always
        // present.
        owner.noDataObserver.fragment.requireView().findViewById<LineChartView>(R.id.statistics_habits_chart)
                .lineChartData.lines.add(this.extraLine)
        // Gives the view back its own data object, so it takes in the lines that were changed in
        // place.
        owner.noDataObserver.fragment.requireView().findViewById<LineChartView>(R.id.statistics_habits_chart)
                .lineChartData = owner.noDataObserver.fragment.requireView().findViewById<LineChartView>(
                R.id.statistics_habits_chart).lineChartData
    }

}
