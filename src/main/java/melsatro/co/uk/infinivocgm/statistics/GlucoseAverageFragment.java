/*
 * Sets up a line chart of glucose over the day in 3-minute slots, averaged across a range of days.
 * configureChart fixes the y range for the chosen unit and labels x indices as H:MM times.
 * loadData observes the readings of the range through LiveData tied to the view lifecycle and
 * hands each emission to AverageReadingsObserver, together with the day count and the day starts.
 * The public averageValues and readingsPerSlot are sized for the 480 slots of a day.
 */
package melsatro.co.uk.infinivocgm.statistics;

import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import app.chart.view.BgMarkerView;
import app.chart.AverageReadingsObserver;
import app.cgm.client.core.charts.StatisticsFragment;
import app.alarm.dao.BgReadingDaoImpl;
import app.cgm.ble.task.PreferenceUtils;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.infinovo.android.R;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class GlucoseAverageFragment extends StatisticsFragment {
    /**
     * One row per 3-minute slot: 24 × 20 = 480 slots, matching the x labels built in
     * configureChart. Each row holds two values.
     */
    public double[][] averageValues = new double[20 * 24][2];

    /**
     * 480 is only the initial capacity; the list starts empty.
     */
    public ArrayList<ArrayList<BgReading>> readingsPerSlot = new ArrayList<>(20 * 24);

    /**
     * Kept so that the next loadData can detach the observers of the previous query.
     */
    private LiveData<?> readingsLiveData;

    @Override
    public Chart createChart() {
        return new LineChart(getContext());
    }

    @Override
    public void configureChart(Chart chartBase) {
        LineChart chart = (LineChart)chartBase;
        chart.getAxisLeft().setDrawGridLines(false);
        chart.getAxisLeft().setDrawAxisLine(false);

        MarkerView mv = new BgMarkerView(getContext(), R.layout.custom_marker_view);
        mv.setChartView(chart);
        chart.setMarker(mv);

        // Same unit rule and bounds as the daily-patterns chart: 2.2–22.4 in mmol/L, or those
        // values times 18 in mg/dL.
        if(settings.unitsOfMeasure == 0) {
            chart.getAxisLeft().setAxisMinimum(2.2F);
            chart.getAxisLeft().setAxisMaximum(22.4F);
        } else {
            chart.getAxisLeft().setAxisMinimum(39.600002F);
            chart.getAxisLeft().setAxisMaximum(403.19998F);
        }
        chart.getAxisRight().setEnabled(false);
        chart.getXAxis().setDrawGridLines(false);
        chart.getXAxis().setDrawAxisLine(false);

        chart.getDescription().setEnabled(false);

        ArrayList<String> labels = new ArrayList<>();
        // Builds 481 labels, one for each index from 0 through 480. Label i is 3i minutes written
        // as H:MM, so i = 25 is 75 minutes, "1:15", and i = 480 is "24:00".
        for(int i = 0; i <= (24 * 20); i ++) {
            labels.add(String.format("%d:%02d", (3 * i)/60, (3 * i)%60));
        }

        IndexAxisValueFormatter formatter = new IndexAxisValueFormatter(labels);
        chart.getXAxis().setValueFormatter(formatter);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().setTextColor(Color.parseColor("#000000"));
        chart.getXAxis().setTextSize(12.0F);
        chart.getXAxis().setTypeface(Typeface.DEFAULT_BOLD);
        chart.getXAxis().setAxisMinimum(0.0F);

        chart.getLegend().setEnabled(false);

        chart.setTouchEnabled(true);
    }

    @Override
    public void loadData(DateTime start, DateTime end) {
        // Counts whole 24-hour spans and drops the remainder. Monday 00:00 to Wednesday 12:00 is
        // 60 hours, or 2 days, so 3 day starts are built.
        Duration duration = new Duration(start, end);
        int numberOfDays = (int)Math.abs(duration.getStandardDays());
        final long[] rangesInMillis = new long[numberOfDays + 1];

        for (int i = 0; i < (numberOfDays + 1); i++) {
            rangesInMillis[i] = start.withTimeAtStartOfDay().plusDays(i).getMillis();
        }

        // A missing transmitter id reads as an empty string. The stored session start is treated
        // as seconds and converted to milliseconds below.
        String transmitterId = PreferenceUtils.getPrefs(getContext()).getString("transmitter_id_key", "");
        long sessionStartTime = PreferenceUtils.getLong(getContext(), "session_start_time", 0L);

        // Without this, the LiveData of the previous range would keep delivering its readings to
        // the chart alongside the new one.
        if (readingsLiveData != null) {
            readingsLiveData.removeObservers(getViewLifecycleOwner());
        }

        readingsLiveData = ((BgReadingDaoImpl) InfinovoDb.getInstance(getContext()).getBgReadingDao())
                .observeReadingsInRange(start.getMillis(), end.getMillis(), transmitterId,
                        TimeUnit.SECONDS.toMillis(sessionStartTime));
        // Observing with the view lifecycle owner ends updates when the view is destroyed. It
        // requires the fragment's view to exist when loadData runs.
        readingsLiveData.observe(getViewLifecycleOwner(), new AverageReadingsObserver(this, numberOfDays, rangesInMillis));
    }

    @Override
    public void setYAxisLabel(TextView config) {
        config.setVisibility(View.VISIBLE);
        Context context = getContext();
        config.setText(
                PreferenceUtils.getPatientSettings(context).unitsOfMeasure == 0 ?
                        context.getString(R.string.mmol_L) :
                        context.getString(R.string.mg_dL));


    }

    @Override
    public void setLabelVisibility(TextView config) {
        config.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(getString(R.string.average_glucose_statistics_title), 20.0F);
    }
}
