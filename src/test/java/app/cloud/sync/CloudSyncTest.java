/*
 * Runs the cloud sync job and the network gateway, under Robolectric, against a SyncServer that
 * each test starts and that records the requests it gets. A test signs in, seeds the Room database
 * with readings and events, and runs DataSyncService as the system would. It then compares what
 * the server received with which rows were marked synced. The database is closed around each test,
 * and one test sets the system property cgm.sync.url to point the job back at its server.
 */
package app.cloud.sync;

import android.app.Application;
import android.app.job.JobParameters;
import android.database.Cursor;
import android.os.PersistableBundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowJobService;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.alarm.dao.BgReadingDaoImpl;
import app.alarm.dao.CarbsEventDaoImpl;
import app.alarm.dao.InsulinEventDao;
import app.cgm.ble.task.PreferenceUtils;
import io.reactivex.subscribers.TestSubscriber;
import melsatro.co.uk.infinivocgm.AppLauncher;
import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.models.auth.PatientCarbsEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientInsulinEvent;
import melsatro.co.uk.infinivocgm.models.auth.RegisterUserRequestModel;
import melsatro.co.uk.infinivocgm.models.auth.ResetPassword;
import melsatro.co.uk.infinivocgm.network.DataSyncService;
import melsatro.co.uk.infinivocgm.room_db.DbTestSupport;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;
import retrofit2.HttpException;
import retrofit2.Response;
import syncserver.SyncServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    /**
     * Rows tagged with this transmitter and the session start count as the current session; rows
     * tagged T-200 or with an earlier start do not.
     */
    static final String TRANSMITTER = "T-100";
    /**
     * The preference holds the session start in seconds while rows hold it in milliseconds, so
     * 1700000000 s matches rows at 1700000000000 ms.
     */
    static final long SESSION_SECONDS = 1700000000L;
    static final long SESSION_MILLIS = SESSION_SECONDS * 1000;

    Application app;
    SyncServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DbTestSupport.awaitStartupUpdates();
        DbTestSupport.closeDb();
        // Each test gets its own server instance, stopped in tearDown.
        server = AppLauncher.startSyncServer();
    }

    @After
    public void tearDown() throws InterruptedException {
        // Room work from the job can still be running after a test's assertions, and it must end
        // before the database is closed.
        awaitNoDatabaseWork();
        AppLauncher.stopSyncServer(server);
        DbTestSupport.closeDb();
    }

    @Test
    public void theSyncJobSendsTheSessionsUnsyncedRowsOnceAndMarksThem() throws Exception {
        signedInWithRows();

        // Only the unsynced rows of the current session and transmitter should go: readings 5.5
        // and 6.5 as one batch, and each of the three events as its own upload.
        runJob();

        assertEquals(List.of("bloodGlucose:[5.5, 6.5]", "carbs:carbs-current", "insulin:ins-current", "insulin:ins-current-2"), uploads());
        // Expected counts: 2 synced readings under 7 (5.5 and 6.5), 1 carbs row, and 1 + 1 insulin
        // rows.
        assertEquals(List.of(2, 1, 2), List.of(countReadings(), count("patient_carbs_events", "carbs-current"),
                count("patient_insulin_events", "ins-current") + count("patient_insulin_events", "ins-current-2")));
        // Rows from another session or transmitter are left unsynced.
        assertEquals(0, count("patient_insulin_events", "ins-other-session") + count("patient_carbs_events", "carbs-other-transmitter"));

        // Clearing the record makes the second run's empty result show that marked rows are not
        // sent again.
        server.uploads.clear();
        runJob();
        assertEquals(List.of(), uploads());
    }

    @Test
    public void withTheServerDownTheJobMarksNothingAndTheNextRunSendsThem() throws Exception {
        signedInWithRows();
        // A second server is started and stopped straight away, so the job's uploads fail;
        // cgm.sync.url is later set to the first server's url before the retry.
        AppLauncher.startSyncServer().stop();

        DataSyncService service = Robolectric.setupService(DataSyncService.class);
        // Started by hand rather than through runJob, so the failure logs can be awaited before
        // the finish is checked.
        service.onStartJob(new JobParameters(null, "", DataSyncService.jobId,
                new PersistableBundle(), null, null, 0, false, false, false, null, null, null));
        // Waits until two sync failures are logged under the tag cgmlog.
        await(() -> ShadowLog.getLogsForTag("cgmlog").stream().filter(log -> log.msg.startsWith("Failed to sync event")).count() == 2);
        // the failed run still ends the job, without asking for a retry
        await(shadowOf(service)::getIsJobFinished);
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
        // Nothing is marked synced after the failed run, so the next run still finds every row.
        assertEquals(List.of(0, 0, 0), List.of(countReadings(), count("patient_carbs_events", "carbs-current"), count("patient_insulin_events", "ins-current")));

        System.setProperty("cgm.sync.url", server.url());
        runJob();
        assertEquals(List.of("bloodGlucose:[5.5, 6.5]", "carbs:carbs-current", "insulin:ins-current", "insulin:ins-current-2"), uploads());
    }

    @Test
    public void passwordResetReachesTheServerAndAnErrorAnswerReachesTheCallerAsAnError() throws Exception {
        // A user is registered first, so the reset for this email is answered with 200.
        RetrofitNetworkGateway gateway = new RetrofitNetworkGateway(app);
        register(gateway, "bob@example.com", "secret");

        Response<Void> done = gateway.resetPassword(new ResetPassword.ResetPasswordEmail("bob@example.com")).blockingFirst();
        assertEquals(200, done.code());
        assertEquals(List.of("bob@example.com"), server.resetRequests);

        // An unknown email is answered with 404, which reaches the subscriber as an HttpException
        // error with no value emitted.
        TestSubscriber<Response<Void>> unknown = gateway.resetPassword(new ResetPassword.ResetPasswordEmail("nobody@example.com")).test();
        unknown.awaitTerminalEvent();
        unknown.assertNoValues();
        unknown.assertError(error -> error instanceof HttpException && ((HttpException) error).code() == 404);
    }

    /** A signed-in user whose current session has unsynced readings and events, beside rows the job leaves. */
    void signedInWithRows() {
        AppLauncher.signIn(app, "ann@example.com", "secret");
        PreferenceUtils.putString(app, "transmitter_id_key", TRANSMITTER);
        PreferenceUtils.putLong(app, "session_start_time", SESSION_SECONDS);
        insertReading(SESSION_MILLIS + 60000, 5.5, false);
        insertReading(SESSION_MILLIS + 120000, 6.5, false);
        // Already synced, so the job must not send it; it is also the only reading at 7 or more,
        // which countReadings filters out.
        insertReading(SESSION_MILLIS + 180000, 7.5, true);
        insertInsulin("ins-current", TRANSMITTER, SESSION_MILLIS, false);
        insertInsulin("ins-current-2", TRANSMITTER, SESSION_MILLIS, false);
        insertInsulin("ins-synced", TRANSMITTER, SESSION_MILLIS, true);
        // Starts one day (86400000 ms) before the session, so it belongs to another session.
        insertInsulin("ins-other-session", TRANSMITTER, SESSION_MILLIS - 86400000L, false);
        insertCarbs("carbs-current", TRANSMITTER, SESSION_MILLIS, false);
        insertCarbs("carbs-other-transmitter", "T-200", SESSION_MILLIS, false);
    }

    /** Runs the sync job as the system runs a JobService, until it says it has finished. */
    void runJob() throws InterruptedException {
        DataSyncService service = Robolectric.setupService(DataSyncService.class);
        JobParameters params = new JobParameters(null, "", DataSyncService.jobId, new PersistableBundle(), null, null,
                0, false, false, false, null, null, null);
        // onStartJob must return true, meaning the work goes on after this call until the job
        // reports it has finished.
        assertTrue(service.onStartJob(params));
        ShadowJobService job = shadowOf(service);
        await(job::getIsJobFinished);
        // A run that asks to be rescheduled fails the test.
        assertFalse(job.getIsRescheduleNeeded());
    }

    void insertReading(long time, double value, boolean synced) {
        BgReading reading = new BgReading(time, value);
        reading.transmitterId = TRANSMITTER;
        reading.startTime = SESSION_MILLIS;
        reading.isSynced = synced;
        ((BgReadingDaoImpl) InfinovoDb.getInstance(app).getBgReadingDao()).insertReading(reading);
    }

    static void register(RetrofitNetworkGateway gateway, String email, String password) {
        RegisterUserRequestModel registration = new RegisterUserRequestModel();
        registration.setEmail(email);
        registration.setPassword(password);
        assertEquals(200, gateway.registerUser(registration).blockingFirst().code());
    }

    void insertInsulin(String id, String transmitterId, long startTime, boolean synced) {
        PatientInsulinEvent event = new PatientInsulinEvent();
        event.id = id;
        event.value = 4;
        event.transmitterId = transmitterId;
        event.startTime = startTime;
        event.synced = synced;
        InsulinEventDao dao = (InsulinEventDao) InfinovoDb.getInstance(app).getInsulinEventDao();
        dao.insertionAdapter.insert(event);
    }

    void insertCarbs(String id, String transmitterId, long startTime, boolean synced) {
        PatientCarbsEvent event = new PatientCarbsEvent();
        event.id = id;
        event.carbs = 30;
        event.transmitterId = transmitterId;
        event.startTime = startTime;
        event.synced = synced;
        CarbsEventDaoImpl dao = (CarbsEventDaoImpl) InfinovoDb.getInstance(app).getCarbsEventDao();
        dao.insertionAdapter.insert(event);
    }

    /** How many rows with this id are marked synced. */
    int count(String table, String id) {
        // Only the id is bound as a parameter; the table name is part of the SQL text.
        try (Cursor cursor = InfinovoDb.getInstance(app).query("SELECT COUNT(*) FROM " + table + " WHERE synced = 1 AND id = ?", new Object[]{id})) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    int countReadings() {
        // The value < 7 filter leaves out the 7.5 reading, which was seeded as synced, so the
        // count shows only what the job marked.
        try (Cursor cursor = InfinovoDb.getInstance(app).query("SELECT COUNT(*) FROM bg_readings_table WHERE isSynced = 1 AND value < 7", null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    /** What the server received: the events by id, a batch of readings by their values. */
    List<String> uploads() {
        List<String> ids = new ArrayList<>();
        for (SyncServer.Upload upload : server.uploads) {
            if (upload.body.isJsonArray()) {
                List<Double> values = new ArrayList<>();
                upload.body.getAsJsonArray().forEach(reading -> values.add(reading.getAsJsonObject().get("value").getAsDouble()));
                // The values, and then the whole list, are sorted so that the arrival order of
                // uploads does not matter; a batch of 6.5 then 5.5 becomes bloodGlucose:[5.5,
                // 6.5].
                values.sort(null);
                ids.add(upload.kind + ":" + values);
            } else {
                ids.add(upload.kind + ":" + upload.body.getAsJsonObject().get("id").getAsString());
            }
        }
        ids.sort(null);
        return ids;
    }

    /** Waits until no thread is inside a database query, so that the database can be closed. */
    static void awaitNoDatabaseWork() throws InterruptedException {
        // Needs five polls in a row, 20 ms apart, in which no thread other than this one has an
        // androidx.room frame on its stack; any busy poll resets the count to 0. Unlike await, it
        // has no deadline.
        int quiet = 0;
        while (quiet < 5) {
            boolean busy = false;
            for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement frame : entry.getValue()) {
                    busy |= entry.getKey() != Thread.currentThread() && frame.getClassName().startsWith("androidx.room.");
                }
            }
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(20);
        }
    }

    static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms and gives up with an AssertionError after 10 seconds.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
