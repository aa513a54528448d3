/*
 * Drives the alarm screen under Robolectric against the app's database. Each test stores
 * PatientAlarmEvent rows for transmitter TX1 and the session start kept in preferences, opens
 * AlarmActivity, and then checks the views, the snooze preferences and the stored rows. The hold
 * circle's timed work moves only when the test advances its TestScheduler, so a hold is a
 * touch-down followed by advanceTimeBy. Rows are read back through getNonDismissedEvents, so a row
 * missing from that list counts as dismissed. One test checks CircleView's ring angles on its own,
 * without the activity.
 */
package melsatro.co.uk.infinivocgm;

import android.app.Application;
import android.app.KeyguardManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import androidx.arch.core.executor.ArchTaskExecutor;

import com.infinovo.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.alarm.dao.PatientAlarmEventDaoImpl;
import app.cgm.ble.task.PreferenceUtils;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import melsatro.co.uk.infinivocgm.models.auth.PatientAlarmEvent;
import melsatro.co.uk.infinivocgm.room_db.DbTestSupport;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The alarm screen: it shows the newest active alarm of the session with its snooze choices, and
 * holding the circle until it is full snoozes that alarm for the chosen minutes.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest {
    /**
     * Session start in seconds, as the preferences keep it; alarm rows and the lookup in stored
     * use it in milliseconds through TimeUnit.SECONDS.toMillis, so both sides name the same
     * session.
     */
    static final long SESSION_SECONDS = 1700000000L;

    Application app;
    /**
     * Scheduler the tests advance by hand once setUp passes it to DbTestSupport.runInline;
     * advanceTimeBy is what fills the hold circle, so no real waiting happens.
     */
    TestScheduler clock = new TestScheduler();
    PatientAlarmEventDaoImpl dao;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DbTestSupport.awaitStartupUpdates();
        DbTestSupport.closeDb();
        DbTestSupport.runInline(clock);
        // Alarms are stored under the same id and session, TX1 and SESSION_SECONDS; commit writes
        // at once, so the values are in place before any activity reads them.
        PreferenceUtils.getPreferences(app).edit().putString("transmitter_id_key", "TX1")
                .putLong("session_start_time", SESSION_SECONDS).commit();
        dao = (PatientAlarmEventDaoImpl) InfinovoDb.getInstance(app).getPatientAlarmEventDao();
        // the alarm shows over the lock screen
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
    }

    @After
    public void tearDown() {
        // Restores RxJava's default scheduler hooks and the architecture components' default
        // executor, so one test's scheduler does not leak into the next.
        RxJavaPlugins.reset();
        ArchTaskExecutor.getInstance().setDelegate(null);
        DbTestSupport.closeDb();
    }

    /**
     * Stores one active alarm for TX1 in this session and keeps the row id the insert returns,
     * which stored looks up later; a larger timestamp makes an alarm the newer one.
     */
    PatientAlarmEvent alarm(int type, double value, long timestamp) {
        PatientAlarmEvent event = new PatientAlarmEvent();
        event.alarmType = type;
        event.bgReading = value;
        event.timestamp = timestamp;
        event.transmitterId = "TX1";
        event.startTime = TimeUnit.SECONDS.toMillis(SESSION_SECONDS);
        event.dbId = (int) dao.insertEvent(event);
        return event;
    }

    ActivityController<AlarmActivity> open() {
        // setup runs create, start and resume; idling the main looper then runs the work those
        // steps posted, so the texts and buttons are filled in before the test reads them.
        ActivityController<AlarmActivity> controller = Robolectric.buildActivity(AlarmActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static void touch(CircleView view, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, and the point 10,10 lies inside the view;
        // an ACTION_UP sent through this helper ends a hold.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    PatientAlarmEvent stored(int dbId) {
        // Returns null once the row no longer comes back from getNonDismissedEvents, which is how
        // the tests see that an alarm was dismissed.
        List<PatientAlarmEvent> events = dao.getNonDismissedEvents("TX1", TimeUnit.SECONDS.toMillis(SESSION_SECONDS));
        for (PatientAlarmEvent event : events) {
            if (event.dbId == dbId) {
                return event;
            }
        }
        return null;
    }

    @Test
    public void holdingTheCircleSnoozesTheNewestAlarmForTheChosenMinutes() {
        PatientAlarmEvent older = alarm(PatientAlarmEvent.ALERT_HIGH, 14.0, 1000L);
        // With timestamps 1000 and 2000 the low alert is the newer one, so the screen shows it and
        // not the high alert.
        PatientAlarmEvent newest = alarm(PatientAlarmEvent.ALERT_LOW, 3.1, 2000L);
        AlarmActivity activity = open().get();

        assertEquals(app.getString(R.string.low_event), ((TextView) activity.findViewById(R.id.alarm_message)).getText().toString());
        assertEquals("3.1 mmol/L", ((TextView) activity.findViewById(R.id.bg_value)).getText().toString());
        Button second = activity.findViewById(R.id.snooze_2);
        assertEquals("20\nminutes", second.getText().toString());
        // Before any button is pressed the activity holds 10 minutes, not the 20 of the second
        // button.
        assertEquals(10L, activity.snoozeMinutes);

        second.performClick();
        assertEquals("Snooze for 20 minutes", ((TextView) activity.findViewById(R.id.snooze_duration_label)).getText().toString());

        CircleView circle = activity.findViewById(R.id.hold_confirm);
        long before = System.currentTimeMillis();
        touch(circle, MotionEvent.ACTION_DOWN);
        // 3030 ms of scheduler time, which the tests treat as a full hold; the next test advances
        // only 1800 ms and the circle stops part way.
        clock.advanceTimeBy(30L * 101, TimeUnit.MILLISECONDS);

        assertTrue(activity.isFinishing());
        assertEquals(20, PreferenceUtils.getInt(app, "last_alrm_miuts", 0));
        assertEquals(PatientAlarmEvent.ALERT_LOW, PreferenceUtils.getInt(app, "alarm_type", -1));
        long snoozeEnd = PreferenceUtils.getLong(app, "alarm_snooze_mills_second", 0L);
        // The saved end is at least the touch time plus 20 minutes, that is 1,200,000 ms later.
        assertTrue(snoozeEnd >= before + TimeUnit.MINUTES.toMillis(20));
        PatientAlarmEvent snoozed = stored(newest.dbId);
        assertTrue(snoozed.isSnoozed);
        assertEquals(20L, snoozed.snoozeDuration);
        assertTrue(snoozed.snoozeTime >= before + TimeUnit.MINUTES.toMillis(20));
        // the other active alarm of the session is dismissed with it
        assertEquals(null, stored(older.dbId));
    }

    @Test
    public void releasingTheCircleEarlySnoozesNothingAndHoldingItSnoozesTheUrgentLowForThreeMinutes() {
        PatientAlarmEvent event = alarm(PatientAlarmEvent.ALARM_LOW, 2.5, 1000L);
        AlarmActivity activity = open().get();
        // urgent low offers the short choices
        assertEquals("3\nminutes", ((Button) activity.findViewById(R.id.snooze_1)).getText().toString());

        CircleView circle = activity.findViewById(R.id.hold_confirm);
        touch(circle, MotionEvent.ACTION_DOWN);
        clock.advanceTimeBy(30L * 60, TimeUnit.MILLISECONDS);
        // After 1800 ms the filling has reached the third ring, so arcAngles[2] is already above
        // zero.
        assertTrue(circle.arcAngles[2] > 0);
        touch(circle, MotionEvent.ACTION_UP);
        // After the release, another 3000 ms pass without the screen closing, and all four rings
        // are back at zero.
        clock.advanceTimeBy(30L * 100, TimeUnit.MILLISECONDS);

        assertFalse(activity.isFinishing());
        assertEquals(0, circle.arcAngles[0] + circle.arcAngles[1] + circle.arcAngles[2] + circle.arcAngles[3]);
        assertFalse(stored(event.dbId).isSnoozed);
        // getLong returns its default 0 also when the key was never written, so this shows that no
        // snooze end was saved.
        assertEquals(0L, PreferenceUtils.getLong(app, "alarm_snooze_mills_second", 0L));

        // held to the end, it snoozes for the 3 minutes chosen first
        long before = System.currentTimeMillis();
        // The second hold starts from empty rings, so it needs the full 3030 ms again.
        touch(circle, MotionEvent.ACTION_DOWN);
        clock.advanceTimeBy(30L * 101, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
        assertEquals(3, PreferenceUtils.getInt(app, "last_alrm_miuts", 0));
        assertTrue(PreferenceUtils.getLong(app, "alarm_snooze_mills_second", 0L) >= before + TimeUnit.MINUTES.toMillis(3));
        assertEquals(3L, stored(event.dbId).snoozeDuration);
    }

    @Test
    public void theSnoozeButtonClosesTheAlarmWithoutASnoozeEndTime() {
        // A sensor error carries no glucose value; bg_value shows the fault text in its place.
        PatientAlarmEvent event = alarm(PatientAlarmEvent.ALARM_SENSOR_ERROR, 0, 1000L);
        AlarmActivity activity = open().get();
        assertEquals(app.getString(R.string.sensor_fault_alert), ((TextView) activity.findViewById(R.id.bg_value)).getText().toString());

        activity.findViewById(R.id.alarm_snooze_button).performClick();

        assertTrue(activity.isFinishing());
        assertTrue(stored(event.dbId).isSnoozed);
        // The row is marked snoozed, yet the snooze end preference stays at 0.
        assertEquals(0L, PreferenceUtils.getLong(app, "alarm_snooze_mills_second", 0L));
    }

    @Test
    public void withNoActiveAlarmTheScreenCloses() {
        // No alarm rows are stored, so the activity finishes right after opening.
        AlarmActivity activity = open().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachQuarterOfTheHoldFillsItsOwnRing() {
        // Built on its own with no attributes; here only setPercentage sets arcAngles, and
        // setPercentage(0) brings the fourth ring back to 0.
        CircleView circle = new CircleView(app, null);
        circle.setPercentage(10);
        circle.setPercentage(30);
        circle.setPercentage(100);
        assertEquals(72, circle.arcAngles[0]);
        assertEquals(30, circle.arcAngles[1]);
        assertEquals(0, circle.arcAngles[2]);
        assertEquals(180, circle.arcAngles[3]);
        circle.setPercentage(0);
        assertEquals(0, circle.arcAngles[3]);
    }
}
