package app.cgm.client.core.charts;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws the lines of the daily patterns chart. It draws them as the chart library's line
 * renderer does.
 */
public class DailyPatternsRenderer extends LineChartRenderer {
    public DailyPatternsRenderer(LineChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }
}
