/*
 * Runs the home and settings screens under Robolectric with the app's database, its preferences
 * and a CGMService instance bound in by hand. Two tests drive a CgmTransmitter held in the test
 * and use await to wait for work done off the main thread. The other tests store a TX1 session and
 * readings through storedSession and reading, open HomeScreenActivity with openHome, and move work
 * forward with settle, which alternates between the main looper and the test scheduler. homeOf
 * walks the navigation fragments down to the HomeFragment whose binding and views the tests read.
 * tearDown undoes whichever of the service, the sync server and the scheduler hooks a test set up.
 */
package melsatro.co.uk.infinivocgm;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.infinovo.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.alarm.dao.BgReadingDaoImpl;
import app.alarm.dao.PatientAlarmEventDaoImpl;
import app.alarm.dao.SensorSessionDaoImpl;
import app.cgm.ble.task.PreferenceUtils;
import app.cgm.transmitter.CgmTransmitter;
import app.export.excel.ExcelExporter;
import app.logbook.HomeFragment;
import app.model.SessionRecord;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import jxl.Sheet;
import jxl.Workbook;
import melsatro.co.uk.infinivocgm._refactor.SingleActivity;
import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.bg_service.cgm.TransmitterLink;
import melsatro.co.uk.infinivocgm.main_fragments.MainHomeFragment;
import melsatro.co.uk.infinivocgm.main_fragments.SettingsFragment;
import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.models.auth.LoginRequestResponse;
import melsatro.co.uk.infinivocgm.models.auth.PatientAlarmEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientSettings;
import melsatro.co.uk.infinivocgm.room_db.DbTestSupport;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import syncserver.SyncServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen, as MainActivity opens it once a transmitter is stored: the latest reading of
 * the session from the transmitter stand-in, the chart of the last four hours, the time left in
 * the session, the alarm snooze banner and the status panel; and stopping the sensor from the
 * settings screen, which exports the session.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    Application app;
    /**
     * Scheduler that storedSession hands to DbTestSupport.runInline; settle triggers its queued
     * actions, so that work runs only when the test asks for it.
     */
    TestScheduler clock = new TestScheduler();
    /**
     * Set only by storedSession; tearDown destroys it when present.
     */
    ServiceController<CGMService> service;
    /**
     * Session start in epoch seconds; readings and alarms store it as milliseconds through
     * TimeUnit.SECONDS.toMillis(sessionStart).
     */
    long sessionStart;
    /**
     * Set only by the export test; when it is non-null, tearDown stops it and clears the URL
     * property.
     */
    SyncServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DbTestSupport.awaitStartupUpdates();
        // view models are made by a factory kept for the process, with the first test's application
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        // Clearing the static instance makes the next factory request build a new factory with
        // this test's application instead of reusing the one made for an earlier test.
        factory.set(null, null);
    }

    /** A session of transmitter TX1 started a day ago, its readings stored, the clock in the test's hands. */
    void storedSession() {
        DbTestSupport.closeDb();
        DbTestSupport.runInline(clock);
        // a session started a day ago
        sessionStart = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) - TimeUnit.DAYS.toSeconds(1);
        PreferenceUtils.getPreferences(app).edit().putString("transmitter_id_key", "TX1")
                .putLong("session_start_time", sessionStart).commit();
        // the alarm switches as the app stores them once set (SingleActivity fills them in)
        PatientSettings settings = PreferenceUtils.getPatientSettings(app);
        // The chained assignment sets all three high-alarm switches to 1, and the next line does
        // the same for the three low ones.
        settings.highalarmAllSwitchStatus = settings.highalarmsSoundEnabled = settings.highalarmsVibrateEnabled = 1;
        settings.lowalarmAllSwitchStatus = settings.lowalarmsSoundEnabled = settings.lowalarmsVibrateEnabled = 1;
        PreferenceUtils.savePatientSettings(app, settings);
        // The session row keeps its start in seconds, while readings and alarms store the same
        // start in milliseconds.
        SessionRecord session = new SessionRecord();
        session.transmitterId = "TX1";
        session.startTime = sessionStart;
        ((SensorSessionDaoImpl) InfinovoDb.getInstance(app).getSensorSessionDao()).insert(session);
        // Only create runs here; registering the binder from onBind means that binding to
        // CGMService from the app returns this same instance.
        service = Robolectric.buildService(CGMService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CGMService.class),
                service.get().onBind(new Intent(app, CGMService.class)));
    }

    @After
    public void tearDown() {
        // Null when the test never called storedSession.
        if (service != null) {
            service.destroy();
        }
        if (server != null) {
            AppLauncher.stopSyncServer(server);
        }
        RxJavaPlugins.reset();
        ArchTaskExecutor.getInstance().setDelegate(null);
        DbTestSupport.closeDb();
    }

    void reading(long minutesAgo, double value) {
        // The timestamp lies minutesAgo before the current wall clock; for example, reading(5,
        // 3.5) lands 300,000 ms ago, well inside a session that started a day earlier.
        BgReading reading = new BgReading(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(minutesAgo), value);
        reading.transmitterId = "TX1";
        reading.startTime = TimeUnit.SECONDS.toMillis(sessionStart);
        ((BgReadingDaoImpl) InfinovoDb.getInstance(app).getBgReadingDao()).insertReading(reading);
    }

    void settle() {
        // Each round runs what is queued on the main looper and then what is due on the test
        // scheduler. Work that one side posts to the other runs in the next round, so a chain of
        // more than five such hand-offs is left pending.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            clock.triggerActions();
        }
    }

    HomeFragment openHome() {
        ActivityController<HomeScreenActivity> controller = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        settle();
        return homeOf(controller.get());
    }

    static HomeFragment homeOf(HomeScreenActivity activity) {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The home screen is nested: the nav host's current destination must be a
        // MainHomeFragment, whose child at main_home_fragment is the HomeFragment; on any other
        // destination the cast throws.
        MainHomeFragment main = (MainHomeFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        return (HomeFragment) main.getChildFragmentManager().findFragmentById(R.id.main_home_fragment);
    }

    /** Runs the main looper as the clock goes on until the condition holds; the service works on other threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 3000 rounds of 10 ms, so about 30 s of wall time and the same amount of looper
        // time; sleeping lets the service's threads run, and idleFor lets the results they post
        // reach the main thread.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Checking once more makes a condition that never held fail the test here instead of
        // letting it carry on.
        assertTrue(condition.getAsBoolean());
    }

    /** The end of the download takes the banner away, clears the flag and sends the readings sync. */
    public static void retrievalEnds(Activity activity, CGMService service) throws InterruptedException {
        // Waits for the service's signal value to equal the pair (0, 0), taken here as the end of
        // the download.
        await(() -> new Pair<>(0, 0).equals(service.signalSubject.getValue()));
        // the last count went out before the end
        shadowOf(Looper.getMainLooper()).idle();
        // The history flag is read with a default of true, so a key that was never written does
        // not pass as cleared.
        await(() -> activity.findViewById(R.id.snack_bar).getVisibility() == View.GONE
                && !PreferenceUtils.getBoolean(activity, "get_history_data_ing", true));
        // Only checks that some broadcast with the sync action was sent at some point; the count
        // is not checked.
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> "com.infinovo.share_andriod.syncdata".equals(intent.getAction())));
    }

    static String text(HomeFragment home, int id) {
        // requireView throws if the fragment has no view yet.
        return ((TextView) home.requireView().findViewById(id)).getText().toString();
    }

    @Test
    public void fromTheLauncherTheHomeScreenShowsTheReadingWithItsArrowAndTimeAgainAfterConnectingInEitherUnit() throws Exception {
        CgmTransmitter transmitter = new CgmTransmitter("CGM-TX4821", "C4:7F:51:0A:48:21");
        // ten readings, then four more of history before them
        double[] held = {5.0, 5.0, 5.1, 5.1, 5.2, 5.2, 5.3, 5.3, 5.4, 5.4, 5.5, 5.5, 5.9, 6.3};
        // Fourteen values, the last being 6.3; that value is the latest reading asserted below,
        // and fourteen is the chart's entry count.
        transmitter.holdSession(held);
        TransmitterLink.install(transmitter);
        LoginRequestResponse account = new LoginRequestResponse();
        account.mobileNumber = "7700900123";
        PreferenceUtils.saveLoginResponse(app, account);
        PreferenceUtils.putString(app, "transmitter_id_key", "TX4821");
        PreferenceUtils.putString(app, "cgm_pin", transmitter.pin());
        // the service runs in the background with the stored transmitter before the app is opened
        AppLauncher.bindCgmService(app);
        // The session start is written by the service's work off the main thread; waiting for it
        // keeps the launch below from racing the service.
        await(() -> PreferenceUtils.getSessionStartSeconds(app) > 0);
        // Opens MainActivity with the launcher intent; one second of looper time lets it start
        // HomeScreenActivity, whose intent getNextStartedActivity then hands over.
        Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        HomeScreenActivity activity = Robolectric.buildActivity(HomeScreenActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        HomeFragment home = homeOf(activity);
        retrievalEnds(activity, activity.viewModel.service);
        await(() -> "6.3".equals(text(home, R.id.toolbar_latest_reading)) && home.binding.toolbarLatestReading.getVisibility() == View.VISIBLE);
        assertEquals("mmol/L", text(home, R.id.toolbar_units_of_measure));
        // The session started moments ago, so all 14 days remain.
        assertEquals("14 days remaining", text(home, R.id.days_remaining_text));
        // All 14 held values end up in the chart's first data set.
        assertEquals(14, home.binding.homeScreenChart.getLineData().getDataSets().get(0).getEntryCount());

        // out of range the panel says it is connecting and no fetch is announced; back in range,
        // with nothing missed and mg/dL chosen, the stored reading shows again
        transmitter.loseLink();
        await(() -> app.getString(R.string.connecting_wait).equals(text(home, R.id.link_lost_title))
                && home.binding.toolbarLatestReading.getVisibility() == View.INVISIBLE);
        // The snack bar stays hidden, so no history fetch was announced while the transmitter was
        // out of range.
        assertEquals(View.GONE, activity.findViewById(R.id.snack_bar).getVisibility());
        PatientSettings settings = PreferenceUtils.getPatientSettings(app);
        // mg/dL is chosen while the link is down, so the redraw after returnInRange uses the new
        // unit, and 6.3 mmol/L is expected as 113.
        settings.unitsOfMeasure = PatientSettings.UNIT_MG;
        PreferenceUtils.savePatientSettings(app, settings);
        transmitter.returnInRange();
        await(() -> "113".equals(text(home, R.id.toolbar_latest_reading)) && home.binding.toolbarLatestReading.getVisibility() == View.VISIBLE);
        assertEquals("mg/dL", text(home, R.id.toolbar_units_of_measure));
        assertEquals(View.VISIBLE, home.binding.toolbarUnitsOfMeasure.getVisibility());
        assertEquals(View.VISIBLE, home.binding.bgTrendArrow.getVisibility());
        assertEquals(View.VISIBLE, home.binding.toolbarLatestReadingTime.getVisibility());
        assertEquals(View.GONE, home.binding.linkLostTitle.getVisibility());
    }

    @Test
    public void stoppingTheSensorInSettingsExportsTheSessionAndSaysSoOnTheOpenScreen() throws Exception {
        CgmTransmitter transmitter = new CgmTransmitter("CGM-TX4821", "C4:7F:51:0A:48:21");
        transmitter.holdSession(5.5, 5.9, 6.3);
        // Sets the cgm.sync.url property that the app's gateway is pointed at; tearDown stops the
        // server.
        server = AppLauncher.startSyncServer();
        SingleActivity activity = StartupJobsTest.openWithSensor(app, transmitter);
        // findViewById can return null until the home destination has inflated, which is why the
        // condition checks for null first.
        await(() -> activity.findViewById(R.id.toolbar_latest_reading) != null
                && "6.3".equals(((TextView) activity.findViewById(R.id.toolbar_latest_reading)).getText().toString()));

        activity.findViewById(R.id.navbar_settings).performClick();
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.navHostFragment);
        // Waits until settings is the current destination and reports the sensor as RUNNING, so
        // the transmitter button acts on a running sensor.
        await(() -> host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof SettingsFragment
                && ((SettingsFragment) host.getChildFragmentManager().getPrimaryNavigationFragment()).sensorStatus == CGMService.SensorStatus.RUNNING);
        activity.findViewById(R.id.transmitter_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The message view may not exist yet while the dialog is being built, so it is checked for
        // null before its text is read.
        await(() -> ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null && ((TextView) ShadowDialog
                .getLatestDialog().findViewById(android.R.id.message)).getText().toString().startsWith(app.getString(R.string.success_export_alert)));
        Context shownOn = ShadowDialog.getLatestDialog().getContext();
        // A dialog's context can wrap the activity in ContextWrapper layers; unwrapping until an
        // Activity is reached shows which screen the success dialog sits on.
        while (shownOn instanceof ContextWrapper && !(shownOn instanceof Activity)) {
            shownOn = ((ContextWrapper) shownOn).getBaseContext();
        }
        assertEquals(activity, shownOn);
        // Stopping the sensor stops the transmitter and gives the stored session an end time.
        assertFalse(transmitter.isRunning());
        long startSeconds = PreferenceUtils.getSessionStartSeconds(app);
        assertTrue(((SensorSessionDaoImpl) InfinovoDb.getInstance(app).getSensorSessionDao()).getSession("TX4821", startSeconds).endTime > 0);

        String exported = PreferenceUtils.getString(app, "last_export_path", "");
        assertTrue(exported.endsWith(".xls"));
        // The file name carries the session start, converted from seconds to milliseconds for
        // formatFileTimestamp.
        assertTrue(exported.contains(ExcelExporter.formatFileTimestamp(startSeconds * 1000)));
        // the readings sheet: below its header, one row a reading with its number and glucose
        await(() -> {
            try {
                Sheet sheet = Workbook.getWorkbook(new File(exported)).getSheet(0);
                // Rows count from 0, so with the header at row h the three readings fill rows h+1
                // to h+3 and getRows is h+4 once all are written. Until then, or while the file is
                // missing or only partly written, the check gives false.
                return sheet.getRows() == sheet.findCell("No.").getRow() + 4;
            } catch (Exception e) {
                return false;
            }
        });
        Sheet readings = Workbook.getWorkbook(new File(exported)).getSheet(0);
        int header = readings.findCell("No.").getRow();
        String[] glucose = {"5.50", "5.90", "6.30"};
        for (int id = 0; id < 3; id++) {
            // Readings are numbered from 0 in column 0, and column 3 holds the glucose value with
            // two decimals, so 5.5 appears as "5.50".
            assertEquals(String.valueOf(id), readings.getCell(0, header + 1 + id).getContents());
            assertEquals(glucose[id], readings.getCell(3, header + 1 + id).getContents());
        }
    }

    @Test
    public void cancellingTheSnoozeClearsItAndItsAlarms() {
        storedSession();
        reading(5, 3.5);
        PatientAlarmEvent low = new PatientAlarmEvent();
        low.alarmType = PatientAlarmEvent.ALERT_LOW;
        low.transmitterId = "TX1";
        low.startTime = TimeUnit.SECONDS.toMillis(sessionStart);
        low.isSnoozed = true;
        // The snooze end lies ten minutes ahead, matching the 10 saved under last_alrm_miuts
        // below.
        low.snoozeTime = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(10);
        PatientAlarmEventDaoImpl alarms = (PatientAlarmEventDaoImpl) InfinovoDb.getInstance(app).getPatientAlarmEventDao();
        alarms.insertEvent(low);
        PreferenceUtils.putLong(app, "alarm_snooze_mills_second", low.snoozeTime);
        PreferenceUtils.putInt(app, "last_alrm_miuts", 10);
        PreferenceUtils.putInt(app, "alarm_type", PatientAlarmEvent.ALERT_LOW);
        HomeFragment home = openHome();
        assertEquals("Alarms snoozed for 10 minutes", text(home, R.id.zant_content));

        home.binding.zantContent.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button confirms the cancel, and settle then runs the updates that follow
        // from it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals(View.GONE, home.binding.zantContent.getVisibility());
        // The default here is -1, so this passes only if a 0 was actually written under the key.
        assertEquals(0L, PreferenceUtils.getLong(app, "alarm_snooze_mills_second", -1L));
        // The alarm itself stays active as the only row of the session; only its snooze end is
        // cleared to 0.
        assertEquals(0L, alarms.getNonDismissedEvents("TX1", low.startTime).get(0).snoozeTime);
    }

    @Test
    public void aReadingOverADayOldShowsItsAgeInDays() throws Exception {
        storedSession();
        HomeFragment home = openHome();
        // the 24-hour chart, and a reading that has just come into it
        home.binding.timeFilter4.performClick();
        // Stamped one day minus 1 ms ago, so the reading still falls inside the 24-hour range when
        // it is stored.
        BgReading reading = new BgReading(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1) + 1, 6.0);
        reading.transmitterId = "TX1";
        reading.startTime = TimeUnit.SECONDS.toMillis(sessionStart);
        ((BgReadingDaoImpl) InfinovoDb.getInstance(app).getBgReadingDao()).insertReading(reading);
        // a moment later it is over a day old
        Thread.sleep(5);
        // settle lets the screen refresh the age label, which by now is over 24 hours by a few ms
        // and reads as 1 day 0 hours 0 minutes.
        settle();
        assertEquals("1 day 0 hours 0 minutes ago", text(home, R.id.toolbar_latest_reading_time));
    }

    @Test
    public void theStatusPanelShowsTheFirstActiveStatus() {
        storedSession();
        reading(5, 6.0);
        HomeFragment home = openHome();
        // battery low (6) and Bluetooth off (1): Bluetooth off comes first
        home.alertFlags[6] = 1;
        home.alertFlags[1] = 1;
        // With both flags set, showStatusForFlags shows index 1, with code B01, and hides the
        // latest reading.
        home.showStatusForFlags(0);

        assertEquals(app.getString(R.string.ble_off_link_lost), text(home, R.id.link_lost_title));
        assertEquals("B01", text(home, R.id.tv_home_code));
        assertEquals(View.INVISIBLE, home.binding.toolbarLatestReading.getVisibility());

        // Clearing index 1 leaves only index 6 set, so battery low and its code C01 take over the
        // panel.
        home.alertFlags[1] = 0;
        home.showStatusForFlags(0);
        assertEquals(app.getString(R.string.battery_low_pair_sensor), text(home, R.id.link_lost_title));
        assertEquals("C01", text(home, R.id.tv_home_code));
    }
}
