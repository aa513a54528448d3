/*
 * Stores glucose readings in the Room database, attaches a statistics fragment to a bare
 * AppCompatActivity and idles the main looper until the fragment's chart holds data, then checks
 * the chart entries and header texts. setUp writes the transmitter id, a session start in seconds
 * and fixed thresholds (3.1, 3.9, 10.0 and 13.9 mmol/L) to preferences. reading() stamps each row
 * with that transmitter and with the start in milliseconds, the form the screens query by. Some
 * tests call an observer or the event grouping directly, and the daily patterns test drives the
 * whole home screen on a test clock. tearDown waits for Room queries to stop before it closes the
 * database.
 */
package melsatro.co.uk.infinivocgm.statistics;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BubbleDataSet;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.infinovo.android.R;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.alarm.dao.BgReadingDaoImpl;
import app.alarm.dao.CarbsEventDaoImpl;
import app.cgm.ble.task.PreferenceUtils;
import app.cgm.client.core.charts.StatisticsFragment;
import app.chart.DailyPatternsAxisFormatter;
import app.chart.HistoricalAxisFormatter;
import app.chart.TimeInTargetObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import melsatro.co.uk.infinivocgm.HomeScreenActivity;
import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.models.auth.PatientCarbsEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientSettings;
import melsatro.co.uk.infinivocgm.room_db.DbTestSupport;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The report screens on readings stored in the database: time in target, average glucose,
 * glucose events, the daily patterns and the historical readings, each shown as the app shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsScreensTest {
    static final String TRANSMITTER = "TX1";
    /**
     * Session start in seconds, as it is kept in preferences; reading() multiplies it by 1000 for
     * the rows, so a row carrying the bare seconds value belongs to no session the screens look
     * up.
     */
    static final long SESSION_SECONDS = 1700000000L;
    /** Midnight two days ago: every day of it lies inside the screens' seven-day range. */
    static final DateTime DAY = DateTime.now().withTimeAtStartOfDay().minusDays(2);

    Application app;
    ActivityController<AppCompatActivity> controller;
    /**
     * Moves only when settle() triggers it; the daily patterns test hands it to
     * DbTestSupport.runInline.
     */
    TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Lets the application's startup database work finish before the database is closed, so
        // the test's own rows are written after it.
        DbTestSupport.awaitStartupUpdates();
        DbTestSupport.closeDb();
        // commit() writes synchronously, so the fragments read these values as soon as they start.
        PreferenceUtils.getPreferences(app).edit().putString("transmitter_id_key", TRANSMITTER)
                .putLong("session_start_time", SESSION_SECONDS).commit();
        saveSettings(PatientSettings.UNIT_MMOL);
        controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme must be set before setup() runs onCreate, or the AppCompat views would inflate
        // without it.
        controller.get().setTheme(R.style.AppTheme);
        controller.setup();
    }

    @After
    public void tearDown() throws InterruptedException {
        // The activity goes first so its fragments stop observing. The Rx and executor hooks a
        // test may have installed are then removed, and the database is closed only once no query
        // is running.
        controller.pause().stop().destroy();
        RxJavaPlugins.reset();
        ArchTaskExecutor.getInstance().setDelegate(null);
        awaitQueries();
        DbTestSupport.closeDb();
    }

    /** Waits until no thread runs a database query: closing the database meanwhile deadlocks. */
    static void awaitQueries() throws InterruptedException {
        // Returns after three polls in a row, about 60 ms, find no thread inside androidx.room; a
        // busy poll starts the count again. After 10 s it returns anyway, without failing the
        // test.
        long deadline = System.currentTimeMillis() + 10000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < deadline) {
            boolean running = false;
            for (StackTraceElement[] frames : Thread.getAllStackTraces().values())
                for (StackTraceElement frame : frames)
                    running |= frame.getClassName().startsWith("androidx.room.");
            quiet = running ? 0 : quiet + 1;
            Thread.sleep(20);
        }
    }

    /**
     * Starts from the stored settings so that only the unit and the four thresholds change. With
     * mmol/L these bound the ranges below 3.1, 3.1 to 3.9, 3.9 to 10.0, 10.0 to 13.9 and above
     * 13.9.
     */
    void saveSettings(int units) {
        PatientSettings settings = PreferenceUtils.getPatientSettings(app);
        settings.unitsOfMeasure = units;
        settings.urgentLowThreshold = 3.1f;
        settings.lowThreshold = 3.9f;
        settings.highThreshold = 10.0f;
        settings.highThresholdAlarm = 13.9f;
        PreferenceUtils.savePatientSettings(app, settings);
    }

    /**
     * The value is in mmol/L; with mg/dL chosen, the screens are expected to show it multiplied by
     * 18.
     */
    static BgReading reading(DateTime time, double value) {
        BgReading reading = new BgReading(time.getMillis(), value);
        reading.transmitterId = TRANSMITTER;
        reading.startTime = SESSION_SECONDS * 1000;
        return reading;
    }

    void store(BgReading... readings) {
        BgReadingDaoImpl dao = (BgReadingDaoImpl) InfinovoDb.getInstance(app).getBgReadingDao();
        for (BgReading reading : readings)
            dao.insertReading(reading);
    }

    /** Shows the screen and waits until its chart holds data from the database. */
    ChartData show(StatisticsFragment fragment) throws InterruptedException {
        // commitNow attaches the fragment before the loop starts. Each pass then idles the main
        // looper to deliver posted query results, and the test fails if no data arrives within 10
        // s.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        long deadline = System.currentTimeMillis() + 10000;
        while (fragment.chart.getData() == null) {
            assertTrue("the chart got no data", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return fragment.chart.getData();
    }

    static float[] yValues(List<? extends Entry> entries) {
        float[] values = new float[entries.size()];
        for (int i = 0; i < values.length; i++)
            values[i] = entries.get(i).getY();
        return values;
    }

    @Test
    public void timeInTargetShowsTheShareOfReadingsInEachRange() throws Exception {
        // With the thresholds from setUp: 2.5 is urgent low (1 of 10, 10 %), the two 3.5 are low
        // (20 %), 5 to 9 are in target (50 %), 11 is high (10 %) and 15 is very high (10 %).
        double[] values = {2.5, 3.5, 3.5, 5, 6, 7, 8, 9, 11, 15};
        for (int i = 0; i < values.length; i++)
            store(reading(DAY.plusHours(8).plusMinutes(5 * i), values[i]));
        TimeInTargetFragment fragment = new TimeInTargetFragment();

        ChartData data = show(fragment);

        BarDataSet bars = (BarDataSet) data.getDataSets().get(0);
        assertArrayEquals(new float[]{10, 20, 50, 10, 10}, yValues(bars.getEntries()), 0.001f);
        assertEquals("Target range 3.9 - 10.0 mmol/L", fragment.headerViews.titleView.getText().toString());
        // All ten readings fall on one day, which is why the subtitle reads 1 of 7.
        assertEquals("Data available for 1 of 7 days", fragment.headerViews.subtitleView.getText().toString());
    }

    @Test
    public void averageGlucoseAveragesEachThreeMinuteSlotOverTheDays() throws Exception {
        // Day one has readings at 08:00 (5.0) and 20:00 (9.0), and day two has one at 08:02 (7.0).
        store(reading(DAY.plusHours(8), 5.0), reading(DAY.plusDays(1).plusHours(8).plusMinutes(2), 7.0),
                reading(DAY.plusHours(20), 9.0));
        GlucoseAverageFragment fragment = new GlucoseAverageFragment();

        ChartData data = show(fragment);

        List<Entry> slots = ((LineDataSet) data.getDataSets().get(0)).getEntries();
        // 24 hours of 3-minute slots: 1440 / 3 = 480. 08:02 is minute 482, and 482 / 3 rounds down
        // to 160; 20:00 is minute 1200, which is slot 400.
        assertEquals(480, slots.size());
        // 08:00 and 08:02 share slot 160; 20:00 is slot 400; empty slots are plotted at 0
        assertEquals(6.0f, slots.get(160).getY(), 0.001f);
        // The slot's entry carries the readings it averaged: (5.0 + 7.0) / 2 = 6.0.
        assertEquals(2, ((List<?>) slots.get(160).getData()).size());
        assertEquals(9.0f, slots.get(400).getY(), 0.001f);
        assertEquals(0f, slots.get(161).getY(), 0f);
        assertEquals("Data available for 2 of 7 days", fragment.headerViews.subtitleView.getText().toString());
    }

    @Test
    public void glucoseEventsCountRunsOfFiveOutOfRangeReadingsByThreeHours() throws Exception {
        List<BgReading> readings = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // 14:30 to 14:42 falls in the fifth 3-hour group (index 4). The low run at 02:00 to
            // 02:12 falls in group 0, and 3.0 is counted as low although it is also below the
            // urgent low threshold.
            readings.add(reading(DAY.plusHours(14).plusMinutes(30 + 3 * i), 12.0)); // high run in 12:00-15:00
            readings.add(reading(DAY.plusHours(2).plusMinutes(3 * i), 3.0));         // low run in 00:00-03:00
        }
        for (int i = 0; i < 4; i++)
            readings.add(reading(DAY.plusHours(20).plusMinutes(3 * i), 12.0));       // too short a run
        store(readings.toArray(new BgReading[0]));
        GlucoseEventsFragment fragment = new GlucoseEventsFragment();

        ChartData data = show(fragment);

        float[] low = yValues(((BarDataSet) data.getDataSets().get(0)).getEntries());
        float[] high = yValues(((BarDataSet) data.getDataSets().get(1)).getEntries());
        assertArrayEquals(new float[]{1, 0, 0, 0, 0, 0, 0, 0}, low, 0f);
        assertArrayEquals(new float[]{0, 0, 0, 0, 1, 0, 0, 0}, high, 0f);
        // the two sets of a group stand side by side, groups 1.1 apart from -0.5
        assertEquals(-0.1f, ((BarDataSet) data.getDataSets().get(0)).getEntryForIndex(0).getX(), 0.0001f);
        assertEquals(0.2f, ((BarDataSet) data.getDataSets().get(1)).getEntryForIndex(0).getX(), 0.0001f);
        assertEquals(1.0f, ((BarDataSet) data.getDataSets().get(0)).getEntryForIndex(1).getX(), 0.0001f);
    }

    @Test
    public void historicalReadingsShowReadingsAndCalibrationsInTheUsersUnit() throws Exception {
        // mg/dL, so 5.0, 5.5 and 6.0 mmol/L are expected as 90, 99 and 108.
        saveSettings(PatientSettings.UNIT_MG);
        BgReading calibration = reading(DAY.plusHours(9), 6.0);
        calibration.isCalibration = true;
        // The 30.0 reading is expected in neither the line nor the bubbles, as the asserted lists
        // show.
        store(reading(DAY.plusHours(8), 5.0), reading(DAY.plusHours(8).plusMinutes(3).plusSeconds(30), 5.5), calibration,
                reading(DAY.plusHours(10), 30.0));
        HistoricalReadingsFragment fragment = new HistoricalReadingsFragment();

        CombinedData data = (CombinedData) show(fragment);

        List<Entry> line = ((LineDataSet) data.getLineData().getDataSets().get(0)).getEntries();
        assertArrayEquals(new float[]{90, 99}, yValues(line), 0.001f);
        // one x unit is 100 seconds; the axis writes it back as the reading's time (x is a float,
        // so a time on the minute could come back a few milliseconds before it)
        assertEquals(2.1f, line.get(1).getX() - line.get(0).getX(), 0.001f);
        assertEquals("08:03", new HistoricalAxisFormatter(fragment, new SimpleDateFormat("HH:mm")).getFormattedValue(line.get(1).getX()));
        // The calibration is plotted as a bubble rather than on the line: 6.0 × 18 = 108.
        assertEquals(Arrays.asList(108f), toList(yValues(((BubbleDataSet) data.getBubbleData().getDataSets().get(0)).getEntries())));
        assertEquals("Data available for 1 of 7 days", fragment.headerViews.subtitleView.getText().toString());
    }

    /**
     * Boxes the floats so that assertEquals can compare them with a List.
     */
    static List<Float> toList(float[] values) {
        List<Float> list = new ArrayList<>();
        for (float value : values)
            list.add(value);
        return list;
    }

    void settle() {
        // Each main-looper idle can schedule work on the test clock, and each clock step can post
        // back to the looper, so the two alternate for five rounds.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            clock.triggerActions();
        }
    }

    /** Opens the home screen, then Reports and, from the toolbar's report picker, Daily patterns. */
    DailyPatternsFragment openDailyPatterns() {
        ActivityController<HomeScreenActivity> home = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        settle();
        // Each click posts navigation work, so the steps are settled one by one before the next
        // view is looked up.
        home.get().findViewById(R.id.navbar_reports).performClick();
        settle();
        home.get().toolbarDownArrow.performClick();
        // The toolbar picker opens in its own window. Its root is the last entry in
        // WindowManagerGlobal's private mViews list, read by reflection, and the ListView sits two
        // levels below that root.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        ListView picker = (ListView) ((ViewGroup) ((ViewGroup) windows.get(windows.size() - 1)).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < picker.getCount(); i++)
            if (((MenuItem) picker.getItemAtPosition(i)).getItemId() == R.id.nav_menu_daily_patterns)
                picker.performItemClick(picker.getChildAt(i), i, i);
        settle();
        Fragment host = home.get().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The report screens are children of the nav host, and the one shown is its primary
        // navigation fragment.
        return (DailyPatternsFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    static float[] xValues(List<? extends Entry> entries) {
        float[] values = new float[entries.size()];
        for (int i = 0; i < values.length; i++)
            values[i] = entries.get(i).getX();
        return values;
    }

    @Test
    public void dailyPatternsShowTheSessionsReadingsByTimeOfDayWithCalibrationsAndCarbs() {
        // Database work then runs on the test clock that settle() advances.
        DbTestSupport.runInline(clock);
        // Registers the service's binder before the home screen starts, so a bind to it connects.
        bindCgmService();
        BgReading calibration = reading(DAY.plusHours(9), 6.5);
        calibration.isCalibration = true;
        // stored under a session start in seconds, which the screen's queries must not match
        BgReading otherSession = reading(DAY.plusHours(10), 9.0);
        otherSession.startTime = SESSION_SECONDS;
        store(reading(DAY.plusHours(8), 5.0), reading(DAY.plusHours(8).plusMinutes(5), 5.5), calibration,
                reading(DAY.plusDays(1).plusHours(7), 6.0), otherSession);
        PatientCarbsEvent carbs = new PatientCarbsEvent();
        carbs.timestamp = DAY.plusDays(1).plusHours(12).getMillis();
        carbs.nearestBgValue = 7.0;
        carbs.carbs = 40;
        carbs.transmitterId = TRANSMITTER;
        carbs.startTime = SESSION_SECONDS * 1000;
        ((CarbsEventDaoImpl) InfinovoDb.getInstance(app).getCarbsEventDao()).insertionAdapter.insert(carbs);

        // The home screen is reopened for each unit, so the fragment reads the settings just
        // saved.
        for (int units : new int[]{PatientSettings.UNIT_MMOL, PatientSettings.UNIT_MG}) {
            saveSettings(units);
            // 1 mmol/L shows as 18 mg/dL.
            float scale = units == PatientSettings.UNIT_MG ? 18 : 1;
            DailyPatternsFragment fragment = openDailyPatterns();

            assertEquals("Daily patterns", fragment.headerViews.titleView.getText().toString());
            List<ILineDataSet> sets = fragment.chart.getData().getDataSets();
            // Day one's readings, day two's readings, the calibration and the carbs event; the
            // other-session reading makes no set.
            assertEquals(4, sets.size());
            // a line for each day with readings, at their time of day (x in 100 s steps)
            List<Entry> first = ((LineDataSet) sets.get(0)).getEntries();
            assertArrayEquals(new float[]{5.0f * scale, 5.5f * scale}, yValues(first), 0.001f);
            // 08:00 is 28800 s, so x is 288; 08:05 is 29100 s, so x is 291. 07:00 gives 252 and
            // 12:00 gives 432.
            assertArrayEquals(new float[]{288, 291}, xValues(first), 0.001f);
            assertEquals("08:05", new DailyPatternsAxisFormatter(fragment, new SimpleDateFormat("HH:mm")).getFormattedValue(first.get(1).getX()));
            assertArrayEquals(new float[]{6.0f * scale}, yValues(((LineDataSet) sets.get(1)).getEntries()), 0.001f);
            assertArrayEquals(new float[]{252}, xValues(((LineDataSet) sets.get(1)).getEntries()), 0.001f);
            // the calibration, then the carbs event at its nearest glucose value, marked as carbs
            assertArrayEquals(new float[]{6.5f * scale}, yValues(((LineDataSet) sets.get(2)).getEntries()), 0.001f);
            Entry carbsEntry = ((LineDataSet) sets.get(3)).getEntryForIndex(0);
            assertEquals(7.0f * scale, carbsEntry.getY(), 0.001f);
            assertEquals(432, carbsEntry.getX(), 0.001f);
            assertEquals("carb", carbsEntry.getData());
        }
    }

    /** Binds the CGM service as AppLauncher does. */
    void bindCgmService() {
        // The same intent is used to create the service and to key the bind result, so a
        // bindService call with it receives this service's binder.
        Intent intent = new Intent(app, CGMService.class);
        CGMService service = Robolectric.buildService(CGMService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, CGMService.class), service.onBind(intent));
    }

    @Test
    public void readingsOnARangeEdgeCountInTheUpperRange() throws Exception {
        TimeInTargetFragment fragment = new TimeInTargetFragment();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        long[] bounds = {DAY.getMillis(), DAY.plusDays(1).getMillis()};

        // The second argument is the day count the subtitle reports; the next test's "0 of 2 days"
        // comes from passing 2.
        new TimeInTargetObserver(fragment, 1, bounds).onChanged(Arrays.asList(
                reading(DAY.plusHours(1), 3.1), reading(DAY.plusHours(2), 3.9),
                reading(DAY.plusHours(3), 10.0), reading(DAY.plusHours(4), 13.9)));

        // 3.1 lands in low rather than urgent low, 3.9 in target, 10.0 in high and 13.9 in very
        // high.
        assertArrayEquals(new int[]{0, 1, 1, 1, 1}, fragment.rangeCounts);
    }

    @Test
    public void noReadingsGiveZeroPercentsAndNoDays() throws Exception {
        TimeInTargetFragment fragment = new TimeInTargetFragment();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        long[] bounds = {DAY.getMillis(), DAY.plusDays(1).getMillis(), DAY.plusDays(2).getMillis()};

        // An empty list must give zero shares and not a division by zero of the total.
        new TimeInTargetObserver(fragment, 2, bounds).onChanged(new ArrayList<BgReading>());

        BarDataSet bars = (BarDataSet) fragment.chart.getData().getDataSets().get(0);
        assertArrayEquals(new float[]{0, 0, 0, 0, 0}, yValues(bars.getEntries()), 0f);
        assertEquals("Data available for 0 of 2 days", fragment.headerViews.subtitleView.getText().toString());
    }

    @Test
    public void eventRunsBreakAtGapsOfSixMinutes() {
        GlucoseEventsFragment fragment = new GlucoseEventsFragment();
        List<BgReading> chained = new ArrayList<>();
        List<BgReading> broken = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // 5 min 59 s apart chains; the last gap of the second list is exactly 6 minutes
            chained.add(reading(DAY.plusHours(4).plusSeconds(359 * i), 12.0));
            // The second list's times are 07:00, 07:05, 07:10, 07:15 and 07:21, so its last gap is
            // 6 minutes.
            broken.add(reading(DAY.plusHours(7).plusMinutes(5 * i + (i == 4 ? 1 : 0)), 12.0));
        }

        // The chained run at 04:00 falls in group 1 (03:00 to 06:00).
        fragment.groupEventsByHour(chained, 1);
        fragment.groupEventsByHour(broken, 1);
        // A run of four readings, too short to count.
        fragment.groupEventsByHour(chained.subList(0, 4), 0);

        // Only the chained run counts. The broken list splits into runs of four and one, and
        // nothing goes to the low counts.
        assertArrayEquals(new int[]{0, 1, 0, 0, 0, 0, 0, 0}, fragment.highEventCounts);
        assertArrayEquals(new int[8], fragment.lowEventCounts);
    }

    /** Shows the report screen and waits until its time in range pie holds data. */
    ReportChartFragment showReport() throws InterruptedException {
        // the report's view model binds the sensor service, which this screen does not use
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, CGMService.class));
        ReportChartFragment fragment = new ReportChartFragment();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        long deadline = System.currentTimeMillis() + 10000;
        // Polls like show(), but waits on the report's time in range pie rather than a chart
        // field.
        while (fragment.binding.reportTirChart.getData() == null) {
            assertTrue("the report got no data", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return fragment;
    }

    static float[] pieValues(ReportChartFragment fragment) {
        return yValues(((PieDataSet) fragment.binding.reportTirChart.getData().getDataSets().get(0)).getEntries());
    }

    @Test
    public void reportShowsTimeInRangeAndTheGlucosePatternOfEachHour() throws Exception {
        // 20 readings an hour, 3.0 to 12.5 mmol/L in steps of 0.5, over a whole day
        List<BgReading> readings = new ArrayList<>();
        for (int hour = 0; hour < 24; hour++)
            for (int k = 0; k < 20; k++)
                readings.add(reading(DAY.plusHours(hour).plusMinutes(3 * k), 3.0 + 0.5 * k));
        store(readings.toArray(new BgReading[0]));

        ReportChartFragment fragment = showReport();

        // per hour 1 urgent low, 1 low, 13 in target (4.0 to 10.0), 5 high and none very high
        assertArrayEquals(new float[]{0.05f, 0.05f, 0.65f, 0.25f, 0f}, pieValues(fragment), 0.0001f);
        assertEquals(View.VISIBLE, fragment.binding.reportAverageChart.getVisibility());
        assertEquals(TRANSMITTER, fragment.binding.reportTransmitterId.getText().toString());
        List<ILineDataSet> lines = fragment.binding.reportAverageChart.getData().getDataSets();
        // lowest tenth, highest tenth, middle readings below and above the mean, and the mean
        float[] expected = {3.25f, 12.25f, 5.75f, 9.75f, 7.75f};
        for (int line = 0; line < expected.length; line++) {
            List<Entry> hours = ((LineDataSet) lines.get(line)).getEntries();
            assertEquals(24, hours.size());
            for (Entry hour : hours)
                assertEquals(lines.get(line) + " at " + hour.getX(), expected[line], hour.getY(), 0.0001f);
        }
    }

    @Test
    public void reportRoundsRangeSharesToWholePercentsThatAddUpToAHundred() throws Exception {
        // One urgent low, two low and three in target: 1/6, 2/6 and 3/6 of the readings.
        double[] values = {2.5, 3.5, 3.5, 5, 6, 7};
        for (int i = 0; i < values.length; i++)
            store(reading(DAY.plusHours(8).plusMinutes(5 * i), values[i]));

        ReportChartFragment fragment = showReport();

        // 16.67, 33.33 and 50 %: the largest remainder takes the point that is missing
        assertArrayEquals(new float[]{0.17f, 0.33f, 0.50f, 0f, 0f}, pieValues(fragment), 0.0001f);
        // With only these six readings, the average chart is hidden and the no-data hint shows in
        // its place.
        assertEquals(View.GONE, fragment.binding.reportAverageChart.getVisibility());
        assertEquals(View.VISIBLE, fragment.binding.tvHintNoData.getVisibility());
    }
}
