/*
 * Plots sensor readings over a chosen range on a combined chart, with high, low and zero limit
 * lines on the left axis. loadData pairs the valid readings with the calibrations and maps the
 * pair through HistoricalPairHandler and then DaysWithDataMapper. It hands the session of the
 * resulting batch to setChartData. countDaysWithData takes and returns such a pair unchanged,
 * counting the days that have readings and setting the subtitle as it goes. The x-axis formatter
 * gets this fragment and an HH:mm format.
 */
package melsatro.co.uk.infinivocgm.statistics;

import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.models.auth.PatientSettings;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import app.chart.view.LimitLineRenderer;
import app.cgm.client.core.charts.DaysWithDataMapper;
import app.chart.HistoricalAxisFormatter;
import app.chart.HistoricalPairHandler;
import app.chart.ListPairCombiner;
import app.cgm.client.core.charts.StatisticsFragment;
import app.alarm.dao.BgReadingDaoImpl;
import app.report.slice.BgReadingBatch;
import app.cgm.ble.task.PreferenceUtils;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.infinovo.android.R;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class HistoricalReadingsFragment extends StatisticsFragment {
    /**
     * Holds the subscription of the current load. loadData and onPause clear it, and clear()
     * leaves it reusable.
     */
    public CompositeDisposable subscriptions;
    public long lastRefresh;

    public HistoricalReadingsFragment() {
        super();
        subscriptions = new CompositeDisposable();
    }

    /**
     * The unitsOfMeasure value for mmol/L; any other value is treated as mg/dL.
     */
    public static final int defaultValue = 0;

    @Override
    public Chart createChart() {
        return new CombinedChart(getContext());
    }

    @Override
    public void configureChart(Chart chartBase) {
        CombinedChart chart = (CombinedChart)chartBase;

        PatientSettings settings = PreferenceUtils.getPatientSettings(getContext());

        Context context = getContext();
        // Thresholds are stored in mmol/L and multiplied by 18 for mg/dL, so a high threshold of
        // 10.0 puts the line at 180.
        float maximumValue = (float) (PreferenceUtils.getPatientSettings(context).unitsOfMeasure == defaultValue ?
                settings.highThreshold :
                settings.highThreshold * 18.0);

        context = getContext();
        float minimumValue = (float) (PreferenceUtils.getPatientSettings(context).unitsOfMeasure == defaultValue ?
                settings.lowThreshold :
                settings.lowThreshold * 18.0);

        LimitLine highLimitLine = new LimitLine(maximumValue, getString(R.string.high_limit_line_name));
        highLimitLine.setLineColor(getResources().getColor(R.color.limitLineHigh));

        LimitLine lowLimitLine = new LimitLine(minimumValue, getString(R.string.low_limit_line_name));
        lowLimitLine.setLineColor(getResources().getColor(R.color.limitLineLow));

        // A third, unlabelled line at 0, which is also the axis minimum.
        LimitLine belowLowLimitLine = new LimitLine(0.0F, "");
        belowLowLimitLine.setLineColor(getResources().getColor(R.color.limitLineBelowLow));

        YAxis leftAxis = chart.getAxisLeft();
        // Clearing first stops repeated configureChart calls from stacking duplicate lines.
        leftAxis.removeAllLimitLines();
        leftAxis.addLimitLine(highLimitLine);
        leftAxis.addLimitLine(lowLimitLine);
        leftAxis.addLimitLine(belowLowLimitLine);

        // Limit lines are drawn behind the data so the readings stay visible over them.
        leftAxis.setDrawLimitLinesBehindData(true);
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMinimum(0.0F);

        chart.setRendererLeftYAxis(new LimitLineRenderer(chart.getViewPortHandler(), chart.getAxis(
                YAxis.AxisDependency.LEFT), chart.getTransformer(YAxis.AxisDependency.LEFT)));



        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false); // No right axis in our chart!
        // Bubbles are drawn after lines, so the point markers sit on top of the reading line.
        chart.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.BUBBLE
        });

        // Disable description text!
        chart.getDescription().setText("");

        final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);

        HistoricalAxisFormatter formatter = new HistoricalAxisFormatter(this, sdf);
        xAxis.setValueFormatter(formatter);
    }

    @Override
    public void loadData(DateTime start, DateTime end) {
        String transmitterId = PreferenceUtils.getPrefs(getContext()).getString("transmitter_id_key", "");
        long sessionStartTime = PreferenceUtils.getLong(getContext(), "session_start_time", 0L);

        // The subscriptions of any earlier load are cleared before the new one is added.
        subscriptions.clear();

        // ListPairCombiner pairs the two sources. combineLatest emits once both have emitted, then
        // again on every later emission from either one. Calibrations are taken from time 0 rather
        // than from the range.
        subscriptions.add(Flowable.combineLatest(((BgReadingDaoImpl) InfinovoDb.getInstance(getContext()).getBgReadingDao()).observeValidReadings(2.2, 22.2,
                        start.getMillis(), end.getMillis(), transmitterId,
                        TimeUnit.SECONDS.toMillis(sessionStartTime)),
                ((BgReadingDaoImpl) InfinovoDb.getInstance(getContext()).getBgReadingDao()).observeCalibrations(0L, transmitterId,
                        TimeUnit.SECONDS.toMillis(sessionStartTime)), ListPairCombiner.INSTANCE)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .map(new HistoricalPairHandler(this, start, end))
                        .map(new DaysWithDataMapper(this)).subscribe(batch -> setChartData(((BgReadingBatch) batch).session)
                        ));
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

    /**
     * Counts the whole days of the range that hold at least one reading from the pair's first
     * list, then sets the subtitle. It returns the pair unchanged so it can sit inside a map
     * chain.
     */
    public Pair countDaysWithData
            (DateTime start, DateTime end, Pair listAndCalibration) {
        Duration duration = new Duration(start, end);
        int numberOfDays = (int)Math.abs(duration.getStandardDays());
        final long[] rangesInMillis = new long[numberOfDays + 1];

        for (int i = 0; i < (numberOfDays + 1); i++) {
            rangesInMillis[i] = start.withTimeAtStartOfDay().plusDays(i).getMillis();
        }

        int dataDays = 0;
        // One counter per whole day. rangesInMillis has one more entry, so day i spans
        // rangesInMillis[i] to rangesInMillis[i + 1].
        int[] daysWithData = new int[numberOfDays];

        // A reading exactly at midnight matches both neighbouring days, but the break gives it to
        // the earlier one. Readings outside every span are ignored.
        for(BgReading reading: (List<BgReading>) listAndCalibration.first) {
            for(int i = 0; i < numberOfDays; i = i + 1) {
                if(reading.time >= rangesInMillis[i] && reading.time <= rangesInMillis[i + 1]) {
                    daysWithData[i]++;
                    break;
                }
            }
        }

        for(int i = 0; i < numberOfDays; i = i + 1) {
            if(daysWithData[i] > 0) {
                dataDays = dataDays + 1;
            }
        }

        // The subtitle is set only when some days lack data. For example, readings on 5 of 7 days
        // pass 5 and 7 to the format. With full coverage, or a range under 24 hours (numberOfDays
        // 0), the subtitle is empty.
        super.setSubtitle(dataDays < numberOfDays ? String.format(getString(R.string.data_available_for), dataDays, numberOfDays) : "");

        return listAndCalibration;
    }

    @Override
    public void setLabelVisibility(TextView config) {
        config.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // loadData also clears before adding its subscription, so only one load's streams are
        // active at a time.
        subscriptions.clear();
    }

    @Override
    public void setSubtitle(String subtitle) {
        super.setSubtitle(subtitle);
    }
}
