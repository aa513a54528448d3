package melsatro.co.uk.infinivocgm.statistics;

import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import app.chart.GlucoseEventsAxisFormatter;
import app.chart.GlucoseEventsObserver;
import app.cgm.client.core.charts.StatisticsFragment;
import app.alarm.dao.BgReadingDaoImpl;
import app.export.excel.GlucoseFormatter;
import app.cgm.client.core.utils.prefs.PrefUtil;

import com.github.mikephil.charting.components.XAxis;
import com.infinovo.android.R;

import e.e.a.a.c.a;
import e.e.a.a.c.c_2;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class GlucoseEventsFragment extends StatisticsFragment {
    /**
     * Eight buckets of 24 / 8 = 3 hours each. A run starting at 14:30 goes to bucket 14 / 3 = 4.
     */
    public int[] lowEventCounts = new int[8];

    public int[] highEventCounts = new int[8];

    public List<BgReading> highReadings = new ArrayList<>();
    public List<BgReading> lowReadings = new ArrayList<>();

    @Override
    public c_2 createChart() {
        return new a(g());
    }

    @Override
    public void configureChart(c_2 chartBase) {
        a chart = (a)chartBase;
        e.e.a.a.d.a leftAxis = chart.getAxisLeft();
        leftAxis.s = false;
        leftAxis.t = false;
        leftAxis.g = new GlucoseEventsAxisFormatter(this);
        leftAxis.i(1.0f);
        e.e.a.a.d.a rightAxis = chart.getAxisRight();
        rightAxis.a = false;

        XAxis xAxis = chart.getXAxis();
        xAxis.s = false;
        xAxis.t = false;

        chart.getDescription().a = false;

        chart.setDrawGridBackground(false);

        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);


        ArrayList<String> labels = new ArrayList<>();
        // The inclusive bound gives nine labels, 0, 3, … 24, so the last bucket also has a right
        // edge.
        for(int i = 0; i <= lowEventCounts.length; i ++) {
            labels.add(String.valueOf((24/lowEventCounts.length) * i));
        }

        e.e.a.a.f.e_2 formatter = new e.e.a.a.f.e_2(labels);
        xAxis.g = formatter;
        xAxis.H = XAxis.XAxisPosition.BOTTOM;
        xAxis.f =Color.parseColor("#000000");
        xAxis.a(12.0F);
        xAxis.d = Typeface.DEFAULT_BOLD;
        xAxis.h(0.0F);
        xAxis.g(8.0F);
        xAxis.i(1.0F);

        chart.getLegend().a = true;
        chart.getLegend().a(16.0F);
    }

    @Override
    public void loadData(DateTime start, DateTime end) {
        Duration duration = new Duration(start, end);
        int numberOfDays = (int)Math.abs(duration.getStandardDays());
        final long[] rangesInMillis = new long[numberOfDays + 1];

        for (int i = 0; i < (numberOfDays + 1); i++) {
            rangesInMillis[i] = start.withTimeAtStartOfDay().plusDays(i).getMillis();
        }

        String transmitterId = PrefUtil.getPrefs(g()).getString("transmitter_id_key", "");
        long sessionStartTime = PrefUtil.getLongPref(g(), "session_start_time", 0L);

        ((BgReadingDaoImpl) InfinovoDb.getDatabase(g()).bgReadingDao())
                .getValidReadingsLive(start.getMillis(),
                        end.getMillis(), transmitterId,
                        TimeUnit.SECONDS.toMillis(sessionStartTime))
                .i(B());


        ((BgReadingDaoImpl) InfinovoDb.getDatabase(g()).bgReadingDao())
                .getValidReadingsLive(start.getMillis(),
                        end.getMillis(), transmitterId,
                        TimeUnit.SECONDS.toMillis(sessionStartTime))
                .d(B(), new GlucoseEventsObserver(this, numberOfDays, rangesInMillis));
    }

    /**
     * Splits time-ordered readings into runs where each gap to the previous reading is under 6
     * minutes. A run of 5 or more readings counts as one event in the 3-hour bucket of its first
     * reading. Type 1 adds to highEventCounts and any other type to lowEventCounts. Counts add to
     * existing values and are not cleared here.
     */
    public final void groupEventsByHour(List<BgReading> readings, int type) {
        List<List<BgReading>> chainedEvents = new LinkedList<>();
        // Null input, or 4 or fewer readings, cannot form a run of 5, so nothing is counted.
        if(readings != null && readings.size() > 4) {
            long previousValue = readings.get(0).time;
            chainedEvents.add(new ArrayList<>());
            chainedEvents.get(0).add(readings.get(0));
            int chainedEventIndex = 0;
            for (int i = 1; i < readings.size(); i++) {
                long currentValue = readings.get(i).time;
                // The gap is truncated to whole seconds, so 5 min 59.9 s counts as 359 and chains,
                // while exactly 6 minutes starts a new run. Readings that are not in ascending
                // order give negative gaps and always chain.
                int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(currentValue - previousValue));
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
                previousValue = readings.get(i).time;
            }
        }

        if(chainedEvents.size() > 0) {
            for (int i = 0; i < chainedEvents.size(); i++) {
                if (chainedEvents.get(i).size() >= 5) {
                    // The hour comes from DateTime in the default time zone.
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
    public void g0() {
        super.g0();
        // The format takes the high threshold first, then the low threshold.
        setTitle(String.format(z(R.string.statistics_above_or_below),
                new GlucoseFormatter.ThresholdFormatter(g(), settings.highThreshold).toLabel(true),
                new GlucoseFormatter.ThresholdFormatter(g(), settings.lowThreshold).toLabel(true)), 18.0F);
    }
}
