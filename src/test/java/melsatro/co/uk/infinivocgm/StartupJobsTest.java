/*
 * Robolectric tests that drive the app's startup screens end to end: MainActivity is launched
 * through the manifest's launcher intent, SingleActivity through its navigation host, and screen()
 * reports which fragment is current in either. setUp gives each test a fresh sync server and
 * clears the process-wide view model factory, and tearDown stops the server and closes the
 * database. Requests run on other threads, so the tests poll with await, which sleeps and advances
 * the main looper's clock until a condition holds. idle moves that clock by a fixed amount. The
 * helpers launch, openLogin and openWithSensor set preferences, permissions and the CGM service
 * binding before building an activity, and then return it without waiting.
 */
package melsatro.co.uk.infinivocgm;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.cgm.ble.task.PreferenceUtils;
import app.cloud.sync.RetrofitNetworkGateway;
import app.cgm.core.main.databinding.SignupFragmentBinding;
import app.cgm.transmitter.CgmTransmitter;
import app.logbook.SensorBuckledFaultDialog;
import melsatro.co.uk.infinivocgm._refactor.SingleActivity;
import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.bg_service.cgm.TransmitterLink;
import melsatro.co.uk.infinivocgm.models.auth.LoginRequestResponse;
import melsatro.co.uk.infinivocgm.models.auth.RegisterUserRequestModel;
import melsatro.co.uk.infinivocgm.models.auth.ResetPassword;
import melsatro.co.uk.infinivocgm.room_db.DbTestSupport;
import melsatro.co.uk.infinivocgm.startup_fragments.ForgotPasswordFragment;
import melsatro.co.uk.infinivocgm.startup_fragments.LoginFragment;
import melsatro.co.uk.infinivocgm.startup_fragments.SignupFragment;
import melsatro.co.uk.infinivocgm.startup_fragments.SplashScreenFragment;
import melsatro.co.uk.infinivocgm.viewpager_fragments.AddSensorFragment;
import melsatro.co.uk.infinivocgm.viewpager_fragments.FirstTimeUseFragments;

import syncserver.SyncServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start's jobs as a user meets them: MainActivity from the manifest's launcher, and
 * SingleActivity with its navigation.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {
    /**
     * The application Robolectric creates for the running test, used for preferences, the package
     * manager and shadows.
     */
    Application app;
    /**
     * Started fresh in setUp and stopped in tearDown; the forgot-password test reads its recorded
     * resetRequests.
     */
    SyncServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DbTestSupport.awaitStartupUpdates();
        // view models are made by a factory kept for the process, with the first test's application
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        // Nulling the static field makes the next AndroidViewModelFactory.getInstance build a new
        // factory with this test's application; without it, view models would keep the application
        // of whichever test ran first.
        factory.set(null, null);
        server = AppLauncher.startSyncServer();
    }

    @After
    public void tearDown() {
        // Undoes setUp so the next test starts with no server running and the database closed.
        AppLauncher.stopSyncServer(server);
        DbTestSupport.closeDb();
    }

    @Test
    public void firstStartShowsTheSplashThenSignUp() {
        // Same order as launch(): the CGM service binding is set up before the activity is built.
        AppLauncher.bindCgmService(app);
        // getLaunchIntentForPackage resolves the manifest's launcher activity, and setup() takes
        // it through create, start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        assertTrue(screen(controller.get()) instanceof SplashScreenFragment);

        // leaving during the splash holds the next screen until the app is back
        controller.pause().stop().saveInstanceState(new Bundle());
        // One second of looper time passes while the activity is stopped with its state saved.
        idle(1000);
        controller.start().resume();
        // A further second after resuming lets the held navigation run, so sign-up is current by
        // the assertion.
        idle(1000);
        assertTrue(screen(controller.get()) instanceof SignupFragment);

        // a rotation keeps sign-up and what was typed in it
        ((SignupFragment) screen(controller.get())).binding.formFirstName.setText("Ann");
        // recreate() destroys and rebuilds the activity from saved state as a configuration change
        // does, so screen() must be called again to reach the new fragment instance.
        controller.recreate();
        idle(1000);
        assertEquals("Ann", ((SignupFragment) screen(controller.get())).binding.formFirstName.getText().toString());
    }

    @Test
    public void signUpRefusesAnEmptyNameThenSavesTheAccountAndOpensFirstUse() throws Exception {
        // Nothing is saved in preferences, so the launch leads to sign-up, as in the first test.
        MainActivity activity = launch();
        idle(1000);
        SignupFragmentBinding form = ((SignupFragment) screen(activity)).binding;
        // the portal agreement is asked for on the way in
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle(0) runs tasks already posted without moving the clock.
        idle(0);
        form.formLastName.setText("Smith");
        form.formEmail.setText("ann@example.com");
        form.formMobileNumber.setText("07700900123");
        form.formPassword.setText("Abcdefgh1@");
        form.formConfirmPassword.setText("Abcdefgh1@");
        form.userTreatyCheckbox.setChecked(true);

        // Every field but the first name is filled and valid, so only that field can fail.
        form.registerButton.performClick();
        // Validation stops on the client: the error is set on the field and no login response is
        // saved.
        assertEquals(activity.getString(R.string.invalid_field), form.formFirstName.getError().toString());
        assertNull(PreferenceUtils.getLoginResponse(activity));

        form.formFirstName.setText("Ann");
        form.registerButton.performClick();
        // The register request runs off the main thread, so the test polls until first use is the
        // current screen.
        await(() -> screen(activity) instanceof FirstTimeUseFragments);
        LoginRequestResponse account = PreferenceUtils.getLoginResponse(activity);
        assertEquals("Ann", account.firstName);
        assertEquals("Smith", account.lastName);
        assertEquals("ann@example.com", account.email);
        assertEquals("07700900123", account.mobileNumber);
        // the account is the server's, logged in with its token, and a password reset finds it
        RetrofitNetworkGateway gateway = new RetrofitNetworkGateway(app);
        // The stored token is accepted by the server; the empty default would stand in for a
        // missing token.
        assertEquals(200, gateway.sendHeartbeat(PreferenceUtils.getString(app, "http_token_key", "")).blockingFirst().code());
        // The stored patient id is the id of the saved account.
        assertEquals(account.id, PreferenceUtils.getString(app, "patient_uuid_key", null));
        assertEquals(200, gateway.resetPassword(new ResetPassword.ResetPasswordEmail("ann@example.com")).blockingFirst().code());
    }

    @Test
    public void aWrongPasswordShowsTheLoginErrorLineAndTheRightOneOpensFirstUse() throws Exception {
        // The account is registered directly through the gateway before any screen opens.
        signUp("ann@example.com", "Abcdefgh1@");
        SingleActivity activity = openLogin();
        LoginFragment login = (LoginFragment) screen(activity);
        assertEquals(View.GONE, login.binding.loginError.getVisibility());
        login.binding.loginEmail.setText("ann@example.com");
        // Differs from the registered password only in its last character.
        login.binding.loginPassword.setText("Abcdefgh1!");

        login.binding.loginButton.performClick();
        // The login request is asynchronous, so the error line is polled for rather than checked
        // at once.
        await(() -> login.binding.loginError.getVisibility() == View.VISIBLE);
        assertEquals("Login failed", login.binding.loginError.getText().toString());
        // A failed login leaves no saved login response.
        assertNull(PreferenceUtils.getLoginResponse(app));

        login.binding.loginPassword.setText("Abcdefgh1@");
        login.binding.loginButton.performClick();
        await(() -> screen(activity) instanceof FirstTimeUseFragments);
        assertEquals("ann@example.com", PreferenceUtils.getLoginResponse(app).email);
        assertEquals(200, new RetrofitNetworkGateway(app).sendHeartbeat(PreferenceUtils.getString(app, "http_token_key", "")).blockingFirst().code());
    }

    @Test
    public void skippingLoginClearsTheTokenAndShowsTheStartScreen() throws Exception {
        // A token is preset so that clearing it can be seen.
        PreferenceUtils.putString(app, "http_token_key", "old-token");
        SingleActivity activity = openLogin();
        LoginFragment login = (LoginFragment) screen(activity);

        login.binding.skipLogin.performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // The default null would come back if the key were removed, so an empty string shows the
        // token was overwritten with "".
        assertEquals("", PreferenceUtils.getString(app, "http_token_key", null));
        assertTrue(screen(activity) instanceof AddSensorFragment);
    }

    @Test
    public void forgotPasswordSendsTheResetRequestSaysSoAndLoginWorksAgain() throws Exception {
        // Login opens before the account exists; the account is only needed once the reset request
        // is sent.
        SingleActivity activity = openLogin();
        signUp("ann@example.com", "Abcdefgh1@");
        ((LoginFragment) screen(activity)).binding.forgotPassword.performClick();
        idle(0);
        ForgotPasswordFragment forgot = (ForgotPasswordFragment) screen(activity);

        // The address has no domain and is refused on the client, and the single request recorded
        // below shows it never reached the server.
        forgot.emailField.setText("ann@");
        forgot.sendCodeButton.performClick();
        assertEquals(activity.getString(R.string.invalid_email_address), forgot.emailField.getError().toString());

        forgot.emailField.setText("ann@example.com");
        forgot.sendCodeButton.performClick();
        // message() returns null while no dialog or message view exists, so the equals call stays
        // false instead of throwing.
        await(() -> activity.getString(R.string.reset_password_success).equals(message(ShadowDialog.getLatestDialog())));
        // Exactly one reset request, carrying the valid address.
        assertEquals(List.of("ann@example.com"), server.resetRequests);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);

        // back on login, its actions work again
        LoginFragment login = (LoginFragment) screen(activity);
        // The login fragment is looked up again instead of reusing a reference kept from before
        // forgot-password opened.
        login.binding.loginEmail.setText("ann@example.com");
        login.binding.loginPassword.setText("Abcdefgh1@");
        login.binding.loginButton.performClick();
        await(() -> screen(activity) instanceof FirstTimeUseFragments);
    }

    @Test
    public void savedLoginShowsAddSensorWithoutATransmitterAndTheHomeScreenWithOne() {
        LoginRequestResponse account = new LoginRequestResponse();
        account.firstName = "Ann";
        // Only a first name is set; a saved login response with no transmitter id is enough to
        // skip sign-up.
        PreferenceUtils.saveLoginResponse(app, account);
        MainActivity activity = launch();
        idle(1000);
        // No transmitter id is stored, so the next screen is Add Sensor.
        assertTrue(screen(activity) instanceof AddSensorFragment);

        PreferenceUtils.putString(app, "transmitter_id_key", "GN-ABC1234");
        // Clears the started-activity queue so getNextStartedActivity returns what this second
        // launch started.
        shadowOf(app).clearNextStartedActivities();
        activity = launch();
        idle(1000);
        // With a transmitter id stored, MainActivity finishes itself and starts HomeScreenActivity
        // instead of showing a fragment.
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeScreenActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void singleActivityOpensItsNavigationAtHomeAndShowsTheReadingFromTheService() throws Exception {
        CgmTransmitter transmitter = new CgmTransmitter("CGM-TX4821", "C4:7F:51:0A:48:21");
        // Three held readings, the last of which, 6.3, is what the toolbar should come to show.
        transmitter.holdSession(5.5, 5.9, 6.3);
        SingleActivity activity = openWithSensor(app, transmitter);
        NavController navigation = Navigation.findNavController(activity, R.id.navHostFragment);
        // The navigation graph starts at the splash destination before moving on to home.
        assertEquals(R.id.navbar_splash, navigation.getCurrentDestination().getId());

        await(() -> navigation.getCurrentDestination().getId() == R.id.navbar_home);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_navigation).getVisibility());
        // The toolbar text is polled until it matches the latest held reading, 6.3.
        await(() -> "6.3".equals(text(activity, R.id.toolbar_latest_reading)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar_latest_reading).getVisibility());
    }

    @Test
    public void theSensorFaultDialogRemembersDontShowAgain() throws Exception {
        CgmTransmitter transmitter = new CgmTransmitter("CGM-TX4821", "C4:7F:51:0A:48:21");
        // a sensor current under 2 nA in warm-up is abnormal: 0.2 mmol/L gives 1.4 nA
        transmitter.holdSession(5.5, 5.9, 0.2);
        SingleActivity activity = openWithSensor(app, transmitter);
        // Both checks are needed: the latest dialog must be the fault dialog and it must be
        // showing.
        await(() -> ShadowDialog.getLatestDialog() instanceof SensorBuckledFaultDialog && ShadowDialog.getLatestDialog().isShowing());
        SensorBuckledFaultDialog dialog = (SensorBuckledFaultDialog) ShadowDialog.getLatestDialog();
        // Held ids count from 0, so the third held value, 0.2, is id 2.
        assertEquals(2, dialog.reading.idWithinSession);

        dialog.binding.notifyNeverButton.performClick();
        assertFalse(dialog.isShowing());
        // not again for the next five readings
        await(() -> PreferenceUtils.getNextIdWithSession(app) == 7);

        CGMService service = activity.mainViewModel.serviceReadySubject.getValue();
        // Kept so a new emission can be recognised by identity, even if its contents match.
        Object shown = service.buckledFaultSubject.getValue();
        transmitter.measure(0.2);
        // The subject holds a different object once the service has handled the new abnormal
        // reading.
        await(() -> service.buckledFaultSubject.getValue() != shown);
        // the next abnormal reading leaves the dialog closed
        assertEquals(CGMService.SensorBuckledFaultNotifyStatus.HIDE_NOTIFY, service.buckledFaultSubject.getValue().first);
    }

    /** Starts the manifest's launcher, as AppLauncher does. */
    MainActivity launch() {
        AppLauncher.bindCgmService(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Returns as soon as setup() finishes; callers idle or await for screens that appear
        // later.
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** The account exists on the sync service, as sign-up (on another phone) leaves it. */
    void signUp(String email, String password) {
        RegisterUserRequestModel registration = new RegisterUserRequestModel();
        registration.setEmail(email);
        registration.setPassword(password);
        // blockingFirst waits for the register response on this thread, and the response is
        // discarded.
        new RetrofitNetworkGateway(app).registerUser(registration).blockingFirst();
    }

    /** Opens SingleActivity with no saved login: its sign-in check fails and it goes on to login. */
    SingleActivity openLogin() throws InterruptedException {
        // Permissions are granted before the activity is built, as in openWithSensor.
        grantPermissions(app);
        AppLauncher.bindCgmService(app);
        SingleActivity activity = Robolectric.buildActivity(SingleActivity.class).setup().get();
        // Polls until the navigation host's current fragment is login.
        await(() -> screen(activity) instanceof LoginFragment);
        return activity;
    }

    /** Opens SingleActivity signed in, with the transmitter stand-in as the stored sensor. */
    public static SingleActivity openWithSensor(Application app, CgmTransmitter transmitter) {
        // The transmitter is installed before sign-in and before the service binding is set up.
        TransmitterLink.install(transmitter);
        AppLauncher.signIn(app, "ann@example.com", "Abcdefgh1@");
        LoginRequestResponse account = new LoginRequestResponse();
        account.mobileNumber = "7700900123";
        PreferenceUtils.saveLoginResponse(app, account);
        // The stored id is the device name with its "CGM-" prefix removed, matching "CGM-TX4821"
        // as callers build it.
        PreferenceUtils.putString(app, "transmitter_id_key", "TX4821");
        // The pin is taken from the transmitter so the stored value and the device agree.
        PreferenceUtils.putString(app, "cgm_pin", transmitter.pin());
        grantPermissions(app);
        AppLauncher.bindCgmService(app);
        // Returns right after setup(); callers await navigation and readings.
        return Robolectric.buildActivity(SingleActivity.class).setup().get();
    }

    static void grantPermissions(Application app) {
        // Grants notification, Bluetooth and location permissions, background location included,
        // on the application's shadow.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    static String message(Dialog dialog) {
        // A null dialog or a dialog without the standard message view both give null.
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    public static Fragment screen(FragmentActivity activity) {
        if (activity instanceof SingleActivity) {
            // In SingleActivity the current screen is the NavHostFragment's primary navigation
            // fragment, not a fragment in a plain container.
            return activity.getSupportFragmentManager().findFragmentById(R.id.navHostFragment).getChildFragmentManager().getPrimaryNavigationFragment();
        }
        // MainActivity swaps its screens in fragment_container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static String text(FragmentActivity activity, int id) {
        TextView view = activity.findViewById(id);
        // Null when no view has that id, so polls on it stay false instead of throwing.
        return view == null ? null : view.getText().toString();
    }

    static void idle(long millis) {
        // idleFor advances the main looper's clock and runs every task that becomes due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper as the clock goes on until the condition holds; requests run on other threads. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 10 ms real sleep plus 10 ms of looper time, which is about ten
        // seconds of each.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            // The real sleep gives request threads time to finish and post back to the main
            // looper.
            Thread.sleep(10);
            idle(10);
        }
        // Rechecks once more so a condition that never held fails the test here.
        assertTrue(condition.getAsBoolean());
    }
}
