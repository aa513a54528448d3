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
import app.cgm.client.core.utils.prefs.PrefUtil;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.infinovo.android.R;

import e.e.a.a.c.c_2;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class GlucoseAverageFragment extends StatisticsFragment {
    /**
     * 20 × 24 = 480 slots. The axis labels below space each slot 3 minutes apart, so the 480 slots
     * span 24 hours.
     */
    public double[][] averageValues = new double[20 * 24][2];

    public ArrayList<ArrayList<BgReading>> readingsPerSlot = new ArrayList<>(20 * 24);

    @Override
    public c_2 createChart() {
        return new LineChart(g());
    }

    @Override
    public void configureChart(c_2 chartBase) {
        LineChart chart = (LineChart)chartBase;
        chart.getAxisLeft().s = false;
        chart.getAxisLeft().t = false;

        e.e.a.a.d.f_2 mv = new BgMarkerView(g(), R.layout.custom_marker_view);
        mv.setChartView(chart);
        chart.setMarker(mv);

        if(settings.unitsOfMeasure == 0) {
            chart.getAxisLeft().h(2.2F);
            chart.getAxisLeft().g(22.4F);
        } else {
            chart.getAxisLeft().h(39.600002F);
            chart.getAxisLeft().g(403.19998F);
        }
        chart.getAxisRight().a = false;
        chart.getXAxis().s = false;
        chart.getXAxis().t = false;

        chart.getDescription().a = false;

        ArrayList<String> labels = new ArrayList<>();
        // The inclusive bound gives 481 labels. Label i is 3·i minutes: i = 20 gives "1:00" and i
        // = 480 gives the end label "24:00".
        for(int i = 0; i <= (24 * 20); i ++) {
            labels.add(String.format("%d:%02d", (3 * i)/60, (3 * i)%60));
        }

        e.e.a.a.f.e_2 formatter = new e.e.a.a.f.e_2(labels);
        chart.getXAxis().g = formatter;
        chart.getXAxis().H = XAxis.XAxisPosition.BOTTOM;
        chart.getXAxis().f =Color.parseColor("#000000");
        chart.getXAxis().a(12.0F);
        chart.getXAxis().d = Typeface.DEFAULT_BOLD;
        chart.getXAxis().h(0.0F);

        chart.getLegend().a = false;

        chart.setTouchEnabled(true);
    }

    @Override
    public void loadData(DateTime start, DateTime end) {
        Duration duration = new Duration(start, end);
        // Unlike DailyPatternsFragment, this count excludes the partial day. The array holds
        // numberOfDays + 1 midnights, so 7 days give 8 boundaries for the observer.
        int numberOfDays = (int)Math.abs(duration.getStandardDays());
        final long[] rangesInMillis = new long[numberOfDays + 1];

        for (int i = 0; i < (numberOfDays + 1); i++) {
            rangesInMillis[i] = start.withTimeAtStartOfDay().plusDays(i).getMillis();
        }

        String transmitterId = PrefUtil.getPrefs(g()).getString("transmitter_id_key", "");
        // The stored session start is in seconds, and the queries below take milliseconds.
        long sessionStartTime = PrefUtil.getLongPref(g(), "session_start_time", 0L);

        ((BgReadingDaoImpl) InfinovoDb.getDatabase(g()).bgReadingDao())
                .getValidReadingsLive(start.getMillis(),
                        end.getMillis(), transmitterId,
                        TimeUnit.SECONDS.toMillis(sessionStartTime))
                .i(B());

        ((BgReadingDaoImpl) InfinovoDb.getDatabase(g()).bgReadingDao())
                .getValidReadingsLive(start.getMillis(), end.getMillis(), transmitterId,
                        TimeUnit.SECONDS.toMillis(sessionStartTime))
                .d(B(), new AverageReadingsObserver(this, numberOfDays, rangesInMillis));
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
    public void g0() {
        super.g0();
        setTitle(z(R.string.average_glucose_statistics_title), 20.0F);
    }
}
