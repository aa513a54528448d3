package melsatro.co.uk.infinivocgm;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;
import androidx.fragment.app.Fragment;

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

import java.util.concurrent.TimeUnit;

import app.alarm.dao.BgReadingDaoImpl;
import app.alarm.dao.SensorSessionDaoImpl;
import app.cgm.ble.task.PreferenceUtils;
import app.logbook.HomeFragment;
import app.model.SessionRecord;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;
import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.main_fragments.MainHomeFragment;
import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.models.auth.PatientSettings;
import melsatro.co.uk.infinivocgm.room_db.DbTestSupport;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen, as MainActivity opens it once a transmitter is stored: the latest reading of
 * the session, the chart of the last four hours and the time left in the session.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    Application app;
    TestScheduler clock = new TestScheduler();
    ServiceController<CGMService> service;
    long sessionStart;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DbTestSupport.awaitStartupUpdates();
        DbTestSupport.closeDb();
        ArchTaskExecutor.getInstance().setDelegate(new TaskExecutor() {
            @Override
            public void executeOnDiskIO(Runnable runnable) {
                runnable.run();
            }

            @Override
            public void postToMainThread(Runnable runnable) {
                runnable.run();
            }

            @Override
            public boolean isMainThread() {
                return true;
            }
        });
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        // a session started a day ago
        sessionStart = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) - TimeUnit.DAYS.toSeconds(1);
        PreferenceUtils.getPreferences(app).edit().putString("transmitter_id_key", "TX1")
                .putLong("session_start_time", sessionStart).commit();
        // the alarm switches as the app stores them once set (SingleActivity fills them in)
        PatientSettings settings = PreferenceUtils.getPatientSettings(app);
        settings.highalarmAllSwitchStatus = settings.highalarmsSoundEnabled = settings.highalarmsVibrateEnabled = 1;
        settings.lowalarmAllSwitchStatus = settings.lowalarmsSoundEnabled = settings.lowalarmsVibrateEnabled = 1;
        PreferenceUtils.savePatientSettings(app, settings);
        SessionRecord session = new SessionRecord();
        session.transmitterId = "TX1";
        session.startTime = sessionStart;
        ((SensorSessionDaoImpl) InfinovoDb.getInstance(app).getCarbsDao()).insert(session);
        service = Robolectric.buildService(CGMService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CGMService.class),
                service.get().onBind(new Intent(app, CGMService.class)));
    }

    @After
    public void tearDown() {
        service.destroy();
        RxJavaPlugins.reset();
        ArchTaskExecutor.getInstance().setDelegate(null);
        DbTestSupport.closeDb();
    }

    void reading(long minutesAgo, double value) {
        BgReading reading = new BgReading(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(minutesAgo), value);
        reading.transmitterId = "TX1";
        reading.startTime = TimeUnit.SECONDS.toMillis(sessionStart);
        ((BgReadingDaoImpl) InfinovoDb.getInstance(app).getBuckledExceptionDao()).insertReading(reading);
    }

    void settle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            clock.triggerActions();
        }
    }

    @Test
    public void showsTheLatestReadingAndTheSessionTimeLeft() {
        reading(20, 5.4);
        reading(15, 5.9);
        reading(10, 6.3);
        ActivityController<HomeScreenActivity> controller = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        settle();
        HomeScreenActivity activity = controller.get();

        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        MainHomeFragment main = (MainHomeFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        assertNotNull(main);
        HomeFragment home = (HomeFragment) main.getChildFragmentManager().findFragmentById(R.id.main_home_fragment);
        assertNotNull(home);

        View root = home.requireView();
        assertEquals("6.3", ((TextView) root.findViewById(R.id.toolbar_latest_reading)).getText().toString());
        assertEquals("mmol/L", ((TextView) root.findViewById(R.id.toolbar_units_of_measure)).getText().toString());
        assertEquals("14 days remaining", ((TextView) root.findViewById(R.id.days_remaining_text)).getText().toString());
        assertEquals(3, home.binding.homeScreenChart.getLineData().getDataSets().get(0).getEntryCount());
    }
}
