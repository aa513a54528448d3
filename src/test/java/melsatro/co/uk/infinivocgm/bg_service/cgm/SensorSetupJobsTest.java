package melsatro.co.uk.infinivocgm.bg_service.cgm;

import static melsatro.co.uk.infinivocgm.bg_service.cgm.TransmitterLink.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.NavGraphNavigator;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.navigation.fragment.NavHostFragment;

import app.cgm.ble.task.PreferenceUtils;
import app.cgm.transmitter.CgmTransmitter;
import app.util.ServiceHelpers;

import com.infinovo.android.R;

import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.models.auth.LoginRequestResponse;
import melsatro.co.uk.infinivocgm.room_db.DbTestSupport;
import melsatro.co.uk.infinivocgm.viewpager_fragments.AddSensorFragment;
import melsatro.co.uk.infinivocgm.viewpager_fragments.CalibrationFragment;
import melsatro.co.uk.infinivocgm.viewpager_fragments.SensorIdFragment;
import melsatro.co.uk.infinivocgm.viewpager_fragments.SensorSetupTest;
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

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * The setup screens against the transmitter stand-in, with the service bound as the screens'
 * view model binds it: pairing, starting the sensor, its warm-up and calibrating it.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorSetupJobsTest {
    private final Application application = RuntimeEnvironment.getApplication();
    private final CgmTransmitter transmitter = new CgmTransmitter("GN-ABC1234", "C4:7F:51:0A:48:21");
    private ServiceController<CGMService> controller;
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        DbTestSupport.awaitStartupUpdates();
        LoginRequestResponse user = new LoginRequestResponse();
        user.mobileNumber = "7700900123";
        PreferenceUtils.saveLoginResponse(application, user);
        Settings.Secure.putInt(application.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        DbTestSupport.closeDb();
    }

    /** Starts the service, which the screens bind through their view models, and the activity. */
    private void startService() {
        controller = Robolectric.buildService(CGMService.class).create().startCommand(0, 1);
        shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, CGMService.class),
                controller.get().onBind(new Intent(application, CGMService.class)));
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private <T extends Fragment> T show(T fragment) {
        startService();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    @Test
    public void pairingWithTheTransmitterOpensTheSensorIdScreen() throws Exception {
        TransmitterLink.install(transmitter);
        AddSensorFragment fragment = show(new AddSensorFragment());
        NavController nav = SensorSetupTest.navController(activity, R.id.add_sensor_to_sensor_id, R.id.add_sensor_to_home);
        Navigation.setViewNavController(fragment.requireView(), nav);
        await(() -> fragment.cgmService != null, 5000);

        fragment.binding.cgmIdLabel.setText("abc1234");
        assertTrue(!fragment.binding.startPairingButton.isEnabled());
        fragment.binding.cgmPinEdit.setText(transmitter.pin());
        assertTrue(fragment.binding.startPairingButton.isEnabled());
        fragment.binding.startPairingButton.performClick();

        await(() -> nav.getCurrentDestination().getId() != SensorSetupTest.FROM, 20000);
        // a transmitter with no running sensor goes on to the sensor id
        assertEquals(SensorSetupTest.TO, nav.getCurrentDestination().getId());
        assertEquals("GN-ABC1234", PreferenceUtils.getString(application, "transmitter_id_key", ""));
        assertEquals(transmitter.address, PreferenceUtils.getString(application, "transmitter_mac_key", ""));
        assertEquals(1, PreferenceUtils.getInt(application, "paired_statue", 0));
        assertEquals(2, PreferenceUtils.getInt(application, "need_judge_page", 0));
        assertEquals("ABC1234", PreferenceUtils.getString(application, "cgm_copy_id", ""));
    }

    /** The transmitter is paired as the add-sensor screen leaves it. */
    private void paired() {
        TransmitterLink.install(transmitter);
        PreferenceUtils.putString(application, "transmitter_id_key", "GN-ABC1234");
        PreferenceUtils.putString(application, "cgm_pin", transmitter.pin());
    }

    @Test
    public void sensorIdStartsTheSensorAndOpensTheWarmUp() throws Exception {
        paired();
        SensorIdFragment fragment = show(new SensorIdFragment());
        NavController nav = SensorSetupTest.navController(activity, R.id.sensor_id_start_to_sensor_warmup);
        Navigation.setViewNavController(fragment.requireView(), nav);
        await(() -> fragment.cgmService != null
                && fragment.cgmService.sensorStatusSubject.getValue() == CGMService.SensorStatus.STOPPED, 15000);

        fragment.binding.sensorIdLabel.setText(" S0012345 ");
        fragment.binding.startCgmButton.performClick();
        assertEquals("S0012345", PreferenceUtils.getString(application, "sensor_id__key", ""));
        assertEquals(View.VISIBLE, fragment.binding.progressBar.getVisibility());

        await(() -> nav.getCurrentDestination().getId() == SensorSetupTest.TO, 20000);
        assertTrue(transmitter.isRunning());
        assertEquals(View.GONE, fragment.binding.progressBar.getVisibility());
        assertEquals(View.GONE, fragment.binding.errorMessage.getVisibility());
    }

    @Test
    public void calibrationIsSentToTheSensorAndStored() throws Exception {
        paired();
        double[] glucose = new double[62];
        Arrays.fill(glucose, 6.0);
        // past the 60 readings of the warm-up
        transmitter.holdSession(glucose);
        CalibrationFragment fragment = show(new CalibrationFragment());
        await(() -> fragment.cgmService != null
                && fragment.cgmService.sensorStatusSubject.getValue() == CGMService.SensorStatus.RUNNING, 20000);
        await(() -> PreferenceUtils.getBoolean(application, "hasGetLast10", false), 20000);
        assertTrue(fragment.binding.sendCalibrationButton.isEnabled());

        fragment.binding.calibrationLabel.setText("6.1");
        fragment.binding.sendCalibrationButton.performClick();
        assertEquals(View.VISIBLE, fragment.binding.progressBar.getVisibility());

        // 6.1 mmol/L goes to the sensor in tenths and is stored as the session's first calibration
        await(() -> transmitter.calibrationValue == 61, 10000);
        await(() -> fragment.binding.progressBar.getVisibility() == View.GONE, 10000);
        assertEquals("", fragment.binding.calibrationLabel.getText().toString());
        long startSeconds = PreferenceUtils.getSessionStartSeconds(application);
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
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SensorStartFragment fragment = show(new SensorStartFragment());
        await(() -> fragment.cgmService != null, 5000);

        fragment.binding.startCgmButton.performClick();
        await(() -> fragment.binding.errorMessage.getVisibility() == View.VISIBLE, 15000);
        assertEquals(View.GONE, fragment.binding.progressBar.getVisibility());
    }

    @Test
    public void calibrationOutsideTheRangeIsRefused() {
        CalibrationFragment fragment = show(new CalibrationFragment());
        fragment.binding.calibrationLabel.setText("22.3");
        fragment.binding.sendCalibrationButton.performClick();
        assertNotNull(fragment.binding.calibrationLabel.getError());
        assertEquals(View.GONE, fragment.binding.progressBar.getVisibility());

        fragment.binding.calibrationLabel.setText("");
        fragment.binding.sendCalibrationButton.performClick();
        assertEquals(application.getString(R.string.calibration_empty_alert), fragment.binding.calibrationLabel.getError().toString());
    }

    @Test
    public void warmUpShowsTheTimeLeftUntilTheSensorIsReady() throws Exception {
        long startSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) - TimeUnit.MINUTES.toSeconds(10);
        PreferenceUtils.putLong(application, "session_start_time", startSeconds);
        startService();
        // the warm-up as reached from the home screen, in a navigation host
        NavHostFragment host = new NavHostFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, host).commitNow();
        NavController nav = host.getNavController();
        FragmentNavigator screens = nav.getNavigatorProvider().getNavigator(FragmentNavigator.class);
        FragmentNavigator.Destination warmUp = screens.createDestination();
        warmUp.setId(SensorSetupTest.FROM);
        warmUp.setClassName(SensorWarmupFragment.class.getName());
        NavGraph graph = new NavGraph(nav.getNavigatorProvider().getNavigator(NavGraphNavigator.class));
        graph.addDestination(warmUp);
        graph.setStartDestination(SensorSetupTest.FROM);
        nav.setGraph(graph);
        shadowOf(Looper.getMainLooper()).idle();
        SensorWarmupFragment fragment = (SensorWarmupFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();

        await(() -> fragment.binding.minutesLeftBig.getText().length() > 0, 5000);
        // an hour's warm-up, ten minutes in
        String left = fragment.binding.minutesLeftBig.getText().toString();
        assertTrue(left, left.equals(application.getString(R.string.warmup_minutes_remaining).replace("%d", "50"))
                || left.equals(application.getString(R.string.warmup_minutes_remaining).replace("%d", "49")));
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(TimeUnit.SECONDS.toMillis(startSeconds + 3600))),
                fragment.binding.warmupEndTime.getText().toString());
        assertEquals(View.INVISIBLE, fragment.binding.goToHomescreen.getVisibility());
        assertTrue(PreferenceUtils.getBoolean(application, "polarity_progress_ing", false));
    }
}
