/*
 * Shows a horizontal bar chart of glucose readings grouped into five bands bounded by four
 * thresholds from settings. configureChart removes grid, borders, zoom and the legend, and builds
 * the row labels from those thresholds. loadData builds one midnight timestamp for each day of the
 * requested span. It passes those timestamps, the day count and this fragment to a
 * TimeInTargetObserver, which watches the live bg readings for the stored transmitter and session.
 * The readings LiveData is kept in a field, so the next loadData can detach the earlier observer
 * before subscribing again.
 */
package melsatro.co.uk.infinivocgm.statistics;

import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import app.cgm.ble.task.PreferenceUtils;
import app.cgm.client.core.charts.StatisticsFragment;
import app.cgm.core.common.chart.TimeInTargetAxisRenderer;
import app.chart.TimeInTargetObserver;
import app.alarm.dao.BgReadingDaoImpl;
import app.export.excel.GlucoseFormatter;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.infinovo.android.R;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class TimeInTargetFragment extends StatisticsFragment {

    /**
     * Sized to five, the same number as the non-empty band labels built in configureChart; public,
     * so code handed this fragment, such as the observer or axis renderer, can reach it.
     */
    public int[] rangeCounts = new int[5];

    /**
     * Kept so the next loadData can remove this source's observers; null until the first load.
     */
    private LiveData<?> readingsLiveData;

    @Override
    public Chart createChart() {
        return new HorizontalBarChart(getContext());
    }

    @Override
    public void configureChart(Chart chart) {
        // The cast relies on createChart, which builds a HorizontalBarChart for this fragment.
        HorizontalBarChart barChart = (HorizontalBarChart)chart;

        barChart.getAxisLeft().setDrawLabels(false);
        barChart.getAxisLeft().setDrawGridLines(false);
        barChart.getAxisRight().setDrawLabels(false);
        barChart.getAxisRight().setDrawGridLines(false);
        barChart.getXAxis().setDrawGridLines(false);

        barChart.setDrawBorders(false);
        barChart.setDrawGridBackground(false);
        barChart.setDrawGridBackground(false);
        barChart.setDrawGridBackground(false);

        barChart.getXAxis().setDrawGridLines(false);
        barChart.getXAxis().setDrawAxisLine(false);

        barChart.getAxisLeft().setDrawGridLines(false);
        barChart.getAxisLeft().setDrawAxisLine(false);
        barChart.getAxisRight().setDrawGridLines(false);
        barChart.getAxisRight().setDrawAxisLine(false);

        // Right-axis labels are turned back on after being switched off above, now formatted by
        // TimeInTargetAxisRenderer; the left axis keeps its labels hidden.
        barChart.getAxisRight().setDrawLabels(true);

        barChart.getDescription().setEnabled(false);

        barChart.getAxisRight().setValueFormatter(new TimeInTargetAxisRenderer(this));
        barChart.setScaleEnabled(false);
        barChart.setPinchZoom(false);
        barChart.setDoubleTapToZoomEnabled(false);

        ArrayList<String> bgRangeLabels = new ArrayList<>();

        // Index 0 is blank so the band labels sit at indices 1 to 5. The axis spans 0 to 6 at
        // granularity 1, and IndexAxisValueFormatter gives an empty string for index 6, which has
        // no entry.
        bgRangeLabels.add("");
        // Bands rise from below urgentLowThreshold to at or above highThresholdAlarm. For example,
        // thresholds 55, 70, 180 and 250 give <55, 55 - 70, 70 - 180, 180 - 250 and ≥ 250, with
        // the exact text set by ThresholdFormatter.
        bgRangeLabels.add(String.format("<%s", new GlucoseFormatter.ThresholdFormatter(getContext(), settings.urgentLowThreshold).format(false)));
        bgRangeLabels.add(String.format("%s - %s",
                new GlucoseFormatter.ThresholdFormatter(getContext(), settings.urgentLowThreshold).format(false),
                new GlucoseFormatter.ThresholdFormatter(getContext(), settings.lowThreshold).format(false)
        ));
        bgRangeLabels.add(String.format("%s - %s",
                new GlucoseFormatter.ThresholdFormatter(getContext(), settings.lowThreshold).format(false),
                new GlucoseFormatter.ThresholdFormatter(getContext(), settings.highThreshold).format(false)
        ));
        bgRangeLabels.add(String.format("%s - %s",
                new GlucoseFormatter.ThresholdFormatter(getContext(), settings.highThreshold).format(false),
                new GlucoseFormatter.ThresholdFormatter(getContext(), settings.highThresholdAlarm).format(false)
        ));
        bgRangeLabels.add(String.format("\u2265 %s", new GlucoseFormatter.ThresholdFormatter(getContext(), settings.highThresholdAlarm).format(false)));

        barChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(bgRangeLabels));

        // On a horizontal bar chart the x axis runs vertically, so these band labels name the
        // rows.
        barChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        barChart.getXAxis().setTextColor(Color.parseColor("#000000"));
        barChart.getXAxis().setTextSize(15f);
        barChart.getXAxis().setTypeface(Typeface.DEFAULT_BOLD);

        barChart.getXAxis().setAxisMinimum(0f);
        barChart.getXAxis().setAxisMaximum(6f);
        barChart.getXAxis().setGranularity(1f);

        barChart.getLegend().setEnabled(false);
    }

    @Override
    public void loadData(DateTime start, DateTime end) {
        // getStandardDays truncates, so a span of 2.5 days gives 2. abs keeps days non-negative
        // when end precedes start, though the dates below still count forward from start.
        int days = (int)Math.abs(new Duration(start, end).getStandardDays());
        // The extra slot includes the start day: with days = 3 the array holds four midnights,
        // start's own day plus the next three.
        long[] dates = new long[days + 1];

        for(int i = 0; i < dates.length; i++) {
            dates[i] = start.withTimeAtStartOfDay().plusDays(i).getMillis();
        }

        // Empty string when no transmitter id is stored.
        String transmitterId = PreferenceUtils.getPreferences(getContext()).getString("transmitter_id_key", "");

        // Stored in seconds and converted to milliseconds in the query call; 0 when absent.
        long timeStarted = PreferenceUtils.getLong(getContext(), "session_start_time", 0L);

        // Without this, each reload would leave the previous range's observer attached, and it
        // would keep receiving updates alongside the new one.
        if (readingsLiveData != null) {
            readingsLiveData.removeObservers(getViewLifecycleOwner());
        }

        // getViewLifecycleOwner throws when the fragment has no view, so loadData must run while
        // the view exists.
        readingsLiveData = ((BgReadingDaoImpl) InfinovoDb.getInstance(getContext()).getBgReadingDao())
                .observeReadingsInRange(start.getMillis(), end.getMillis(), transmitterId, TimeUnit.SECONDS.toMillis(timeStarted));
        readingsLiveData.observe(getViewLifecycleOwner(), new TimeInTargetObserver(this, days, dates));
    }

    @Override
    public void hideStartLabel(TextView startLabel) {
        // GONE also frees the label's layout space, unlike INVISIBLE.
        startLabel.setVisibility(View.GONE);
    }

    @Override
    public void hideEndLabel(TextView endLabel) {
        endLabel.setVisibility(View.GONE);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Rebuilt on every resume, so the title shows the low and high thresholds held in settings
        // at that moment, set at text size 20.
        setTitle(
                String.format(
                        getString(R.string.target_range),
                        new GlucoseFormatter.ThresholdFormatter(getContext(), settings.lowThreshold).format(false),
                        new GlucoseFormatter.ThresholdFormatter(getContext(), settings.highThreshold).format(true)
                ),
                20f
        );
    }
}
