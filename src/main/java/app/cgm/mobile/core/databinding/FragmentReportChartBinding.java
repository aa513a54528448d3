/*
 * Keeps the report screen's charts, radio buttons, titles and time labels in one object. All but
 * one field come from constructor arguments; contentLayout is found inside root while the object
 * is built. getRoot returns the RelativeLayout passed in.
 */
package app.cgm.mobile.core.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.infinovo.android.R;

/**
 * Views of layout fragment_report_chart, looked up by ReportChartFragment.
 */
public final class FragmentReportChartBinding implements ViewBinding {
    public final RelativeLayout root;
    public final LinearLayout llChartHint;
    public final LinearLayout llCustom;
    public final LinearLayout llStandard;
    public final TextView pieNoDataContent;
    public final RadioButton rbCustom;
    public final RadioButton rbStandard;
    /**
     * reportAverageChart and reportAverageChart2 share the LineChart type, so passing them in
     * swapped order compiles and silently exchanges which chart each name refers to.
     */
    public final LineChart reportAverageChart;
    public final LineChart reportAverageChart2;
    public final TextView reportEndTime;
    public final TextView reportStartTime;
    public final HorizontalBarChart reportTargetChart;
    public final PieChart reportTirChart;
    public final TextView reportTransmitterId;
    public final TextView tvAverageTitle;
    public final TextView tvAverageTitle2;
    public final TextView tvHintNoData;
    public final TextView tvTargetTitle;
    public final TextView tvTirTitle;
    public final TextView tvUnit;
    public final TextView tvUnit2;
    /**
     * Typed as plain View and not a constructor parameter, so it is filled by a lookup rather than
     * by the caller.
     */
    public final View contentLayout;

    /**
     * Twenty-one arguments are stored as given. root must be non-null, because the last step calls
     * findViewById on it and would otherwise throw NullPointerException.
     */
    public FragmentReportChartBinding(RelativeLayout root, LinearLayout llChartHint, LinearLayout llCustom, LinearLayout
            llStandard, TextView pieNoDataContent, RadioButton rbCustom, RadioButton rbStandard,
            LineChart reportAverageChart, LineChart reportAverageChart2, TextView reportEndTime,
            TextView reportStartTime, HorizontalBarChart reportTargetChart, PieChart reportTirChart,
            TextView reportTransmitterId, TextView tvAverageTitle, TextView tvAverageTitle2, TextView
            tvHintNoData, TextView tvTargetTitle, TextView tvTirTitle, TextView tvUnit, TextView tvUnit2) {
        this.root = root;
        this.llChartHint = llChartHint;
        this.llCustom = llCustom;
        this.llStandard = llStandard;
        this.pieNoDataContent = pieNoDataContent;
        this.rbCustom = rbCustom;
        this.rbStandard = rbStandard;
        this.reportAverageChart = reportAverageChart;
        this.reportAverageChart2 = reportAverageChart2;
        this.reportEndTime = reportEndTime;
        this.reportStartTime = reportStartTime;
        this.reportTargetChart = reportTargetChart;
        this.reportTirChart = reportTirChart;
        this.reportTransmitterId = reportTransmitterId;
        this.tvAverageTitle = tvAverageTitle;
        this.tvAverageTitle2 = tvAverageTitle2;
        this.tvHintNoData = tvHintNoData;
        this.tvTargetTitle = tvTargetTitle;
        this.tvTirTitle = tvTirTitle;
        this.tvUnit = tvUnit;
        this.tvUnit2 = tvUnit2;
        // findViewById searches root and its descendants for R.id.content_layout and yields null
        // when none matches, so code reading contentLayout must allow for null. The lookup depends
        // only on root, so it does not have to come after the other assignments.
        this.contentLayout = root.findViewById(R.id.content_layout);
    }

    /**
     * Returns root itself, the same view that contentLayout was searched in.
     */
    @Override
    public RelativeLayout getRoot() {
        return root;
    }
}
