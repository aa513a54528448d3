/*
 * Checks the application's onCreate against rows written before the transmitter and session start
 * were known. It expects onCreate to install the crash handler, register the instance, clear a
 * played-alarm flag, and tie the stored readings, carbs event and session row to the transmitter
 * and session start saved in preferences. setUp and tearDown close the database so each test opens
 * a fresh instance.
 */
package melsatro.co.uk.infinivocgm.util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.alarm.dao.CarbsEventDaoImpl;
import app.cgm.ble.task.PreferenceUtils;
import app.cgm.core.common.util.CrashHandler;
import app.model.SessionRecord;
import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.models.auth.PatientCarbsEvent;
import melsatro.co.uk.infinivocgm.room_db.DbTestSupport;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    MyApplication app;

    @Before
    public void setUp() throws Exception {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        DbTestSupport.awaitStartupUpdates();
        DbTestSupport.closeDb();
    }

    @After
    public void tearDown() {
        DbTestSupport.closeDb();
    }

    @Test
    public void startInstallsCrashHandlerAndBindsStoredSession() throws Exception {
        InfinovoDb db = InfinovoDb.getInstance(app);
        // rows written before the transmitter and the session start were known
        BgReading reading = new BgReading(1700000600000L, 7.1);
        reading.transmitterId = "TX1";
        reading.idWithinSession = 3;
        db.getBgReadingDao().insertReading(reading);
        PatientCarbsEvent carbs = new PatientCarbsEvent();
        carbs.timestamp = 1700000700000L;
        CarbsEventDaoImpl carbsDao = (CarbsEventDaoImpl) db.getCarbsEventDao();
        // The insert runs inside its own begin, success and end transaction, so the row is
        // committed even if the insert throws partway through.
        carbsDao.database.beginTransaction();
        try {
            carbsDao.insertionAdapter.insert(carbs);
            carbsDao.database.setTransactionSuccessful();
        } finally {
            carbsDao.database.endTransaction();
        }
        // An empty session row: no transmitter and no start yet.
        db.getSensorSessionDao().insert(new SessionRecord());
        PreferenceUtils.putString(app, "transmitter_id_key", "TX1");
        PreferenceUtils.putLong(app, "session_start_time", 1700000000L);
        PreferenceUtils.putBoolean(app, "alarm_medio_played", true);

        app.onCreate();
        // onCreate's database updates run in the background and must finish before the checks
        // below.
        DbTestSupport.awaitStartupUpdates();

        assertSame(app, MyApplication.instance);
        assertSame(CrashHandler.instance, Thread.getDefaultUncaughtExceptionHandler());
        // The default of true means a false result can only come from a stored false.
        assertFalse(PreferenceUtils.getBoolean(app, "alarm_medio_played", true));
        // readings and events take the start in milliseconds, the session row in seconds
        assertEquals(1, db.getBgReadingDao().getSessionReadings(3, "TX1", 1700000000000L).size());
        assertEquals(1, carbsDao.getEventsAfter(0, "TX1", 1700000000000L).blockingFirst().size());
        assertNotNull(db.getSensorSessionDao().getSession("TX1", 1700000000L));
    }
}
