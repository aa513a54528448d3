package melsatro.co.uk.infinivocgm.statistics;

import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.models.auth.PatientCarbsEvent;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.chart.view.EventMarkerView;
import app.cgm.client.core.charts.ChartFragment;
import app.chart.DailyPatternsAxisFormatter;
import app.cgm.client.core.charts.DailyPatternsRenderer;
import app.alarm.dao.BaseDao;
import app.alarm.dao.BgReadingDaoImpl;
import app.cgm.client.core.dao.CalibrationReadingsCallable;
import app.alarm.dao.CarbsEventDao;
import app.alarm.dao.CarbsEventDaoImpl;
import app.cgm.client.core.dao.ValidReadingsCallable;
import app.cgm.client.core.utils.prefs.PrefUtil;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.infinovo.android.R;

import app.db.migration.i_2;
import app.db.migration.l_2;

import e.e.a.a.c.c_2;
import e.e.a.a.e.p;

import g.a.g_2;
import g.a.p.b_2;

import java.text.SimpleDateFormat;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * Line chart of daily patterns. loadData combines valid readings, calibration readings and carbs
 * events into one chart data object. That object is then set on the chart.
 */
public class DailyPatternsFragment extends ChartFragment {
    public b_2 subscriptions = new b_2();

    public DailyPatternsFragment() {
        super();
        // Per-hour value tables, allocated but not used further
        double[][] firstHourlyTable = new double[24][2];
        double[][] secondHourlyTable = new double[24][2];
        double[][] thirdHourlyTable = new double[24][2];
        double[][] fourthHourlyTable = new double[24][2];
        double[][] fifthHourlyTable = new double[24][2];
    }
    public long refreshTime;
    public static final int defaultValue = 0;

    @Override
    public c_2 createChart() {
        return new LineChart(g());
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void configureChart(c_2 chartBase) {
        // The cast relies on createChart returning a LineChart; change both together.
        LineChart chart = (LineChart)chartBase;
        chart.getAxisLeft().s = false;
        chart.getAxisLeft().t = false;
        chart.getAxisRight().a = false;
        chart.getXAxis().s = false;
        chart.getXAxis().t = false;

        e.e.a.a.d.f_2 mv = new EventMarkerView(g(), R.layout.custom_marker_view);
        mv.setChartView(chart); // For bounds control
        chart.setMarker(mv);

        // setYAxisLabel labels unitsOfMeasure 0 as mmol/L. The other range is the same one times
        // 18: 2.2 × 18 = 39.6 and 22.4 × 18 = 403.2, shown here as their float values.
        if(settings.unitsOfMeasure == 0) {
            chart.getAxisLeft().h(2.2F);
            chart.getAxisLeft().g(22.4F);
        } else {
            chart.getAxisLeft().h(39.600002F);
            chart.getAxisLeft().g(403.19998F);
        }

        chart.getDescription().a = false;
        // The 24-hour "HH:mm" pattern ignores the locale's own time style, hence the lint
        // suppression.
        final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        DailyPatternsAxisFormatter formatter = new DailyPatternsAxisFormatter(this, sdf);
        chart.getXAxis().g = formatter;
        chart.getXAxis().H = XAxis.XAxisPosition.BOTTOM;
        chart.getXAxis().f = Color.parseColor("#000000");
        chart.getXAxis().a(12.0F);
        chart.getXAxis().d = Typeface.DEFAULT_BOLD;
        chart.getXAxis().h(0.0F);

        chart.getLegend().a = false;
        DailyPatternsRenderer renderer = new DailyPatternsRenderer(chart, chart.getAnimator(), chart.getViewPortHandler());
        chart.setRenderer(renderer);
    }

    @Override
    public void loadData(DateTime start, DateTime end) {
        Duration duration = new Duration(start, end);
        // Standard days are whole 24-hour periods, truncated. The +1 covers the partial day: from
        // Monday 00:00 to Wednesday 12:00 gives 2 + 1 = 3 entries. abs keeps the count positive if
        // end comes before start.
        int numberOfDays = (int)Math.abs(duration.getStandardDays()) + 1;
        final long[] rangesInMillis = new long[numberOfDays];

        for (int i = 0; i < numberOfDays; i++) {
            // Each entry is the first instant of day i, counted from start's day.
            // withTimeAtStartOfDay still gives a valid instant on days whose midnight is skipped
            // by a clock change.
            rangesInMillis[i] = start.withTimeAtStartOfDay().plusDays(i).getMillis();
        }

        BaseDao readingDao = InfinovoDb.getDatabase(g()).bgReadingDao();
        long startMillis = start.getMillis();
        long endMillis = end.getMillis();
        String transmitterId = PrefUtil.getTransmitterId(g());
        long sessionStartTime = PrefUtil.getSessionStartTime(g());
        BgReadingDaoImpl readingDaoImpl = (BgReadingDaoImpl) readingDao;
        // The bindings below are 1-based and must follow the placeholder order: start, end,
        // transmitter id, session start.
        i_2 readingsQuery = i_2.e("SELECT * from bg_readings_table WHERE time >= ? AND time <= ? AND isCalibration = 0 AND value > 0 AND transmitterId = ? AND startTime = ?",
                4);
        readingsQuery.l(1, startMillis);
        readingsQuery.l(2, endMillis);
        // A stored transmitter id may be null, so parameter 3 takes a separate null binding in
        // that case.
        if (transmitterId == null) {
            readingsQuery.m(3);
        } else {
            readingsQuery.o(3, transmitterId);
        }
        readingsQuery.l(4, sessionStartTime);
        g_2 validReadings = l_2.a(readingDaoImpl.database, false, new String[]{"bg_readings_table"},
                new ValidReadingsCallable(readingDaoImpl, readingsQuery));

        BaseDao calibrationDao = InfinovoDb.getDatabase(g()).bgReadingDao();
        long calibrationStartMillis = start.getMillis();
        long calibrationEndMillis = end.getMillis();
        String calibrationTransmitterId = PrefUtil.getTransmitterId(g());
        long calibrationSessionStartTime = PrefUtil.getSessionStartTime(g());
        BgReadingDaoImpl calibrationDaoImpl = (BgReadingDaoImpl) calibrationDao;
        // This is the same as the readings query above except for isCalibration = 1.
        i_2 calibrationQuery = i_2.e("SELECT * from bg_readings_table WHERE time >= ? AND time <= ? AND isCalibration = 1  AND value > 0 AND transmitterId = ? AND startTime = ?",
                4);
        calibrationQuery.l(1, calibrationStartMillis);
        calibrationQuery.l(2, calibrationEndMillis);
        if (calibrationTransmitterId == null) {
            calibrationQuery.m(3);
        } else {
            calibrationQuery.o(3, calibrationTransmitterId);
        }
        calibrationQuery.l(4, calibrationSessionStartTime);
        g_2 calibrationReadings = l_2.a(calibrationDaoImpl.database, false, new String[]{"bg_readings_table"},
                new CalibrationReadingsCallable(calibrationDaoImpl, calibrationQuery));

        CarbsEventDao carbsEventDao = InfinovoDb.getDatabase(g()).carbsEventDao();
        long eventsStartMillis = start.getMillis();
        String eventsTransmitterId = PrefUtil.getTransmitterId(g());
        long eventsSessionStartTime = PrefUtil.getSessionStartTime(g());
        // Only the range start is passed here; the range end is not applied to carbs events.
        g_2<List<PatientCarbsEvent>> carbsEvents = ((CarbsEventDaoImpl) carbsEventDao).getEventsAfter(eventsStartMillis,
                eventsTransmitterId, eventsSessionStartTime);

        g.a.r.f_2<List<BgReading>, List<BgReading>, List<PatientCarbsEvent>, p> combiner =
                new g.a.r.f_2<List<BgReading>, List<BgReading>, List<PatientCarbsEvent>, p>() {
            @Override
            public p apply(List<BgReading> bgReadings, List<BgReading> bgCalibrationReadings, List<PatientCarbsEvent> patientCarbsEvents) {
                return new p();
            }
        };

        // The subscription is added to subscriptions so that b0 can apply d() to it along with the
        // rest.
        subscriptions.c(g_2.c(new g.a.s.b.a.b_2<>(combiner), g.a.c_2.c, validReadings, calibrationReadings, carbsEvents)
                .s(g.a.v.a.b)
                .n(g.a.o.a.a.a())
                .q(new g.a.r.e_2<p>() {
                    @Override
                    public void accept(p lineData) {
                        lineData.l(false);

                        // Reset the chart before the new data is set
                        chart.d = null;
                        chart.R1 = false;
                        chart.S1 = null;
                        chart.F1.q = null;
                        chart.invalidate();

                        chart.setData(lineData);
                        // Only the first load after animateOnLoad is set is animated. Clearing the
                        // flag keeps later reloads from replaying the animation.
                        if(animateOnLoad) {
                            chart.e(500);
                            animateOnLoad = false;
                        }

                        // A second invalidate redraws the chart with the data just set.
                        chart.invalidate();

                        // subtitle is the empty string here, so the subtitle view is always
                        // hidden.
                        String subtitle = "";
                        if (TextUtils.isEmpty(subtitle)) {
                            headerViews.subtitleView.setVisibility(View.GONE);
                        } else {
                            headerViews.subtitleView.setVisibility(View.VISIBLE);
                            headerViews.subtitleView.setText(subtitle);
                        }
                    }
                }, g.a.s.b.a.e_4, g.a.s.b.a.c, g.a.s.b.a.d));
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
    public void g0() {
        String headerText = (v().getString(R.string.all_data_of_day));
        headerViews.titleView.setText(headerText);
        super.g0();
    }
}
