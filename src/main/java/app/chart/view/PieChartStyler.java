/*
 * The constructor applies a fixed look to a PieChart and keeps the chart and context in fields: no
 * hole, no rotation, no description or slice labels, percent values, a transparent background and
 * a vertical legend at the top right.
 */
package app.chart.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.infinovo.android.R;


public class PieChartStyler {

    public Context context;

    public PieChart chart;

    public PieChartStyler(final PieChart chartC, Context context) {
        this.chart = chartC;
        this.context = context;
        this.chart.setNoDataText(context.getResources().getString(R.string.chart_no_avaible_data));
        // With the hole off, the hole radius and transparent circle settings below do not show
        // until the hole is turned on.
        this.chart.setDrawHoleEnabled(false);
        this.chart.setHoleRadius(40);
        this.chart.setTransparentCircleRadius(30);
        this.chart.setTransparentCircleColor(Color.WHITE);
        this.chart.setTransparentCircleAlpha(125);
        // Center text is configured below but not drawn while this stays false.
        this.chart.setDrawCenterText(false);
        this.chart.setCenterText("TIR");
        this.chart.setCenterTextColor(Color.parseColor("#a1a1a1"));
        this.chart.setCenterTextSizePixels(36);
        this.chart.setCenterTextRadiusPercent(1f);
        this.chart.setCenterTextTypeface(Typeface.DEFAULT);

        this.chart.setCenterTextOffset(0, 0);

        this.chart.setRotationAngle(0);
        this.chart.setRotationEnabled(false);
        this.chart.setUsePercentValues(true);
        this.chart.getDescription().setEnabled(false);

        // Entry labels are hidden, so their color, size and typeface take effect only if they are
        // shown again.
        this.chart.setDrawEntryLabels(false);
        this.chart.setEntryLabelColor(Color.RED);
        this.chart.setEntryLabelTextSize(14f);
        this.chart.setEntryLabelTypeface(Typeface.DEFAULT_BOLD);

        // The right offset of 75 is far larger than the others, leaving room beside the pie for
        // the legend at the top right.
        this.chart.setExtraLeftOffset(20);
        this.chart.setExtraTopOffset(8);
        this.chart.setExtraRightOffset(75);
        this.chart.setExtraBottomOffset(8);
        this.chart.setBackgroundColor(Color.TRANSPARENT);

        this.chart.setUsePercentValues(true);

        Legend l = this.chart.getLegend();
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(10f);
        l.setYOffset(10);
        l.setXOffset(10);
        l.setTextColor(Color.parseColor("#a1a1a1"));
        l.setTextSize(10);
    }

}
