/*
 * Exercises the Room DAOs on a freshly opened database in each test. Readings, carbs events and
 * alarm events are written for one transmitter and session, beside rows from another transmitter
 * or another session start. The reads must return only the rows of the session asked for. A
 * session is named by transmitterId plus startTime, so START + 1 counts as a different session.
 * Carbs events go in through the DAO's own insertion adapter inside a transaction, and the last
 * test marks events synced through the content provider.
 */
package melsatro.co.uk.infinivocgm.room_db;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.alarm.dao.CarbsEventDaoImpl;
import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.models.auth.PatientAlarmEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientCarbsEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {
    /**
     * Epoch milliseconds used as the session start; event times are offsets from it.
     */
    static final long START = 1700000000000L;

    Application app;
    InfinovoDb db;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Startup work is waited out first; the shared instance is then dropped so getInstance
        // opens the database afresh for this test.
        DbTestSupport.awaitStartupUpdates();
        DbTestSupport.closeDb();
        db = InfinovoDb.getInstance(app);
    }

    @After
    public void tearDown() {
        // Leaves no open instance for the next test's setUp.
        DbTestSupport.closeDb();
    }

    static BgReading reading(String transmitterId, long startTime, long time, int idWithinSession, double value) {
        // time is the reading's timestamp; transmitterId and startTime place it in a session.
        BgReading reading = new BgReading(time, value);
        reading.transmitterId = transmitterId;
        reading.startTime = startTime;
        reading.idWithinSession = idWithinSession;
        return reading;
    }

    static PatientCarbsEvent carbs(String id, String transmitterId, long startTime, long timestamp) {
        PatientCarbsEvent event = new PatientCarbsEvent();
        event.id = id;
        // Every carbs event carries 30, which a read checks below.
        event.carbs = 30;
        event.transmitterId = transmitterId;
        event.startTime = startTime;
        event.timestamp = timestamp;
        return event;
    }

    /** Inserts the way the save task does: the shared adapter inside a transaction. */
    void insert(PatientCarbsEvent event) {
        CarbsEventDaoImpl dao = (CarbsEventDaoImpl) db.getCarbsEventDao();
        // setTransactionSuccessful must come before endTransaction or the insert is rolled back;
        // endTransaction sits in finally so a failed insert still ends the transaction.
        dao.database.beginTransaction();
        try {
            dao.insertionAdapter.insert(event);
            dao.database.setTransactionSuccessful();
        } finally {
            dao.database.endTransaction();
        }
    }

    static PatientAlarmEvent alarm(String transmitterId, long startTime, long timestamp) {
        PatientAlarmEvent event = new PatientAlarmEvent();
        event.transmitterId = transmitterId;
        event.startTime = startTime;
        event.timestamp = timestamp;
        // A low alarm at 3.1, with isDismissed left at its default.
        event.bgReading = 3.1;
        event.alarmType = PatientAlarmEvent.ALARM_LOW;
        return event;
    }

    @Test
    public void storesAndReadsBackWithinTheSession() {
        db.getBgReadingDao().insertReading(reading("TX1", START, START + 180000, 1, 5.4));
        // Later and higher, but in the session started at START + 1, so the latest reading for
        // START is still the 5.4 one.
        db.getBgReadingDao().insertReading(reading("TX1", START + 1, START + 360000, 1, 9.9));
        insert(carbs("c1", "TX1", START, START + 1000));
        // Same session start, other transmitter, so it is left out of the TX1 read.
        insert(carbs("c2", "TX2", START, START + 2000));
        db.getPatientAlarmEventDao().insertEvent(alarm("TX1", START, START + 3000));
        // Other session start, so it is left out of the non-dismissed alarms.
        db.getPatientAlarmEventDao().insertEvent(alarm("TX1", START + 1, START + 4000));

        BgReading latest = db.getBgReadingDao().getLatestReading("TX1", START);
        assertEquals(5.4, latest.value, 1e-9);
        assertEquals(START + 180000, latest.time);
        // Passing 0 takes every event after time 0; blockingFirst waits for the first list the
        // observable emits.
        List<PatientCarbsEvent> carbs = ((CarbsEventDaoImpl) db.getCarbsEventDao()).getEventsAfter(0, "TX1", START).blockingFirst();
        assertEquals(1, carbs.size());
        assertEquals("c1", carbs.get(0).id);
        assertEquals(30, carbs.get(0).carbs, 1e-9);
        List<PatientAlarmEvent> alarms = db.getPatientAlarmEventDao().getNonDismissedEvents("TX1", START);
        assertEquals(1, alarms.size());
        assertEquals(START + 3000, alarms.get(0).timestamp);
    }

    @Test
    public void deletedCarbsAndDismissedAlarmsAreLeftOut() {
        PatientCarbsEvent kept = carbs("c1", "TX1", START, START + 1000);
        insert(kept);
        PatientCarbsEvent deleted = carbs("c2", "TX1", START, START + 2000);
        insert(deleted);
        // c2 is the only event after START + 1500, so this reloads it as stored before setting its
        // delete flag.
        deleted = ((CarbsEventDaoImpl) db.getCarbsEventDao()).getEventsAfter(1500 + START, "TX1", START).blockingFirst().get(0);
        // Flag 2 marks the event deleted; the updated row must drop out of the reads.
        deleted.addOrEditOrDelFlag = 2;
        ((CarbsEventDaoImpl) db.getCarbsEventDao()).updateEvent(deleted);
        PatientAlarmEvent dismissed = alarm("TX1", START, START + 3000);
        dismissed.isDismissed = true;
        db.getPatientAlarmEventDao().insertEvent(dismissed);

        List<PatientCarbsEvent> carbs = ((CarbsEventDaoImpl) db.getCarbsEventDao()).getEventsAfter(0, "TX1", START).blockingFirst();
        assertEquals(1, carbs.size());
        assertEquals("c1", carbs.get(0).id);
        // The dismissed alarm is left out of the non-dismissed list, yet it is still returned as
        // the latest event.
        assertTrue(db.getPatientAlarmEventDao().getNonDismissedEvents("TX1", START).isEmpty());
        assertNotNull(db.getPatientAlarmEventDao().getLatestEvent("TX1", START));
    }

    @Test
    public void providerMarksOnlyTheGivenIdsSynced() {
        insert(carbs("c1", "TX1", START, START + 1000));
        insert(carbs("c2", "TX1", START, START + 2000));
        Uri uri = Uri.parse("content://melsatro.co.uk.infinivocgm.room_db.UsersProvider/PatientCarbsEvent");

        // The selection arguments name the ids to mark, with no selection string.
        app.getContentResolver().update(uri, null, null, new String[]{"c2"});

        Cursor cursor = app.getContentResolver().query(uri, null, null, null, null);
        int synced = 0;
        while (cursor.moveToNext()) {
            // Each row must be synced exactly when its id is c2, and the count below confirms only
            // one is.
            boolean isSynced = cursor.getInt(cursor.getColumnIndexOrThrow("synced")) == 1;
            assertEquals("c2".equals(cursor.getString(cursor.getColumnIndexOrThrow("id"))), isSynced);
            synced += isSynced ? 1 : 0;
        }
        cursor.close();
        assertEquals(1, synced);
        // The DAO's first event is expected unsynced, which the loop above shows holds only for
        // c1.
        assertFalse(((CarbsEventDaoImpl) db.getCarbsEventDao()).getEventsAfter(0, "TX1", START).blockingFirst().get(0).synced);
    }
}
