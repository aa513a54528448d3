package melsatro.co.uk.infinivocgm;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.cgm.ble.task.PreferenceUtils;
import app.cloud.sync.RetrofitNetworkGateway;
import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.models.auth.LoginRequestModel;
import melsatro.co.uk.infinivocgm.models.auth.LoginRequestResponse;
import melsatro.co.uk.infinivocgm.models.auth.RegisterUserRequestModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import retrofit2.Response;
import syncserver.SyncServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (README: `mvn test -Dtest=AppLauncher`): the application
 * process starts with the cloud service's stand-in on this machine, then the manifest's launcher activity, the splash runs its course, and the
 * texts of the screen that shows are printed and the screen is written to
 * target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        SyncServer syncServer = startSyncServer();
        System.out.println("sync server: " + syncServer.url());
        System.out.println("application started: " + application.getClass().getName());
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        bindCgmService(application);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        for (int second = 0; second < 10; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        View root = activity.getWindow().getDecorView().getRootView();
        System.out.println("screen: " + activity.getClass().getSimpleName());
        printTexts(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("screens.dir", "target/screens"), "start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
        stopSyncServer(syncServer);
    }

    /** Starts the cloud service's stand-in on a free port and points the app's gateway at it. */
    public static SyncServer startSyncServer() throws IOException {
        SyncServer syncServer = new SyncServer(0);
        System.setProperty("cgm.sync.url", syncServer.url());
        return syncServer;
    }

    public static void stopSyncServer(SyncServer syncServer) {
        System.clearProperty("cgm.sync.url");
        syncServer.stop();
    }

    /** Makes an account on the server and logs in with it, keeping the login as the login screen does. */
    public static void signIn(Application application, String email, String password) {
        RetrofitNetworkGateway gateway = new RetrofitNetworkGateway(application);
        RegisterUserRequestModel registration = new RegisterUserRequestModel();
        registration.setEmail(email);
        registration.setPassword(password);
        gateway.registerUser(registration).blockingFirst();
        Response<LoginRequestResponse> login = gateway.login(new LoginRequestModel(email, password)).blockingFirst();
        PreferenceUtils.saveLoginResponse(application, login.body());
        PreferenceUtils.putString(application, "patient_uuid_key", login.body().getId());
        PreferenceUtils.putString(application, "http_token_key", login.headers().get("X-Auth-Token"));
    }

    /**
     * The host's part of binding the CGM service, as Android does it: the service is created and
     * its binder is handed to whoever binds it.
     */
    public static void bindCgmService(Application application) {
        Intent intent = new Intent(application, CGMService.class);
        CGMService service = Robolectric.buildService(CGMService.class, intent).create().get();
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(application, CGMService.class), service.onBind(intent));
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
