/*
 * Counts runs of high and low readings in each 3-hour block of the day and shows the counts as a
 * bar chart. loadData observes the readings of the range through LiveData tied to the view
 * lifecycle and hands them to GlucoseEventsObserver with the day count and day starts.
 * groupEventsByHour splits a time-ordered list into runs of closely spaced readings. It adds each
 * run of five or more to highEventCounts or lowEventCounts, in the block where the run starts.
 * ReadingTimeComparator provides the oldest-first order the grouping relies on.
 */
package melsatro.co.uk.infinivocgm.statistics;

import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import androidx.lifecycle.LiveData;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import app.chart.GlucoseEventsAxisFormatter;
import app.chart.GlucoseEventsObserver;
import app.cgm.client.core.charts.StatisticsFragment;
import app.alarm.dao.BgReadingDaoImpl;
import app.export.excel.GlucoseFormatter;
import app.cgm.ble.task.PreferenceUtils;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.infinovo.android.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class GlucoseEventsFragment extends StatisticsFragment {
    /**
     * Low runs per 3-hour block: index 0 covers 00:00–02:59 and index 7 covers 21:00–23:59.
     */
    public int[] lowEventCounts = new int[8];

    /**
     * Same blocks as lowEventCounts, for runs passed in with type 1.
     */
    public int[] highEventCounts = new int[8];

    public List<BgReading> highReadings = new ArrayList<>();
    public List<BgReading> lowReadings = new ArrayList<>();

    /**
     * Kept so that the next loadData can detach the observers of the previous query.
     */
    private LiveData<?> readingsLiveData;

    @Override
    public Chart createChart() {
        return new BarChart(getContext());
    }

    @Override
    public void configureChart(Chart chartBase) {
        BarChart chart = (BarChart)chartBase;
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setValueFormatter(new GlucoseEventsAxisFormatter(this));
        // Bar heights are counts, so a granularity of 1 keeps the axis to whole-number steps.
        leftAxis.setGranularity(1.0f);
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);

        chart.getDescription().setEnabled(false);

        chart.setDrawGridBackground(false);

        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);


        ArrayList<String> labels = new ArrayList<>();
        // Builds nine labels for the edges of the eight blocks: label i shows 3i, from "0" to
        // "24". 24 / 8 divides exactly, so integer division loses no hours.
        for(int i = 0; i <= lowEventCounts.length; i ++) {
            labels.add(String.valueOf((24/lowEventCounts.length) * i));
        }

        IndexAxisValueFormatter formatter = new IndexAxisValueFormatter(labels);
        xAxis.setValueFormatter(formatter);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.parseColor("#000000"));
        xAxis.setTextSize(12.0F);
        xAxis.setTypeface(Typeface.DEFAULT_BOLD);
        xAxis.setAxisMinimum(0.0F);
        // The x range 0–8 gives each of the eight blocks one unit.
        xAxis.setAxisMaximum(8.0F);
        xAxis.setGranularity(1.0F);

        chart.getLegend().setEnabled(true);
        chart.getLegend().setTextSize(16.0F);
    }

    @Override
    public void loadData(DateTime start, DateTime end) {
        // Counts whole 24-hour spans and drops the remainder, as in GlucoseAverageFragment. The
        // observer receives that count and numberOfDays + 1 day starts.
        Duration duration = new Duration(start, end);
        int numberOfDays = (int)Math.abs(duration.getStandardDays());
        final long[] rangesInMillis = new long[numberOfDays + 1];

        for (int i = 0; i < (numberOfDays + 1); i++) {
            rangesInMillis[i] = start.withTimeAtStartOfDay().plusDays(i).getMillis();
        }

        String transmitterId = PreferenceUtils.getPrefs(getContext()).getString("transmitter_id_key", "");
        long sessionStartTime = PreferenceUtils.getLong(getContext(), "session_start_time", 0L);

        if (readingsLiveData != null) {
            readingsLiveData.removeObservers(getViewLifecycleOwner());
        }


        readingsLiveData = ((BgReadingDaoImpl) InfinovoDb.getInstance(getContext()).getBgReadingDao())
                .observeReadingsInRange(start.getMillis(),
                        end.getMillis(), transmitterId,
                        TimeUnit.SECONDS.toMillis(sessionStartTime));
        readingsLiveData.observe(getViewLifecycleOwner(), new GlucoseEventsObserver(this, numberOfDays, rangesInMillis));
    }

    /**
     * Each gap between neighbouring readings under 6 minutes keeps a run going; any longer gap
     * starts a new run. type 1 counts as high and any other value as low. Counts add to the
     * existing totals, because this method never resets them.
     */
    public final void groupEventsByHour(List<BgReading> readings, int type) {
        List<List<BgReading>> chainedEvents = new LinkedList<>();
        // With 4 or fewer readings no run can reach 5, so the list stays empty and nothing is
        // counted. A null list is handled the same way.
        if(readings != null && readings.size() > 4) {
            long previousValue = readings.get(0).time;
            chainedEvents.add(new ArrayList<>());
            chainedEvents.get(0).add(readings.get(0));
            int chainedEventIndex = 0;
            for (int i = 1; i < readings.size(); i++) {
                long currentValue = readings.get(i).time;
                // The gap is in whole seconds, truncated. 359 s joins the current run, while 360 s
                // (6 minutes) or more starts a new one.
                int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(currentValue - previousValue));
                // Readings at 14:00, 14:05, 14:10, 14:15 and 14:20 have 300 s gaps and form one
                // run of 5. A next reading at 14:27 (420 s later) opens a new run.
                if(seconds < 6*60) {
                    if(chainedEventIndex < chainedEvents.size()) {
                        List<BgReading> newList = chainedEvents.get(chainedEventIndex);
                        newList.add(readings.get(i));
                        chainedEvents.set(chainedEventIndex, newList);
                    } else {
                        chainedEvents.add(new ArrayList<>());
                        chainedEvents.get(chainedEvents.size() - 1).add(readings.get(i));
                    }
                } else {
                    chainedEvents.add(new ArrayList<>());
                    chainedEvents.get(++chainedEventIndex).add(readings.get(i));
                }
                // Gaps are measured between neighbours, not from the start of the run, so a run
                // can span any length of time.
                previousValue = readings.get(i).time;
            }
        }

        if(chainedEvents.size() > 0) {
            for (int i = 0; i < chainedEvents.size(); i++) {
                if (chainedEvents.get(i).size() >= 5) {
                    // The block is the hour of the run's first reading, divided by 3 with integer
                    // division. The run above starts at hour 14 and lands in block 4
                    // (12:00–14:59).
                    int hourOfDay = new DateTime(chainedEvents.get(i).get(0).time).getHourOfDay() / 3;
                    if (type == 1) {
                        highEventCounts[hourOfDay]++;
                    } else {
                        lowEventCounts[hourOfDay]++;
                    }
                }
            }
        }
    }

    @Override
    public void setYAxisLabel(TextView config) {
        config.setVisibility(View.VISIBLE);
        config.setText(R.string.statistics_y_readings);
    }

    @Override
    public void setLabelVisibility(TextView config) {
        config.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(String.format(getString(R.string.statistics_above_or_below),
                new GlucoseFormatter.ThresholdFormatter(getContext(), settings.highThreshold).toLabel(true),
                new GlucoseFormatter.ThresholdFormatter(getContext(), settings.lowThreshold).toLabel(true)), 18.0F);
    }

    /** Orders readings by time, oldest first, as groupEventsByHour needs them. */
    public static final class ReadingTimeComparator implements Comparator<BgReading> {
        @Override
        public int compare(BgReading first, BgReading second) {
            // Long.compare avoids the overflow that subtracting two millisecond times and casting
            // to int could cause.
            return Long.compare(first.time, second.time);
        }
    }
}
