/*
 * Drives the sensor setup screens in Robolectric against a CgmTransmitter made reachable by
 * TransmitterLink, with a local sync server running and a user signed in. Each test binds
 * CGMService first. It then either launches MainActivity or SingleActivity and walks from the
 * add-sensor screen through the sensor id and warm-up to home, or shows one setup fragment in a
 * bare AppCompatActivity. The steps share state through preferences (transmitter id, PIN, session
 * start), the database and the transmitter object, whose isRunning and calibrationValue show what
 * reached it. Waiting uses await and idleFor, which run the main looper while real time passes.
 */
package melsatro.co.uk.infinivocgm.bg_service.cgm;

import static melsatro.co.uk.infinivocgm.bg_service.cgm.TransmitterLink.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.cgm.ble.task.PreferenceUtils;
import app.logbook.HomeFragment;
import app.cgm.transmitter.CgmTransmitter;
import app.util.ServiceHelpers;

import com.infinovo.android.R;

import melsatro.co.uk.infinivocgm.AppLauncher;
import melsatro.co.uk.infinivocgm.MainActivity;
import melsatro.co.uk.infinivocgm._refactor.SingleActivity;
import melsatro.co.uk.infinivocgm.barcodes.BarcodeCaptureActivity;
import melsatro.co.uk.infinivocgm.barcodes.BarcodeCaptureActivityTest;
import melsatro.co.uk.infinivocgm.main_fragments.MainHomeFragment;
import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.models.auth.LoginRequestResponse;
import melsatro.co.uk.infinivocgm.room_db.DbTestSupport;
import melsatro.co.uk.infinivocgm.viewpager_fragments.AddSensorFragment;
import melsatro.co.uk.infinivocgm.viewpager_fragments.CalibrationFragment;
import melsatro.co.uk.infinivocgm.viewpager_fragments.SensorIdFragment;
import melsatro.co.uk.infinivocgm.viewpager_fragments.SensorStartFragment;
import melsatro.co.uk.infinivocgm.viewpager_fragments.SensorWarmupFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import syncserver.SyncServer;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * The setup screens against the transmitter stand-in: pairing, starting the sensor and its warm-up
 * from the launcher and from SingleActivity, and calibrating it.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorSetupJobsTest {
    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Pairing stores this name as the transmitter id, and TransmitterLink registers the device
     * under this address.
     */
    private final CgmTransmitter transmitter = new CgmTransmitter("GN-ABC1234", "C4:7F:51:0A:48:21");
    private ServiceController<CGMService> controller;
    private AppCompatActivity activity;
    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        DbTestSupport.awaitStartupUpdates();
        server = AppLauncher.startSyncServer();
        AppLauncher.signIn(application, "ann@example.com", "Abcdefgh1@");
        LoginRequestResponse user = new LoginRequestResponse();
        user.mobileNumber = "7700900123";
        PreferenceUtils.saveLoginResponse(application, user);
        // Location mode is switched to high accuracy for every test, before any screen is built.
        Settings.Secure.putInt(application.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
    }

    @After
    public void tearDown() {
        // Null when set-up or the test failed before a service was built.
        if (controller != null) {
            controller.destroy();
        }
        // Only the launcher test sets camera.frame; clearing it keeps that path from reaching a
        // later test's scanner.
        System.clearProperty("camera.frame");
        // The server is stopped and the database closed only after the service is gone.
        AppLauncher.stopSyncServer(server);
        DbTestSupport.closeDb();
    }

    /** Starts the service, which the screens bind through their view models, and the activity. */
    private void startService() {
        // Unlike bindService, this also starts the service with a start command instead of only
        // creating it.
        controller = Robolectric.buildService(CGMService.class).create().startCommand(0, 1);
        // Registers the service's binder for its component, so a bindService call from the
        // fragment connects to this instance.
        shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, CGMService.class),
                controller.get().onBind(new Intent(application, CGMService.class)));
        // A bare activity, only a host for the fragment given to show.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private <T extends Fragment> T show(T fragment) {
        startService();
        // commitNow adds the fragment at once; the looper is then idled so work posted during
        // creation has run before the test goes on.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fromTheLauncherTheSensorIsPairedScannedStartedAndWarmedUpThenHomeOpens() throws Exception {
        // Installed before launch, so the first scan already sees the advertisement.
        TransmitterLink.install(transmitter);
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // Bound before the activity is built, so the screens find the binder at once.
        bindService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // A supplier rather than a value, because every step replaces the fragment in the
        // container.
        Supplier<Fragment> screen = () -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        SensorIdFragment sensorId = pair(screen);

        // the sensor id is scanned from the sensor's pack
        sensorId.binding.sensorImage.performClick();
        // The click on the sensor image started the scanner; its intent is captured here and
        // replayed below.
        Intent scan = shadowOf(main).getNextStartedActivity();
        // camera.frame names an image file holding the code S0012345, made by the scanner test's
        // helper. Camera permission is granted before the scanner activity is set up.
        System.setProperty("camera.frame", BarcodeCaptureActivityTest.picture("S0012345").getPath());
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        BarcodeCaptureActivity scanner = Robolectric.buildActivity(BarcodeCaptureActivity.class, scan).setup().get();
        // A click on the overlay takes the code shown; the scanner's result is then handed back to
        // MainActivity by hand, as if it had returned.
        scanner.graphicOverlay.performClick();
        shadowOf(main).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        startWarmUpThenHome(sensorId, screen);
        // The scanned code was saved as the sensor id.
        assertEquals("S0012345", PreferenceUtils.getString(application, "sensor_id__key", ""));
    }

    @Test
    public void fromSingleActivityTheSensorIsPairedStartedAndWarmedUpThenHomeOpens() throws Exception {
        TransmitterLink.install(transmitter);
        // ftu_completed is preset, and the notification, Bluetooth and location permissions are
        // granted, before SingleActivity is built.
        PreferenceUtils.putBoolean(application, "ftu_completed", true);
        shadowOf(application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        bindService();
        // view models are made by a factory kept for the process, with the first test's application
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        // The field is private, so access is forced; nulling it makes the next ViewModelProvider
        // build a new factory.
        factory.setAccessible(true);
        factory.set(null, null);
        SingleActivity single = Robolectric.buildActivity(SingleActivity.class).setup().get();
        // Here the current screen is the primary navigation fragment inside the nav host, not a
        // direct container child.
        Supplier<Fragment> screen = () -> single.getSupportFragmentManager().findFragmentById(R.id.navHostFragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        SensorIdFragment sensorId = pair(screen);
        // Even with spaces around the typed id, the stored id below reads S0012345 without them.
        sensorId.binding.sensorIdLabel.setText(" S0012345 ");
        startWarmUpThenHome(sensorId, screen);
        assertEquals("S0012345", PreferenceUtils.getString(application, "sensor_id__key", ""));
    }

    @Test
    public void pairingWithAWrongPinSaysScanningFailed() throws Exception {
        // Only the adapter is on and the transmitter is not installed yet, so the scan started by
        // the click finds nothing at first.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        bindService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                application.getPackageManager().getLaunchIntentForPackage(application.getPackageName())).setup().get();
        Supplier<Fragment> screen = () -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        await(() -> screen.get() instanceof AddSensorFragment, 10000);
        AddSensorFragment add = (AddSensorFragment) screen.get();
        await(() -> add.cgmService != null, 5000);
        add.binding.cgmIdLabel.setText("abc1234");
        // The PIN always differs from the transmitter's: 1111 if its PIN is 0000, 0000 otherwise.
        add.binding.cgmPinEdit.setText(transmitter.pin().equals("0000") ? "1111" : "0000");
        add.binding.startPairingButton.performClick();
        // the transmitter comes in reach of the running scan
        BluetoothDevice device = TransmitterLink.install(transmitter);
        // The scan is already running when the device appears, so the advertisement is fed to each
        // registered callback by hand, at -60 dBm.
        for (ScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                    new ScanResult(device, ScanRecord.parseFromBytes(transmitter.advertisement()), -60, 0L));
        }
        // Pairing should end with the scanning-failed status and the start button shown again.
        String failed = application.getString(R.string.startup_scanning_failed);
        await(() -> failed.equals(add.binding.connectionStatus.getText().toString()), 10000);
        assertEquals(View.VISIBLE, add.binding.startPairingButton.getVisibility());
    }

    /** The service bound as AppLauncher binds it. */
    private void bindService() {
        // Only created, never started; the binder is registered for this exact intent.
        Intent bind = new Intent(application, CGMService.class);
        controller = Robolectric.buildService(CGMService.class, bind).create();
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(application, CGMService.class), controller.get().onBind(bind));
    }

    /** The add-sensor screen pairs the transmitter, which has no sensor running, and goes on to the sensor id. */
    private SensorIdFragment pair(Supplier<Fragment> screen) throws InterruptedException {
        await(() -> screen.get() instanceof AddSensorFragment, 10000);
        AddSensorFragment add = (AddSensorFragment) screen.get();
        await(() -> add.cgmService != null, 5000);
        // Typed in lower case without the GN- prefix, yet the stored id checked below is
        // GN-ABC1234.
        add.binding.cgmIdLabel.setText("abc1234");
        add.binding.cgmPinEdit.setText(transmitter.pin());
        add.binding.startPairingButton.performClick();
        await(() -> screen.get() instanceof SensorIdFragment, 20000);
        assertEquals("GN-ABC1234", PreferenceUtils.getString(application, "transmitter_id_key", ""));
        // paired_statue reads 1 after pairing.
        assertEquals(1, PreferenceUtils.getInt(application, "paired_statue", 0));
        SensorIdFragment sensorId = (SensorIdFragment) screen.get();
        // The sensor id screen is returned only once its service reports STOPPED for the freshly
        // paired transmitter.
        await(() -> sensorId.cgmService != null
                && sensorId.cgmService.sensorStatusSubject.getValue() == CGMService.SensorStatus.STOPPED, 15000);
        return sensorId;
    }

    /** Start: the warm-up shows the time left until it ends, stays while it lasts, then home opens. */
    private void startWarmUpThenHome(SensorIdFragment sensorId, Supplier<Fragment> screen) throws InterruptedException {
        // Start must reach the transmitter: once the warm-up screen shows, its isRunning is true.
        sensorId.binding.startCgmButton.performClick();
        await(() -> screen.get() instanceof SensorWarmupFragment, 20000);
        assertTrue(transmitter.isRunning());
        SensorWarmupFragment warmUp = (SensorWarmupFragment) screen.get();
        // the warm-up lasts until the 60th reading, 1 x 180 s apart after (1 + 42) x 180 s
        long end = PreferenceUtils.getSessionStartSeconds(application) + (60 + 43) * 180;
        await(() -> warmUp.binding.minutesLeftBig.getText().length() > 0, 5000);
        // Both sides are floored to whole minutes, so the shown count may be left or left + 1,
        // depending on where the seconds fall.
        long left = TimeUnit.SECONDS.toMinutes(end) - TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis());
        String shown = warmUp.binding.minutesLeftBig.getText().toString();
        String format = application.getString(R.string.warmup_minutes_remaining);
        assertTrue(shown, shown.equals(String.format(format, left)) || shown.equals(String.format(format, left + 1)));
        // The end time is shown as HH:mm in the default time zone.
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(TimeUnit.SECONDS.toMillis(end))),
                warmUp.binding.warmupEndTime.getText().toString());
        // Two seconds of looper and real time pass; the warm-up screen must stay and the status
        // remain WARMING_UP.
        idleFor(2);
        assertEquals(warmUp, screen.get());
        assertEquals(CGMService.SensorStatus.WARMING_UP, sensorId.cgmService.getSensorStatus().blockingFirst());

        // Moving the session start back makes end the present time; the status is then expected to
        // be RUNNING and the screen to move on to home.
        clockOn(end);
        assertEquals(CGMService.SensorStatus.RUNNING, sensorId.cgmService.getSensorStatus().blockingFirst());
        await(() -> screen.get() instanceof MainHomeFragment, 5000);
        // Home is MainHomeFragment holding HomeFragment in its main_home_fragment container.
        await(() -> ((MainHomeFragment) screen.get()).getChildFragmentManager().findFragmentById(R.id.main_home_fragment) instanceof HomeFragment, 5000);
    }

    /** The transmitter is paired as the add-sensor screen leaves it. */
    private void paired() {
        // The same state pair leaves, without the screens: transmitter in reach, its id and PIN in
        // preferences.
        TransmitterLink.install(transmitter);
        PreferenceUtils.putString(application, "transmitter_id_key", "GN-ABC1234");
        PreferenceUtils.putString(application, "cgm_pin", transmitter.pin());
    }

    @Test
    public void calibrationIsSentToTheSensorAndStored() throws Exception {
        paired();
        // 62 readings of 6.0 mmol/L, two more than the 60 of the warm-up.
        double[] glucose = new double[62];
        Arrays.fill(glucose, 6.0);
        // past the 60 readings of the warm-up
        transmitter.holdSession(glucose);
        CalibrationFragment fragment = show(new CalibrationFragment());
        // The test waits for RUNNING and for the hasGetLast10 flag before it checks that the send
        // button is enabled.
        await(() -> fragment.cgmService != null
                && fragment.cgmService.sensorStatusSubject.getValue() == CGMService.SensorStatus.RUNNING, 20000);
        await(() -> PreferenceUtils.getBoolean(application, "hasGetLast10", false), 20000);
        assertTrue(fragment.binding.sendCalibrationButton.isEnabled());

        fragment.binding.calibrationLabel.setText("6.1");
        fragment.binding.sendCalibrationButton.performClick();
        // Progress shows as soon as the value is sent, before the transmitter has it.
        assertEquals(View.VISIBLE, fragment.binding.progressBar.getVisibility());

        // 6.1 mmol/L goes to the sensor in tenths and is stored as the session's first calibration
        await(() -> transmitter.calibrationValue == 61, 10000);
        // Once done, the progress bar hides and the entry field is emptied.
        await(() -> fragment.binding.progressBar.getVisibility() == View.GONE, 10000);
        assertEquals("", fragment.binding.calibrationLabel.getText().toString());
        long startSeconds = PreferenceUtils.getSessionStartSeconds(application);
        // The session, looked up by transmitter id and start seconds, is flagged calibrated. Its
        // latest reading is the calibration, with id 1 and value 6.1.
        assertTrue(ServiceHelpers.getSessionDao(application).getSession("GN-ABC1234", startSeconds).calibrated);
        BgReading calibration = ServiceHelpers.getBgReadingDao(application).getLatestInCurrentSession(
                ServiceHelpers.getSessionDao(application).getSession("GN-ABC1234", startSeconds).id,
                "GN-ABC1234", PreferenceUtils.getSessionStartMillis(application));
        assertEquals(1, calibration.idWithinSession);
        assertEquals(6.1, calibration.value, 0.01);
    }

    @Test
    public void sensorStartShowsTheErrorWhenTheTransmitterIsOutOfReach() throws Exception {
        // paired, but the transmitter is not in reach
        PreferenceUtils.putString(application, "transmitter_id_key", "GN-ABC1234");
        // The adapter is on with no device installed, so nothing is found.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SensorStartFragment fragment = show(new SensorStartFragment());
        await(() -> fragment.cgmService != null, 5000);

        fragment.binding.startCgmButton.performClick();
        // After the failed start the error shows and the progress bar is gone.
        await(() -> fragment.binding.errorMessage.getVisibility() == View.VISIBLE, 15000);
        assertEquals(View.GONE, fragment.binding.progressBar.getVisibility());
    }

    @Test
    public void calibrationOutsideTheRangeIsRefused() {
        // There is no wait for the service: the range and empty checks are expected to act before
        // anything is sent.
        CalibrationFragment fragment = show(new CalibrationFragment());
        // 22.3 is refused with a field error and no progress shown.
        fragment.binding.calibrationLabel.setText("22.3");
        fragment.binding.sendCalibrationButton.performClick();
        assertNotNull(fragment.binding.calibrationLabel.getError());
        assertEquals(View.GONE, fragment.binding.progressBar.getVisibility());

        // An empty field gets the calibration_empty_alert text as its error.
        fragment.binding.calibrationLabel.setText("");
        fragment.binding.sendCalibrationButton.performClick();
        assertEquals(application.getString(R.string.calibration_empty_alert), fragment.binding.calibrationLabel.getError().toString());
    }

    /** The clock moved on to the given second: the session's start lies that much further back. */
    private void clockOn(long seconds) {
        // Example: with end 600 s after now, the start moves back 600 s, so the time elapsed since
        // the start reaches end right now. The start is reread from preferences, so each call
        // shifts it further.
        long now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        PreferenceUtils.putLong(application, "session_start_time",
                PreferenceUtils.getSessionStartSeconds(application) - (seconds - now));
    }

    private void idleFor(int seconds) throws InterruptedException {
        // Ten steps per second, each 100 ms of looper time and 100 ms of real sleep; seconds 2
        // gives 20 steps.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }
}
