package melsatro.co.uk.infinivocgm;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import app.alarm.dao.BgReadingDaoImpl;
import app.alarm.dao.PatientAlarmEventDaoImpl;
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
import melsatro.co.uk.infinivocgm.models.auth.PatientAlarmEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientSettings;
import melsatro.co.uk.infinivocgm.room_db.DbTestSupport;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen, as MainActivity opens it once a transmitter is stored: the latest reading of
 * the session, the chart of the last four hours, the time left in the session, the alarm snooze
 * banner and the status panel.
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

    HomeFragment openHome() {
        ActivityController<HomeScreenActivity> controller = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        settle();
        Fragment host = controller.get().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        MainHomeFragment main = (MainHomeFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        return (HomeFragment) main.getChildFragmentManager().findFragmentById(R.id.main_home_fragment);
    }

    static String text(HomeFragment home, int id) {
        return ((TextView) home.requireView().findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheLatestReadingAndTheSessionTimeLeft() {
        reading(20, 5.4);
        reading(15, 5.9);
        reading(10, 6.3);
        HomeFragment home = openHome();

        assertEquals("6.3", text(home, R.id.toolbar_latest_reading));
        assertEquals("mmol/L", text(home, R.id.toolbar_units_of_measure));
        assertEquals("10 minutes ago", text(home, R.id.toolbar_latest_reading_time));
        assertEquals("14 days remaining", text(home, R.id.days_remaining_text));
        assertEquals(3, home.binding.homeScreenChart.getLineData().getDataSets().get(0).getEntryCount());
    }

    @Test
    public void cancellingTheSnoozeClearsItAndItsAlarms() {
        reading(5, 3.5);
        PatientAlarmEvent low = new PatientAlarmEvent();
        low.alarmType = PatientAlarmEvent.ALERT_LOW;
        low.transmitterId = "TX1";
        low.startTime = TimeUnit.SECONDS.toMillis(sessionStart);
        low.isSnoozed = true;
        low.snoozeTime = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(10);
        PatientAlarmEventDaoImpl alarms = (PatientAlarmEventDaoImpl) InfinovoDb.getInstance(app).getSportsDao();
        alarms.insertEvent(low);
        PreferenceUtils.putLong(app, "alarm_snooze_mills_second", low.snoozeTime);
        PreferenceUtils.putInt(app, "last_alrm_miuts", 10);
        PreferenceUtils.putInt(app, "alarm_type", PatientAlarmEvent.ALERT_LOW);
        HomeFragment home = openHome();
        assertEquals("Alarms snoozed for 10 minutes", text(home, R.id.zant_content));

        home.binding.zantContent.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals(View.GONE, home.binding.zantContent.getVisibility());
        assertEquals(0L, PreferenceUtils.getLong(app, "alarm_snooze_mills_second", -1L));
        assertEquals(0L, alarms.getNonDismissedEvents("TX1", low.startTime).get(0).snoozeTime);
    }

    @Test
    public void theStatusPanelShowsTheFirstActiveStatus() {
        reading(5, 6.0);
        HomeFragment home = openHome();
        // battery low (6) and Bluetooth off (1): Bluetooth off comes first
        home.alertFlags[6] = 1;
        home.alertFlags[1] = 1;
        home.showStatusForFlags(0);

        assertEquals(app.getString(R.string.ble_off_link_lost), text(home, R.id.link_lost_title));
        assertEquals("B01", text(home, R.id.tv_home_code));
        assertEquals(View.INVISIBLE, home.binding.toolbarLatestReading.getVisibility());

        home.alertFlags[1] = 0;
        home.showStatusForFlags(0);
        assertEquals(app.getString(R.string.battery_low_pair_sensor), text(home, R.id.link_lost_title));
        assertEquals("C01", text(home, R.id.tv_home_code));
    }
}
