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
import app.cgm.client.core.utils.prefs.PrefUtil;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.infinovo.android.R;

import e.e.a.a.c.c_2;
import e.e.a.a.d.a;

import g.a.g_2;
import g.a.p.b_2;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class HistoricalReadingsFragment extends StatisticsFragment {
    public b_2 subscriptions;
    public long lastRefresh;

    public HistoricalReadingsFragment() {
        super();
        subscriptions = new b_2();
    }

    public static final int defaultValue = 0;

    @Override
    public c_2 createChart() {
        return new CombinedChart(g());
    }

    @Override
    public void configureChart(c_2 chartBase) {
        CombinedChart chart = (CombinedChart)chartBase;

        PatientSettings settings = PrefUtil.getPatientSettings(g());

        Context context = g();
        // Thresholds are held in the unit-0 scale and multiplied by 18 for the other unit: a high
        // threshold of 10.0 draws at 180.
        float maximumValue = (float) (PrefUtil.getPatientSettings(context).unitsOfMeasure == defaultValue ?
                settings.highThreshold :
                settings.highThreshold * 18.0);

        context = g();
        float minimumValue = (float) (PrefUtil.getPatientSettings(context).unitsOfMeasure == defaultValue ?
                settings.lowThreshold :
                settings.lowThreshold * 18.0);

        LimitLine highLimitLine = new LimitLine(maximumValue, z(R.string.high_limit_line_name));
        highLimitLine.i = v().getColor(R.color.limitLineHigh);

        LimitLine lowLimitLine = new LimitLine(minimumValue, z(R.string.low_limit_line_name));
        lowLimitLine.i = v().getColor(R.color.limitLineLow);

        LimitLine belowLowLimitLine = new LimitLine(0.0F, "");
        belowLowLimitLine.i = v().getColor(R.color.limitLineBelowLow);

        a leftAxis = chart.getAxisLeft();
        // Existing limit lines are cleared first so that configuring the chart again does not
        // stack duplicate lines.
        leftAxis.v.clear();
        leftAxis.b(highLimitLine);
        leftAxis.b(lowLimitLine);
        leftAxis.b(belowLowLimitLine);

        leftAxis.w = true;
        leftAxis.s = false;
        leftAxis.h(0.0F);

        chart.setRendererLeftYAxis(new LimitLineRenderer(chart.getViewPortHandler(), chart.s(
                YAxis.AxisDependency.LEFT), chart.a(YAxis.AxisDependency.LEFT)));



        a rightAxis = chart.getAxisRight();
        rightAxis.a = false; // No right axis in our chart!
        // CombinedChart draws in this order, so bubbles are painted over the line.
        chart.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.BUBBLE
        });

        // Disable description text!
        chart.getDescription().g = "";

        final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        XAxis xAxis = chart.getXAxis();
        xAxis.H = XAxis.XAxisPosition.BOTTOM;
        xAxis.s = false;

        HistoricalAxisFormatter formatter = new HistoricalAxisFormatter(this, sdf);
        xAxis.g = formatter;
    }

    @Override
    public void loadData(DateTime start, DateTime end) {
        String transmitterId = PrefUtil.getPrefs(g()).getString("transmitter_id_key", "");
        long sessionStartTime = PrefUtil.getLongPref(g(), "session_start_time", 0L);

        // d() is applied to the subscriptions of any earlier load before the new one is added.
        subscriptions.d();

        // Calibration readings get 0L where valid readings get the range start, so calibrations
        // from before the range are included.
        subscriptions.c(g_2.b(((BgReadingDaoImpl) InfinovoDb.getDatabase(g()).bgReadingDao()).getValidReadings(2.2, 22.2,
                        start.getMillis(), end.getMillis(), transmitterId,
                        TimeUnit.SECONDS.toMillis(sessionStartTime)),
                ((BgReadingDaoImpl) InfinovoDb.getDatabase(g()).bgReadingDao()).getBgCalibrationReadings(0L, transmitterId,
                        TimeUnit.SECONDS.toMillis(sessionStartTime)), ListPairCombiner.INSTANCE)
                        .s(g.a.v.a.c).n(g.a.o.a.a.a())
                        .m(new HistoricalPairHandler(this, start, end))
                        .m(new DaysWithDataMapper(this)).q(batch -> renderSession(((BgReadingBatch) batch).session)
                        , g.a.s.b.a.e_4, g.a.s.b.a.c, g.a.s.b.a.d));
    }

    @Override
    public void setYAxisLabel(TextView config) {
        config.setVisibility(View.VISIBLE);
        Context context = g();
        config.setText(
                PrefUtil.getPatientSettings(context).unitsOfMeasure == 0 ?
                        context.getString(R.string.mmol_L) :
                        context.getString(R.string.mg_dL));
    }

    /**
     * Counts the days in the range that have at least one reading. If some days have none, it sets
     * a subtitle giving that number and the total: 5 of 7, for example. It returns the pair
     * unchanged so it can sit inside a mapping chain.
     */
    public Pair countDaysWithData
            (DateTime start, DateTime end, Pair listAndCalibration) {
        Duration duration = new Duration(start, end);
        // Here the partial day is not counted. A range shorter than 24 hours gives 0 days, and the
        // subtitle stays empty.
        int numberOfDays = (int)Math.abs(duration.getStandardDays());
        final long[] rangesInMillis = new long[numberOfDays + 1];

        for (int i = 0; i < (numberOfDays + 1); i++) {
            rangesInMillis[i] = start.withTimeAtStartOfDay().plusDays(i).getMillis();
        }

        int dataDays = 0;
        int[] daysWithData = new int[numberOfDays];

        // first must be a List of BgReading; the cast is unchecked.
        for(BgReading reading: (List<BgReading>) listAndCalibration.first) {
            for(int i = 0; i < numberOfDays; i = i + 1) {
                // Both bounds are inclusive and the loop breaks at the first match. A reading
                // exactly at midnight therefore counts for the earlier day, and readings outside
                // the range are ignored.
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

        // The subtitle is set to an empty string when every day has data.
        super.setSubtitle(dataDays < numberOfDays ? String.format(z(R.string.data_available_for), dataDays, numberOfDays) : "");

        return listAndCalibration;
    }

    @Override
    public void setLabelVisibility(TextView config) {
        config.setVisibility(View.VISIBLE);
    }

    @Override
    public void b0() {
        W1 = true;
        subscriptions.d();
    }

    @Override
    public void setSubtitle(String subtitle) {
        super.setSubtitle(subtitle);
    }
}
