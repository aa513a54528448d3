/*
 * Draws each day of a range as its own line over one 24-hour x axis, so days can be compared by
 * time of day, with calibrations and carbs events as points on top. loadData builds the
 * local-midnight start of each day and sets up three Room-backed Flowables: sensor readings,
 * calibrations and carbs events. combineLatest passes every new trio of lists through toLineData,
 * and the resulting LineData is set on the chart on the main thread. toLineData writes
 * refreshTime, which the x-axis formatter created in configureChart reaches through the fragment
 * reference it is given. All database subscriptions sit in one CompositeDisposable that onPause
 * clears.
 */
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
import app.cgm.client.core.charts.StatisticsFragment;
import app.chart.DailyPatternsAxisFormatter;
import app.cgm.client.core.charts.DailyPatternsRenderer;
import app.alarm.dao.BaseDao;
import app.alarm.dao.BgReadingDaoImpl;
import app.alarm.dao.BgReadingQueryB;
import app.alarm.dao.CarbsEventDao;
import app.alarm.dao.CarbsEventDaoImpl;
import app.alarm.dao.BgReadingQueryA;
import app.cgm.ble.task.PreferenceUtils;
import app.export.excel.GlucoseFormatter;

import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BubbleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.infinovo.android.R;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function3;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class DailyPatternsFragment extends StatisticsFragment {
    /**
     * Holds the database subscription of each load. onPause clears it, and clear() (unlike
     * dispose()) leaves it usable, so a later loadData can add to it again.
     */
    public CompositeDisposable subscriptions = new CompositeDisposable();

    public DailyPatternsFragment() {
        super();
        // Per-hour value tables, allocated but not used further
        double[][] firstHourlyTable = new double[24][2];
        double[][] secondHourlyTable = new double[24][2];
        double[][] thirdHourlyTable = new double[24][2];
        double[][] fourthHourlyTable = new double[24][2];
        double[][] fifthHourlyTable = new double[24][2];
    }
    /**
     * Overwritten on every toLineData call, so it follows the range of the data last built for the
     * chart.
     */
    public long refreshTime;
    /**
     * The unitsOfMeasure value for mmol/L. toLineData converts to mg/dL whenever the setting
     * differs from it, which matches the 0 test in configureChart and setYAxisLabel.
     */
    public static final int defaultValue = 0;

    @Override
    public Chart createChart() {
        return new LineChart(getContext());
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void configureChart(Chart chartBase) {
        LineChart chart = (LineChart)chartBase;
        chart.getAxisLeft().setDrawGridLines(false);
        chart.getAxisLeft().setDrawAxisLine(false);
        chart.getAxisRight().setEnabled(false);
        chart.getXAxis().setDrawGridLines(false);
        chart.getXAxis().setDrawAxisLine(false);

        MarkerView mv = new EventMarkerView(getContext(), R.layout.custom_marker_view);
        mv.setChartView(chart); // For bounds control
        chart.setMarker(mv);

        // Unit 0 is mmol/L, as setYAxisLabel shows. The mg/dL bounds are the mmol/L ones times 18
        // (2.2 × 18 ≈ 39.6, 22.4 × 18 ≈ 403.2), so both units show the same glucose span.
        if(settings.unitsOfMeasure == 0) {
            chart.getAxisLeft().setAxisMinimum(2.2F);
            chart.getAxisLeft().setAxisMaximum(22.4F);
        } else {
            chart.getAxisLeft().setAxisMinimum(39.600002F);
            chart.getAxisLeft().setAxisMaximum(403.19998F);
        }

        chart.getDescription().setEnabled(false);
        final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        DailyPatternsAxisFormatter formatter = new DailyPatternsAxisFormatter(this, sdf);
        chart.getXAxis().setValueFormatter(formatter);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().setTextColor(Color.parseColor("#000000"));
        chart.getXAxis().setTextSize(12.0F);
        chart.getXAxis().setTypeface(Typeface.DEFAULT_BOLD);
        // x values are time-of-day offsets from 0 at midnight to 864 at the end of the day, so
        // they are never negative.
        chart.getXAxis().setAxisMinimum(0.0F);

        chart.getLegend().setEnabled(false);
        // Replaces the chart's default line renderer; it needs the chart's own animator and
        // viewport handler to draw in step with it.
        DailyPatternsRenderer renderer = new DailyPatternsRenderer(chart, chart.getAnimator(), chart.getViewPortHandler());
        chart.setRenderer(renderer);
    }

    @Override
    public void loadData(DateTime start, DateTime end) {
        // Calendar days between start's date and end's date. The +1 counts the first day: from
        // Monday 00:00 to Wednesday 12:00 gives 2 + 1 = 3 entries. abs keeps the count positive if
        // end comes before start.
        int numberOfDays = Math.abs(Days.daysBetween(start.toLocalDate(), end.toLocalDate()).getDays()) + 1;
        // One local-midnight timestamp per day in ascending order; toLineData relies on this order
        // when it places each reading.
        final long[] rangesInMillis = new long[numberOfDays];

        for (int i = 0; i < numberOfDays; i++) {
            rangesInMillis[i] = start.withTimeAtStartOfDay().plusDays(i).getMillis();
        }

        BaseDao readingDao = InfinovoDb.getInstance(getContext()).getBgReadingDao();
        long startMillis = start.getMillis();
        long endMillis = end.getMillis();
        String transmitterId = PreferenceUtils.getTransmitterId(getContext());
        long sessionStartTime = PreferenceUtils.getSessionStartMillis(getContext());
        BgReadingDaoImpl readingDaoImpl = (BgReadingDaoImpl) readingDao;
        // Selects only sensor readings (isCalibration = 0) with a positive value from the current
        // transmitter and session. The 4 passed to acquire is the number of ? placeholders and
        // must match the four binds below.
        RoomSQLiteQuery readingsQuery = RoomSQLiteQuery.acquire("SELECT * from bg_readings_table WHERE time >= ? AND time <= ? AND isCalibration = 0 AND value > 0 AND transmitterId = ? AND startTime = ?",
                4);
        readingsQuery.bindLong(1, startMillis);
        readingsQuery.bindLong(2, endMillis);
        // In SQL, "= NULL" is never true, so with no stored transmitter id this query returns no
        // rows.
        if (transmitterId == null) {
            readingsQuery.bindNull(3);
        } else {
            readingsQuery.bindString(3, transmitterId);
        }
        readingsQuery.bindLong(4, sessionStartTime);
        // Room re-runs the query and emits a new list whenever bg_readings_table changes, so the
        // chart follows new readings for as long as the subscription lives.
        Flowable<List<BgReading>> validReadings = RxRoom.createFlowable(readingDaoImpl.database, new String[]{"bg_readings_table"},
                new BgReadingQueryA(readingDaoImpl, readingsQuery));

        BaseDao calibrationDao = InfinovoDb.getInstance(getContext()).getBgReadingDao();
        long calibrationStartMillis = start.getMillis();
        long calibrationEndMillis = end.getMillis();
        String calibrationTransmitterId = PreferenceUtils.getTransmitterId(getContext());
        long calibrationSessionStartTime = PreferenceUtils.getSessionStartMillis(getContext());
        BgReadingDaoImpl calibrationDaoImpl = (BgReadingDaoImpl) calibrationDao;
        // Same query as above except for isCalibration = 1, so only calibration entries come back;
        // a separate query class maps these rows.
        RoomSQLiteQuery calibrationQuery = RoomSQLiteQuery.acquire("SELECT * from bg_readings_table WHERE time >= ? AND time <= ? AND isCalibration = 1  AND value > 0 AND transmitterId = ? AND startTime = ?",
                4);
        calibrationQuery.bindLong(1, calibrationStartMillis);
        calibrationQuery.bindLong(2, calibrationEndMillis);
        if (calibrationTransmitterId == null) {
            calibrationQuery.bindNull(3);
        } else {
            calibrationQuery.bindString(3, calibrationTransmitterId);
        }
        calibrationQuery.bindLong(4, calibrationSessionStartTime);
        Flowable<List<BgReading>> calibrationReadings = RxRoom.createFlowable(calibrationDaoImpl.database, new String[]{"bg_readings_table"},
                new BgReadingQueryB(calibrationDaoImpl, calibrationQuery));

        CarbsEventDao carbsEventDao = InfinovoDb.getInstance(getContext()).getCarbsEventDao();
        long eventsStartMillis = start.getMillis();
        String eventsTransmitterId = PreferenceUtils.getTransmitterId(getContext());
        long eventsSessionStartTime = PreferenceUtils.getSessionStartMillis(getContext());
        Flowable<List<PatientCarbsEvent>> carbsEvents = ((CarbsEventDaoImpl) carbsEventDao).getEventsAfter(eventsStartMillis,
                eventsTransmitterId, eventsSessionStartTime);

        // combineLatest waits until each of the three sources has emitted once. After that it
        // calls this with the latest list from every source whenever any one of them emits again.
        Function3<List<BgReading>, List<BgReading>, List<PatientCarbsEvent>, LineData> combiner =
                new Function3<List<BgReading>, List<BgReading>, List<PatientCarbsEvent>, LineData>() {
            @Override
            public LineData apply(List<BgReading> bgReadings, List<BgReading> bgCalibrationReadings, List<PatientCarbsEvent> patientCarbsEvents) {
                return toLineData(rangesInMillis, bgReadings, bgCalibrationReadings, patientCarbsEvents);
            }
        };

        // The subscription is added to subscriptions so that onPause can clear it along with the
        // rest.
        subscriptions.add(Flowable.combineLatest(validReadings, calibrationReadings, carbsEvents, combiner)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LineData>() {
                    @Override
                    public void accept(LineData lineData) {
                        lineData.setDrawValues(false);

                        // Reset the chart before the new data is set
                        chart.clear();
                        chart.invalidate();

                        chart.setData(lineData);
                        // animateOnLoad is cleared after the first animation, so later emissions
                        // caused by database changes redraw without animating.
                        if(animateOnLoad) {
                            chart.animateX(500);
                            animateOnLoad = false;
                        }

                        chart.invalidate();

                        String subtitle = "";
                        if (TextUtils.isEmpty(subtitle)) {
                            headerViews.subtitleView.setVisibility(View.GONE);
                        } else {
                            headerViews.subtitleView.setVisibility(View.VISIBLE);
                            headerViews.subtitleView.setText(subtitle);
                        }
                    }
                }));
    }

    /**
     * The chart's data in the user's unit: a line for each day's readings, then the calibrations
     * and the carbs events (at their nearest glucose value, tagged for EventMarkerView) as points.
     * x is the time of day in 100 s steps from refreshTime, the range's first midnight, which
     * DailyPatternsAxisFormatter turns back into a time.
     */
    public LineData toLineData(long[] dayStarts, List<BgReading> readings, List<BgReading> calibrations, List<PatientCarbsEvent> carbsEvents) {
        boolean toMg = settings.unitsOfMeasure != defaultValue;
        // dayStarts has at least one entry, because loadData adds 1 to the day count.
        refreshTime = dayStarts[0];
        List<List<Entry>> days = new ArrayList<>();
        for (long dayStart : dayStarts)
            days.add(new ArrayList<Entry>());
        // Each reading goes to the last day whose start is at or before its time, found by
        // stepping back from the newest day. With starts Mon, Tue and Wed, a Tuesday 10:00 reading
        // fails the Wed test, passes Tue and lands in day 1. Anything earlier than Monday's start
        // falls through to day 0.
        for (BgReading reading : readings) {
            int day = dayStarts.length - 1;
            while (day > 0 && reading.time < dayStarts[day])
                day--;
            days.get(day).add(new Entry(timeOfDay(reading.time), (float) GlucoseFormatter.convertUnits(reading.value, toMg)));
        }
        LineData lineData = new LineData();
        // Days without readings are skipped, so there is one line for each day that has readings.
        for (List<Entry> day : days) {
            if (day.isEmpty())
                continue;
            LineDataSet daySet = new LineDataSet(day, "");
            daySet.setColor(Color.rgb(0, 150, 136));
            daySet.setDrawCircles(false);
            lineData.addDataSet(daySet);
        }
        List<Entry> calibrationEntries = new ArrayList<>();
        for (BgReading calibration : calibrations)
            calibrationEntries.add(new Entry(timeOfDay(calibration.time), (float) GlucoseFormatter.convertUnits(calibration.value, toMg)));
        // The calibration and carbs sets are added even when they are empty, so they always follow
        // the day lines in the data.
        lineData.addDataSet(points(calibrationEntries, Color.RED));
        List<Entry> carbsEntries = new ArrayList<>();
        for (PatientCarbsEvent event : carbsEvents)
            carbsEntries.add(new BubbleEntry(timeOfDay(event.timestamp), (float) GlucoseFormatter.convertUnits(event.nearestBgValue, toMg), 1f, "carb"));
        lineData.addDataSet(points(carbsEntries, Color.rgb(255, 152, 0)));
        return lineData;
    }

    /**
     * A line width of 0 leaves only the circles, so these sets show as separate points in the
     * given colour.
     */
    private static LineDataSet points(List<Entry> entries, int color) {
        LineDataSet set = new LineDataSet(entries, "");
        set.setLineWidth(0f);
        set.setCircleColor(color);
        return set;
    }

    /**
     * Divides the milliseconds since midnight in the default time zone by 100,000. For example,
     * 12:00 gives 43,200,000 / 100,000 = 432. Readings from different days at the same clock time
     * therefore share an x value.
     */
    private static float timeOfDay(long time) {
        return new DateTime(time).getMillisOfDay() / 100000f;
    }

    @Override
    public void setYAxisLabel(TextView config) {
        config.setVisibility(View.VISIBLE);
        Context context = getContext();
        // The unit is read from the stored patient settings here, not from the settings field that
        // configureChart uses.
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
    public void onPause() {
        super.onPause();
        // Stops the database streams while the fragment is paused, so emissions no longer update
        // the chart.
        subscriptions.clear();
    }

    @Override
    public void onResume() {
        String headerText = (getResources().getString(R.string.all_data_of_day));
        headerViews.titleView.setText(headerText);
        super.onResume();
    }
}
