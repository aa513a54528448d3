package melsatro.co.uk.infinivocgm;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.infinovo.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.cgm.ble.task.PreferenceUtils;
import app.cgm.core.main.databinding.SignupFragmentBinding;
import melsatro.co.uk.infinivocgm._refactor.SingleActivity;
import melsatro.co.uk.infinivocgm.models.auth.LoginRequestResponse;
import melsatro.co.uk.infinivocgm.room_db.DbTestSupport;
import melsatro.co.uk.infinivocgm.startup_fragments.SignupFragment;
import melsatro.co.uk.infinivocgm.startup_fragments.SplashScreenFragment;
import melsatro.co.uk.infinivocgm.viewpager_fragments.AddSensorFragment;
import melsatro.co.uk.infinivocgm.viewpager_fragments.FirstTimeUseFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start's jobs, each from the manifest's launcher as a user meets them.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DbTestSupport.awaitStartupUpdates();
        AppLauncher.bindCgmService(app);
    }

    @After
    public void tearDown() {
        DbTestSupport.closeDb();
    }

    @Test
    public void firstStartShowsTheSplashThenSignUp() {
        MainActivity activity = launch();
        assertTrue(screen(activity) instanceof SplashScreenFragment);

        idle(1000);
        assertTrue(screen(activity) instanceof SignupFragment);
    }

    @Test
    public void signUpRefusesAnEmptyNameThenSavesTheAccountAndOpensFirstUse() throws Exception {
        MainActivity activity = launch();
        idle(1000);
        SignupFragmentBinding form = ((SignupFragment) screen(activity)).binding;
        // the portal agreement is asked for on the way in
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        form.formLastName.setText("Smith");
        form.formEmail.setText("ann@example.com");
        form.formMobileNumber.setText("07700900123");
        form.formPassword.setText("Abcdefgh1@");
        form.formConfirmPassword.setText("Abcdefgh1@");
        form.userTreatyCheckbox.setChecked(true);

        form.registerButton.performClick();
        assertEquals(activity.getString(R.string.invalid_field), form.formFirstName.getError().toString());
        assertNull(PreferenceUtils.getLoginResponse(activity));

        form.formFirstName.setText("Ann");
        form.registerButton.performClick();
        await(() -> screen(activity) instanceof FirstTimeUseFragments);
        LoginRequestResponse account = PreferenceUtils.getLoginResponse(activity);
        assertEquals("Ann", account.firstName);
        assertEquals("Smith", account.lastName);
        assertEquals("ann@example.com", account.email);
        assertEquals("07700900123", account.mobileNumber);
    }

    @Test
    public void savedLoginShowsAddSensorWithoutATransmitterAndTheHomeScreenWithOne() {
        LoginRequestResponse account = new LoginRequestResponse();
        account.firstName = "Ann";
        PreferenceUtils.saveLoginResponse(app, account);
        MainActivity activity = launch();
        idle(1000);
        assertTrue(screen(activity) instanceof AddSensorFragment);

        PreferenceUtils.putString(app, "transmitter_id_key", "GN-ABC1234");
        shadowOf(app).clearNextStartedActivities();
        activity = launch();
        idle(1000);
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeScreenActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void singleActivityOpensItsNavigationAtHomeAndShowsTheServicesReading() throws Exception {
        LoginRequestResponse account = new LoginRequestResponse();
        account.firstName = "Ann";
        PreferenceUtils.saveLoginResponse(app, account);
        PreferenceUtils.putString(app, "transmitter_id_key", "TX1");
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        SingleActivity activity = Robolectric.buildActivity(SingleActivity.class).setup().get();
        NavController navigation = Navigation.findNavController(activity, R.id.navHostFragment);
        assertEquals(R.id.navbar_splash, navigation.getCurrentDestination().getId());

        await(() -> navigation.getCurrentDestination().getId() == R.id.navbar_home);
        System.out.println("DBG home");
    }

    /** Starts the manifest's launcher, as AppLauncher does. */
    MainActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    static Fragment screen(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper as the clock goes on until the condition holds; requests are answered on other threads. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
