package app.chart;

import melsatro.co.uk.infinivocgm.models.auth.PatientSettings;

import android.content.Context;
import android.graphics.Color;

import app.cgm.ble.task.PreferenceUtils;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.infinovo.android.R;

/**
 * Sets up the report's hourly glucose chart: one x unit per hour bucket, glucose written in the
 * user's unit on the left axis, no legend, description or right axis.
 */
public class AverageLineChartController {
    public final LineChart chart;
    public final PatientSettings settings;

    public AverageLineChartController(LineChart chart, double[][] hourBuckets, Context context) {
        this.chart = chart;
        this.settings = PreferenceUtils.getPatientSettings(context);
        chart.setNoDataText(context.getString(R.string.chart_no_avaible_data));
        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.getAxisLeft().setDrawGridLines(false);
        chart.getAxisLeft().setValueFormatter(new UnitsAxisFormatter(this));
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setGranularity(1f);
        xAxis.setAxisMinimum(0f);
        xAxis.setAxisMaximum(hourBuckets.length - 1);
    }
}
