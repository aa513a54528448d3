/*
 * Tests the two reading checks of CGMService, checkAbnormalData and checkIsCgmSessionFault. The
 * checks run on readings built in memory and on earlier readings stored through the reading DAO.
 * Set-up writes the transmitter id and session start to preferences before the service is created.
 * Every reading carries that same id and start, so stored and checked readings belong to one
 * session. Tear-down destroys the service before the database is closed.
 */
package melsatro.co.uk.infinivocgm.bg_service.cgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.alarm.dao.BgReadingDaoImpl;
import app.cgm.ble.task.PreferenceUtils;
import app.model.SessionRecord;
import app.util.ServiceHelpers;

import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.room_db.DbTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The abnormal-reading and session-fault rules the service applies to each reading, by its sensor
 * current: low under 2 nA, urgent low under 1 nA, high over 50 nA.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingRulesTest {
    private static final String TRANSMITTER_ID = "TX7310";
    private static final long START_SECONDS = 1_700_000_000L;

    private final Application application = RuntimeEnvironment.getApplication();
    private ServiceController<CGMService> controller;
    private CGMService service;

    @Before
    public void setUp() throws Exception {
        // Waits for the database's startup updates before anything is written.
        DbTestSupport.awaitStartupUpdates();
        PreferenceUtils.putString(application, "transmitter_id_key", TRANSMITTER_ID);
        PreferenceUtils.putLong(application, "session_start_time", START_SECONDS);
        // The service is only created, never started; the tests call its check methods directly.
        controller = Robolectric.buildService(CGMService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
        DbTestSupport.closeDb();
    }

    /**
     * The reading time follows from the id, each id 180 s later, so id 5 lies 900 s after the
     * session start. Times are in milliseconds while START_SECONDS is in seconds. The glucose
     * value is fixed at 6.0; only the current varies.
     */
    private static BgReading reading(int id, double current) {
        BgReading reading = new BgReading((START_SECONDS + id * 180L) * 1000L, 6.0);
        reading.idWithinSession = id;
        reading.readingCurrent = current;
        reading.transmitterId = TRANSMITTER_ID;
        reading.startTime = START_SECONDS * 1000L;
        return reading;
    }

    /**
     * Inserts through the DAO from ServiceHelpers for the application, one reading at a time, in
     * the order given.
     */
    private void store(BgReading... readings) {
        BgReadingDaoImpl dao = ServiceHelpers.getBgReadingDao(application);
        for (BgReading reading : readings) {
            dao.insertReading(reading);
        }
    }

    @Test
    public void warmUpReadingsAreAbnormalWhenLowOrAfterALowOne() {
        // Id 5 is within the warm-up. 0.5 nA is under 1 nA, so it gets type 1, urgent low. 1.5 nA
        // is only under 2 nA, so it gets type 2, low.
        BgReading urgentLow = reading(5, 0.5);
        assertTrue(service.checkAbnormalData(urgentLow));
        assertEquals(1, urgentLow.abnormalType);
        BgReading low = reading(5, 1.5);
        assertTrue(service.checkAbnormalData(low));
        assertEquals(2, low.abnormalType);

        // a normal current inherits the low state of a reading up to ten before it
        store(reading(1, 10), reading(2, 10), reading(3, 1.5), reading(4, 10));
        // Ids 1 to 4 are all present, so nothing is awaited: the check reports type 2 from id 3
        // and leaves waitUpload false.
        BgReading afterLow = reading(5, 10);
        assertTrue(service.checkAbnormalData(afterLow));
        assertEquals(2, afterLow.abnormalType);
        assertFalse(afterLow.waitUpload);
        // with an earlier reading missing it waits for it
        BgReading afterGap = reading(7, 10);
        store(reading(5, 10));
        assertFalse(service.checkAbnormalData(afterGap));
        assertTrue(afterGap.waitUpload);
        // Id 1 has no earlier readings to inherit from, so a normal current is not abnormal.
        assertFalse(service.checkAbnormalData(reading(1, 10)));
    }

    @Test
    public void afterWarmUpAHighCurrentNeedsASecondSignal() {
        // no earlier readings to compute its variation from: high alone is not abnormal yet
        BgReading alone = reading(64, 60);
        // Expected: no abnormal type yet, but waitUpload is set, holding the reading back.
        assertFalse(service.checkAbnormalData(alone));
        assertEquals(0, alone.abnormalType);
        assertTrue(alone.waitUpload);

        // against three steady readings the variation is high as well
        store(reading(61, 10), reading(62, 10), reading(63, 10));
        // 60 nA against 10, 10 and 10 is both over 50 nA and gives a cv of at least 0.2, which
        // makes type 3.
        BgReading confirmed = reading(64, 60);
        assertTrue(service.checkAbnormalData(confirmed));
        assertEquals(3, confirmed.abnormalType);
        assertTrue(confirmed.cv >= 0.2);
        // 11 nA is under the 50 nA limit, so it is not flagged whatever its variation.
        BgReading steady = reading(64, 11);
        assertFalse(service.checkAbnormalData(steady));
    }

    @Test
    public void anOutOfRangeFirstReadingAfterWarmUpMarksTheSessionFaulty() {
        SessionRecord session = new SessionRecord();
        session.transmitterId = TRANSMITTER_ID;
        session.startTime = START_SECONDS;
        // The session is read back after the insert, so the record passed to the check is the one
        // the DAO returns.
        ServiceHelpers.getSessionDao(application).insert(session);
        session = ServiceHelpers.getSessionDao(application).getSession(TRANSMITTER_ID, START_SECONDS);

        // Id 60 is not yet the first reading after the warm-up, so 60 nA does not fault the
        // session.
        assertFalse(service.checkIsCgmSessionFault(session, reading(60, 60)));
        // Without a session record the check returns false.
        assertFalse(service.checkIsCgmSessionFault(null, reading(61, 60)));
        // At id 61 the out-of-range current faults the session; rereading it shows buckled and
        // abnormalType 1 were written to the database.
        assertTrue(service.checkIsCgmSessionFault(session, reading(61, 60)));
        SessionRecord stored = ServiceHelpers.getSessionDao(application).getSession(TRANSMITTER_ID, START_SECONDS);
        assertTrue(stored.buckled);
        assertEquals(1, stored.abnormalType);
        // later readings of that session carry the fault, even normal ones
        assertTrue(service.checkIsCgmSessionFault(stored, reading(70, 10)));
        // A low current in the faulty session still comes out as type 2 from checkAbnormalData,
        // not as the session's type 1.
        BgReading buckledLow = reading(61, 1.5);
        assertTrue(service.checkAbnormalData(buckledLow));
        assertEquals(2, buckledLow.abnormalType);
    }
}
