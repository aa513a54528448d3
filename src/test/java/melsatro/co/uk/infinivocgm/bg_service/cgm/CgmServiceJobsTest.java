/*
 * Robolectric tests that drive CGMService against a CgmTransmitter installed through
 * TransmitterLink. setUp stores the transmitter id, its pin, a login and alarm switch settings,
 * and a test then starts the service and binds it the way CgmServiceViewModel does. The tests poll
 * with TransmitterLink.await or HomeScreenTest.await, then check the service's subjects, the
 * readings and sessions in the database, notifications, and the values the transmitter received.
 * One test runs through SingleActivity to follow download, reconnection and calibration together,
 * and RecordIndexFunction is also checked on its own. tearDown destroys the service, stops any
 * sync server and closes the database.
 */
package melsatro.co.uk.infinivocgm.bg_service.cgm;

import static melsatro.co.uk.infinivocgm.bg_service.cgm.TransmitterLink.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;

import androidx.lifecycle.ViewModelProvider;

import app.alarm.dao.PatientAlarmEventDaoImpl;
import app.cgm.ble.task.CalibrationConsumer;
import app.cgm.ble.task.PreferenceUtils;
import app.cgm.ble.task.RecordIndexFunction;
import app.cgm.ble.task.WriteSettingsCall;
import app.cgm.packet.MonthPacket;
import app.cgm.transmitter.CgmTransmitter;
import app.logbook.CgmServiceViewModel;
import app.model.SessionRecord;
import app.util.ServiceHelpers;

import com.infinovo.android.R;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import melsatro.co.uk.infinivocgm.AppLauncher;
import melsatro.co.uk.infinivocgm.HomeScreenTest;
import melsatro.co.uk.infinivocgm.StartupJobsTest;
import melsatro.co.uk.infinivocgm._refactor.SingleActivity;
import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.models.auth.LoginRequestResponse;
import melsatro.co.uk.infinivocgm.models.auth.PatientAlarmEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientSettings;
import melsatro.co.uk.infinivocgm.room_db.DbTestSupport;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;
import melsatro.co.uk.infinivocgm.viewpager_fragments.CalibrationFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import syncserver.SyncServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The service's jobs against the transmitter stand-in, the service started and bound as the app
 * does it through CgmServiceViewModel.
 */
@RunWith(RobolectricTestRunner.class)
public class CgmServiceJobsTest {
    /**
     * The device name below is "CGM-" plus this id, while preferences and database queries use the
     * bare id.
     */
    private static final String TRANSMITTER_ID = "TX4821";

    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Field initialisers run for each test instance, so every test gets a new transmitter.
     */
    private final CgmTransmitter transmitter = new CgmTransmitter("CGM-" + TRANSMITTER_ID, "C4:7F:51:0A:48:21");
    /**
     * Set by startService; it stays null in tests that never start the service, hence the check in
     * tearDown.
     */
    private ServiceController<CGMService> controller;
    /**
     * Only the download test starts a server, so the rest leave this null.
     */
    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        DbTestSupport.awaitStartupUpdates();
        // view models are made by a factory kept for the process, with the first test's application
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        PreferenceUtils.putString(application, "transmitter_id_key", TRANSMITTER_ID);
        // The id and pin are stored before the transmitter is installed and before any service
        // starts.
        PreferenceUtils.putString(application, "cgm_pin", transmitter.pin());
        LoginRequestResponse user = new LoginRequestResponse();
        user.mobileNumber = "7700900123";
        PreferenceUtils.saveLoginResponse(application, user);
        PatientSettings settings = PreferenceUtils.getPatientSettings(application);
        settings.threeSwitchStatus = 1;
        settings.highalarmAllSwitchStatus = 1;
        settings.lowalarmAllSwitchStatus = 1;
        // The three switch fields are set to 1 and saved back before the service starts.
        PreferenceUtils.savePatientSettings(application, settings);
        TransmitterLink.install(transmitter);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        if (server != null) {
            AppLauncher.stopSyncServer(server);
        }
        DbTestSupport.closeDb();
    }

    private CGMService startService() throws InterruptedException {
        // Creates the service and delivers one start command with flags 0 and start id 1.
        controller = Robolectric.buildService(CGMService.class).create().startCommand(0, 1);
        // Registers this instance's binder for the component, so the view model's bindService
        // reaches the service built here rather than a new one.
        shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, CGMService.class),
                controller.get().onBind(new Intent(application, CGMService.class)));
        CgmServiceViewModel model = new CgmServiceViewModel(application);
        // The view model binds asynchronously, so its service field is polled for up to two
        // seconds.
        await(() -> model.service != null, 2000);
        return model.service;
    }

    private CGMService runningService() throws InterruptedException {
        CGMService service = startService();
        // Polls up to 15 seconds for the RUNNING status.
        await(() -> service.sensorStatusSubject.getValue() == CGMService.SensorStatus.RUNNING, 15000);
        return service;
    }

    /** The stored readings of the current session, newest first. */
    private List<BgReading> sessionReadings() {
        // Readings for this transmitter from the stored session start in milliseconds, so earlier
        // sessions are left out.
        return ServiceHelpers.getBgReadingDao(application).getRecentReadings(-1, TRANSMITTER_ID,
                PreferenceUtils.getSessionStartMillis(application));
    }

    private static double[] glucose(int count, double value) {
        double[] values = new double[count];
        Arrays.fill(values, value);
        return values;
    }

    @Test
    public void connectsAndAuthenticatesWithTheStoredTransmitter() throws Exception {
        transmitter.holdSession(5.5, 5.6, 5.8);
        CGMService service = runningService();
        assertEquals(Integer.valueOf(1), service.connectionStateSubject.getValue());
        assertEquals("1.0.9", PreferenceUtils.getString(application, "transmitter_software", ""));
        assertEquals(CgmTransmitter.FIRMWARE, PreferenceUtils.getString(application, "transmitter_firmware", ""));
    }

    /** The stored ids of the current session, oldest first, each as often as it is stored. */
    private List<Integer> storedIds() {
        List<Integer> ids = new ArrayList<>();
        for (BgReading reading : sessionReadings()) {
            // Inserting at index 0 reverses the newest-first list, for example newest-first 2, 1,
            // 0 gives 0, 1, 2.
            ids.add(0, reading.idWithinSession);
        }
        return ids;
    }

    private static List<Integer> range(int count) {
        List<Integer> ids = new ArrayList<>();
        // For example range(3) gives 0, 1, 2, the ids a gap-free session of three readings holds.
        for (int id = 0; id < count; id++) {
            ids.add(id);
        }
        return ids;
    }

    @Test
    public void downloadsEveryHeldReadingOnceThenOnlyTheMissedOnesAndPublishesTheLatestWithItsTrend() throws Exception {
        double[] held = new double[25];
        for (int i = 0; i < held.length; i++) {
            // Values step by 0.1 from 5.0 for id 0 to 7.4 for id 24.
            held[i] = 5.0 + i / 10.0;
        }
        transmitter.holdSession(held);
        // through SingleActivity, whose banner counts the history and whose Calibrate screen waits for it
        server = AppLauncher.startSyncServer();
        SingleActivity activity = StartupJobsTest.openWithSensor(application, transmitter);
        HomeScreenTest.await(() -> activity.mainViewModel.serviceReadySubject.getValue() != null);
        CGMService service = activity.mainViewModel.serviceReadySubject.getValue();
        // the last ten first, then the history before them, the banner counting it in full
        HomeScreenTest.await(() -> storedIds().size() >= 25);
        HomeScreenTest.retrievalEnds(activity, service);
        // Every id from 0 to 24 appears exactly once, so none was stored twice.
        assertEquals(range(25), storedIds());
        // Index 24 of the newest-first list is the oldest reading, id 0, held as 5.0.
        assertEquals(5.0, sessionReadings().get(24).value, 0.05);

        // readings measured out of range are fetched after the reconnect, and only those
        List<CGMService.SensorStatus> statuses = new CopyOnWriteArrayList<>();
        service.sensorStatusSubject.subscribe(statuses::add);
        transmitter.loseLink();
        await(() -> statuses.contains(CGMService.SensorStatus.LINK_LOST), 5000);
        transmitter.measure(6.8);
        transmitter.measure(7.0);
        // Clears the broadcasts recorded so far, so only those sent after the reconnect remain.
        shadowOf(application).clearBroadcastIntents();
        // Ids 25 and 26 were measured while the link was lost and are fetched only once the
        // transmitter is back.
        transmitter.returnInRange();
        HomeScreenTest.await(() -> storedIds().size() >= 27);
        HomeScreenTest.retrievalEnds(activity, service);
        // 0 to 26 each stored once, so the reconnect fetched only the two missed ids.
        assertEquals(range(27), storedIds());

        // the Calibrate screen takes a value while the link stays
        activity.findViewById(R.id.navbar_calibrate).performClick();
        HomeScreenTest.await(() -> StartupJobsTest.screen(activity) instanceof CalibrationFragment
                && ((CalibrationFragment) StartupJobsTest.screen(activity)).cgmService != null);
        CalibrationFragment calibrate = (CalibrationFragment) StartupJobsTest.screen(activity);
        assertTrue(calibrate.binding.sendCalibrationButton.isEnabled());
        calibrate.binding.calibrationLabel.setText("6.1");
        calibrate.binding.sendCalibrationButton.performClick();
        HomeScreenTest.await(() -> ServiceHelpers.getSessionDao(application).getSession(TRANSMITTER_ID,
                PreferenceUtils.getSessionStartSeconds(application)).calibrated);
        // The 6.1 typed on screen reaches the transmitter in tenths, as 61.
        assertEquals(61, transmitter.calibrationValue);

        // The next measurement is id 27, one above the 7.0 held at id 26.
        transmitter.measure(8.0);
        await(() -> service.notificationHelper.readingSubject.getValue() != null
                && service.notificationHelper.readingSubject.getValue().idWithinSession == 27, 5000);
        BgReading latest = service.notificationHelper.readingSubject.getValue();
        assertEquals(8.0, latest.value, 0.05);
        // up by 1.0 mmol/L since the reading before: rising fast
        assertEquals(2.0, latest.trend, 0.0);
        // 28 readings, ids 0 to 27, with none missing or repeated.
        assertEquals(range(28), storedIds());
    }

    @Test
    public void theRangesToDownloadAreEveryGapFromRecordZeroToTheLast() {
        List<BgReading> stored = new ArrayList<>();
        for (int id : new int[]{1, 2, 5, 9}) {
            BgReading reading = new BgReading();
            reading.idWithinSession = id;
            stored.add(reading);
        }
        // With ids 1, 2, 5 and 9 stored and 11 as the last record, the missing ranges come back as
        // start and end pairs: 0 to 0, 3 to 4, 6 to 8 and 10 to 11.
        assertEquals(Arrays.asList(0, 0, 3, 4, 6, 8, 10, 11), new RecordIndexFunction(11).apply(stored).blockingFirst());
        // A last record of -1 with nothing stored yields no ranges.
        assertEquals(Arrays.asList(), new RecordIndexFunction(-1).apply(new ArrayList<>()).blockingFirst());
    }

    @Test
    public void startsANewSensorSessionAndStoresItsStartTime() throws Exception {
        CGMService service = startService();
        // No session is held, so the service settles at STOPPED before a new session is started.
        await(() -> service.sensorStatusSubject.getValue() == CGMService.SensorStatus.STOPPED, 15000);
        AtomicReference<Object> started = new AtomicReference<>();
        // Runs on an io thread and keeps the first emitted value, so the test can poll for it.
        service.connectSensor(false).subscribeOn(Schedulers.io()).subscribe(started::set, Throwable::printStackTrace);
        await(() -> started.get() != null, 15000);

        assertTrue(started.get() instanceof MonthPacket);
        assertTrue(transmitter.isRunning());
        long startSeconds = PreferenceUtils.getSessionStartSeconds(application);
        // The stored start time must be within 60 seconds of the current time.
        assertEquals(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()), startSeconds, 60);
        SessionRecord session = ServiceHelpers.getSessionDao(application).getSession(TRANSMITTER_ID, startSeconds);
        assertNotNull(session);
        assertEquals(CgmTransmitter.FIRMWARE, session.firmware);
        assertEquals(CGMService.SensorStatus.RUNNING, service.sensorStatusSubject.getValue());
    }

    @Test
    public void aHighReadingRaisesAnAlarmThatAReadingInRangeClears() throws Exception {
        // past the 60 readings of the warm-up
        transmitter.holdSession(glucose(62, 7.0));
        // Ids 0 to 61 are held, so the next measurement is id 62.
        CGMService service = runningService();
        // Polls up to 20 seconds for the hasGetLast10 flag before the other transmitter's alarm is
        // inserted.
        await(() -> PreferenceUtils.getBoolean(application, "hasGetLast10", false), 20000);
        PatientAlarmEventDaoImpl alarms = (PatientAlarmEventDaoImpl) InfinovoDb.getInstance(application).getPatientAlarmEventDao();
        long startMillis = PreferenceUtils.getSessionStartMillis(application);
        // another transmitter's alarm at the time of the coming reading, id 62, does not hold it back
        PatientAlarmEvent other = new PatientAlarmEvent();
        other.alarmType = 2;
        other.transmitterId = "TX0001";
        other.startTime = startMillis - TimeUnit.DAYS.toMillis(15);
        // (62 + 43) * 180 seconds is 18900 seconds after this session's start.
        other.alarmHappenTime = startMillis + TimeUnit.SECONDS.toMillis((62 + 43) * 180L);
        other.timestamp = other.alarmHappenTime;
        alarms.insertEvent(other);

        transmitter.measure(14.0);
        await(() -> !alarms.getNonDismissedEvents(TRANSMITTER_ID, startMillis).isEmpty(), 5000);
        PatientAlarmEvent alarm = alarms.getNonDismissedEvents(TRANSMITTER_ID, startMillis).get(0);
        // Type 2, the same type as the other transmitter's event, so only the transmitter id tells
        // the two apart.
        assertEquals(2, alarm.alarmType);
        assertEquals(14.0, alarm.bgReading, 0.05);
        ShadowNotificationManager notifications = shadowOf(application.getSystemService(NotificationManager.class));
        // Notification 23456 is polled until its title is the high event text.
        await(() -> application.getString(R.string.high_event).equals(
                notifications.getNotification(23456).extras.getString(Notification.EXTRA_TITLE)), 5000);

        transmitter.measure(7.5);
        // The in-range 7.5 leaves no undismissed event for this transmitter in the session.
        await(() -> alarms.getNonDismissedEvents(TRANSMITTER_ID, startMillis).isEmpty(), 5000);
        // The same notification id returns to the plain reading title.
        await(() -> application.getString(R.string.notification_bg_reading).equals(
                notifications.getNotification(23456).extras.getString(Notification.EXTRA_TITLE)), 5000);
    }

    @Test
    public void readsAndPublishesTheBatteryLevel() throws Exception {
        transmitter.holdSession(6.0);
        CGMService service = runningService();
        // The level published once running equals the transmitter's initial level.
        assertEquals(Integer.valueOf(transmitter.batteryLevel), service.batteryLevelSubject.getValue());
        transmitter.setBatteryLevel(40);
        // A changed level is published again without a new session.
        await(() -> Integer.valueOf(40).equals(service.batteryLevelSubject.getValue()), 5000);
    }

    @Test
    public void calibratesTheSensor() throws Exception {
        transmitter.holdSession(6.0, 6.1, 6.2);
        CGMService service = runningService();
        long startSeconds = PreferenceUtils.getSessionStartSeconds(application);

        // as CalibrationSensorStarter sends it: 6.1 mmol/L in tenths, the reading in hundredths
        AtomicReference<Object> answer = new AtomicReference<>();
        Observable.fromCallable(new WriteSettingsCall(service.cgmManager, 61, 1))
                .doOnNext(new CalibrationConsumer(service.binder, 610, 1))
                .subscribeOn(Schedulers.io()).subscribe(answer::set, error -> ((Throwable) error).printStackTrace());
        await(() -> answer.get() != null, 5000);
        assertEquals(61, transmitter.calibrationValue);
        // After the settings write and the consumer, the service reports CALIBRATION_DONE and
        // marks the session calibrated.
        assertEquals(CGMService.SensorStatus.CALIBRATION_DONE, service.sensorStatusSubject.getValue());
        SessionRecord session = ServiceHelpers.getSessionDao(application).getSession(TRANSMITTER_ID, startSeconds);
        assertTrue(session.calibrated);
    }

    @Test
    public void reconnectsOnItsScheduleAfterTheLinkIsLost() throws Exception {
        transmitter.holdSession(6.0, 6.1);
        CGMService service = runningService();
        List<CGMService.SensorStatus> statuses = new CopyOnWriteArrayList<>();
        service.sensorStatusSubject.subscribe(statuses::add);

        transmitter.loseLink();
        await(() -> statuses.contains(CGMService.SensorStatus.LINK_LOST), 5000);
        // The transmitter returns only after a scan timer exists, so the reconnect has to come
        // from a scheduled scan.
        await(() -> service.scanTimer != null, 5000);
        transmitter.returnInRange();
        await(() -> service.sensorStatusSubject.getValue() == CGMService.SensorStatus.RUNNING, 30000);
        // the scheduled scan found it again, and the retries stopped once it was back
        List<CGMService.SensorStatus> after = statuses.subList(statuses.indexOf(CGMService.SensorStatus.LINK_LOST), statuses.size());
        // Within that span SCANNING must come before READY.
        assertTrue(after.indexOf(CGMService.SensorStatus.SCANNING) < after.indexOf(CGMService.SensorStatus.READY));
        assertEquals(Integer.valueOf(1), service.connectionStateSubject.getValue());
        // The scan timer is null again once the link is back.
        assertNull(service.scanTimer);
    }
}
