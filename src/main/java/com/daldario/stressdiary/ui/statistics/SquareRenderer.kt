/*
 * Declares a line-chart renderer that adds nothing, so drawing behaves exactly like the
 * hellocharts base renderer.
 */
package com.daldario.stressdiary.ui.statistics

import android.content.Context
import lecho.lib.hellocharts.provider.LineChartDataProvider
import lecho.lib.hellocharts.renderer.LineChartRenderer
import lecho.lib.hellocharts.view.Chart

/**
 * All three constructor arguments go straight to LineChartRenderer.
 */
class SquareRenderer(context: Context, chart: Chart, dataProvider: LineChartDataProvider) : LineChartRenderer(context, chart, dataProvider) {
}
