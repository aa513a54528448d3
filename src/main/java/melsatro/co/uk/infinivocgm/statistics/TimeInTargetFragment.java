package melsatro.co.uk.infinivocgm.statistics;

import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import app.cgm.ble.task.PreferenceUtils;
import app.cgm.core.common.chart.BaseChartFragment;
import app.cgm.core.common.chart.TimeInTargetAxisRenderer;
import app.chart.TimeInTargetObserver;
import app.cgm.core.common.dao.BgReadingDaoImpl;
import app.export.excel.GlucoseFormatter;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.XAxis;
import com.infinovo.android.R;

import e.e.a.a.c.c_2;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class TimeInTargetFragment extends BaseChartFragment {

    public int[] rangeCounts = new int[5];

    @Override
    public c_2 createChart() {
        return new HorizontalBarChart(g());
    }

    @Override
    public void configureChart(c_2 chart) {
        HorizontalBarChart barChart = (HorizontalBarChart)chart;

        barChart.getAxisLeft().u = false;
        barChart.getAxisLeft().s = false;
        barChart.getAxisRight().u = false;
        barChart.getAxisRight().s = false;
        barChart.getXAxis().s = false;

        barChart.setDrawBorders(false);
        barChart.setDrawGridBackground(false);
        barChart.setDrawGridBackground(false);
        barChart.setDrawGridBackground(false);

        barChart.getXAxis().s = false;
        barChart.getXAxis().t = false;

        barChart.getAxisLeft().s = false;
        barChart.getAxisLeft().t = false;
        barChart.getAxisRight().s = false;
        barChart.getAxisRight().t = false;

        // This overrides the false set earlier for the same field; the later assignment is the one
        // in effect.
        barChart.getAxisRight().u = true;

        barChart.getDescription().a = false;

        barChart.getAxisRight().g = new TimeInTargetAxisRenderer(this);
        barChart.setScaleEnabled(false);
        barChart.setPinchZoom(false);
        barChart.setDoubleTapToZoomEnabled(false);

        ArrayList<String> bgRangeLabels = new ArrayList<>();

        // The blank label at position 0 puts the five bands at positions 1 to 5, so adding a band
        // shifts every later label. With thresholds u < l < h < a the bands read "<u", "u - l", "l
        // - h", "h - a" and "≥ a".
        bgRangeLabels.add("");
        bgRangeLabels.add(String.format("<%s", new GlucoseFormatter.ThresholdFormatter(g(), thresholds.urgentLowThreshold).format(false)));
        bgRangeLabels.add(String.format("%s - %s",
                new GlucoseFormatter.ThresholdFormatter(g(), thresholds.urgentLowThreshold).format(false),
                new GlucoseFormatter.ThresholdFormatter(g(), thresholds.lowThreshold).format(false)
        ));
        bgRangeLabels.add(String.format("%s - %s",
                new GlucoseFormatter.ThresholdFormatter(g(), thresholds.lowThreshold).format(false),
                new GlucoseFormatter.ThresholdFormatter(g(), thresholds.highThreshold).format(false)
        ));
        bgRangeLabels.add(String.format("%s - %s",
                new GlucoseFormatter.ThresholdFormatter(g(), thresholds.highThreshold).format(false),
                new GlucoseFormatter.ThresholdFormatter(g(), thresholds.highThresholdAlarm).format(false)
        ));
        bgRangeLabels.add(String.format("\u2265 %s", new GlucoseFormatter.ThresholdFormatter(g(), thresholds.highThresholdAlarm).format(false)));

        barChart.getXAxis().g = new e.e.a.a.f.e_2(bgRangeLabels);

        barChart.getXAxis().H = XAxis.XAxisPosition.BOTTOM;
        barChart.getXAxis().f = Color.parseColor("#000000");
        barChart.getXAxis().a(15f);
        barChart.getXAxis().d = Typeface.DEFAULT_BOLD;

        barChart.getXAxis().h(0f);
        barChart.getXAxis().g(6f);
        barChart.getXAxis().i(1f);

        barChart.getLegend().a = false;
    }

    @Override
    public void loadData(DateTime start, DateTime end) {
        // getStandardDays truncates to whole 24-hour days, and abs keeps the count non-negative
        // when end precedes start. Example: Monday 10:00 to Wednesday 09:00 is 47 hours, so days
        // is 1 and dates gets two entries.
        int days = (int)Math.abs(new Duration(start, end).getStandardDays());
        long[] dates = new long[days + 1];

        for(int i = 0; i < dates.length; i++) {
            // Each entry is local midnight of start's day plus i days, in start's zone, so the
            // series always runs forward from start.
            dates[i] = start.withTimeAtStartOfDay().plusDays(i).getMillis();
        }

        String transmitterId = PreferenceUtils.getPreferences(g()).getString("transmitter_id_key", "");

        // The session start is stored in seconds and converted to milliseconds for the query. An
        // unset id falls back to empty and an unset start time to 0.
        long timeStarted = PreferenceUtils.getLong(g(), "session_start_time", 0L);

        ((BgReadingDaoImpl) InfinovoDb.getInstance(g()).getBuckledExceptionDao())
                .observeReadingsInRange(start.getMillis(), end.getMillis(), transmitterId, TimeUnit.SECONDS.toMillis(timeStarted))
                .i(B());

        ((BgReadingDaoImpl) InfinovoDb.getInstance(g()).getBuckledExceptionDao())
                .observeReadingsInRange(start.getMillis(), end.getMillis(), transmitterId, TimeUnit.SECONDS.toMillis(timeStarted))
                .d(B(), new TimeInTargetObserver(this, days, dates));
    }

    @Override
    public void hideStartLabel(TextView startLabel) {
        // GONE rather than INVISIBLE, so the hidden label takes no layout space.
        startLabel.setVisibility(View.GONE);
    }

    @Override
    public void hideEndLabel(TextView endLabel) {
        endLabel.setVisibility(View.GONE);
    }


    @Override
    public void g0() {
        // The header shows the low and high thresholds, which are the bounds of the middle band
        // labelled in configureChart.
        super.g0();

        setHeaderText(
                String.format(
                        z(R.string.target_range),
                        new GlucoseFormatter.ThresholdFormatter(g(), thresholds.lowThreshold).format(false),
                        new GlucoseFormatter.ThresholdFormatter(g(), thresholds.highThreshold).format(true)
                ),
                20f
        );
    }
}
