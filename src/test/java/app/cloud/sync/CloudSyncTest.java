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

import app.alarm.dao.CarbsEventDaoImpl;
import app.alarm.dao.InsulinEventDao;
import app.cgm.ble.task.PreferenceUtils;
import io.reactivex.subscribers.TestSubscriber;
import melsatro.co.uk.infinivocgm.models.auth.LoginRequestModel;
import melsatro.co.uk.infinivocgm.models.auth.LoginRequestResponse;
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
    static final String TRANSMITTER = "T-100";
    static final long SESSION_SECONDS = 1700000000L;
    static final long SESSION_MILLIS = SESSION_SECONDS * 1000;

    Application app;
    SyncServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DbTestSupport.awaitStartupUpdates();
        DbTestSupport.closeDb();
        server = new SyncServer(0);
        System.setProperty("cgm.sync.url", server.url());
    }

    @After
    public void tearDown() throws InterruptedException {
        awaitNoDatabaseWork();
        System.clearProperty("cgm.sync.url");
        server.stop();
        DbTestSupport.closeDb();
    }

    @Test
    public void syncJobGoesThroughTheRepositoryAndIsMarkedFinished() {
        DataSyncService service = Robolectric.setupService(DataSyncService.class);
        JobParameters params = new JobParameters(null, "", DataSyncService.jobId, new PersistableBundle(), null, null,
                0, false, false, false, null, null, null);

        assertTrue(service.onStartJob(params));

        ShadowJobService job = shadowOf(service);
        assertTrue(job.getIsJobFinished());
        assertFalse(job.getIsRescheduleNeeded());
    }

    @Test
    public void uploadsOnlyTheCurrentSessionsUnsyncedEventsAndMarksThemSynced() throws Exception {
        signIn("ann@example.com", "secret");
        PreferenceUtils.putString(app, "transmitter_id_key", TRANSMITTER);
        PreferenceUtils.putLong(app, "session_start_time", SESSION_SECONDS);
        insertInsulin("ins-current", TRANSMITTER, SESSION_MILLIS, false);
        insertInsulin("ins-synced", TRANSMITTER, SESSION_MILLIS, true);
        insertInsulin("ins-other-session", TRANSMITTER, SESSION_MILLIS - 86400000L, false);
        insertCarbs("carbs-current", TRANSMITTER, SESSION_MILLIS, false);
        insertCarbs("carbs-other-transmitter", "T-200", SESSION_MILLIS, false);

        RetrofitNetworkGateway gateway = new RetrofitNetworkGateway(app);
        await(() -> count("patient_insulin_events", "ins-current") + count("patient_carbs_events", "carbs-current") == 2);
        gateway.onSynced();

        assertEquals(List.of("carbs:carbs-current", "insulin:ins-current"), uploadedEventIds());
        assertEquals(0, count("patient_insulin_events", "ins-other-session"));
        assertEquals(0, count("patient_carbs_events", "carbs-other-transmitter"));
    }

    @Test
    public void eventsTheServerRefusesStayUnsynced() throws Exception {
        PreferenceUtils.putString(app, "http_token_key", "not-a-token");
        PreferenceUtils.putString(app, "patient_uuid_key", "someone");
        PreferenceUtils.putString(app, "transmitter_id_key", TRANSMITTER);
        PreferenceUtils.putLong(app, "session_start_time", SESSION_SECONDS);
        insertInsulin("ins-current", TRANSMITTER, SESSION_MILLIS, false);

        RetrofitNetworkGateway gateway = new RetrofitNetworkGateway(app);
        await(() -> ShadowLog.getLogsForTag("cgmlog").stream().anyMatch(log -> log.msg.startsWith("Failed to sync event")));
        gateway.onSynced();

        assertTrue(server.uploads.isEmpty());
        assertEquals(0, count("patient_insulin_events", "ins-current"));
    }

    @Test
    public void passwordResetReachesTheServerAndAnErrorAnswerReachesTheCallerAsAnError() throws Exception {
        RetrofitNetworkGateway gateway = new RetrofitNetworkGateway(app);
        register(gateway, "bob@example.com", "secret");

        Response<Void> done = gateway.resetPassword(new ResetPassword.ResetPasswordEmail("bob@example.com")).blockingFirst();
        assertEquals(200, done.code());
        assertEquals(List.of("bob@example.com"), server.resetRequests);

        TestSubscriber<Response<Void>> unknown = gateway.resetPassword(new ResetPassword.ResetPasswordEmail("nobody@example.com")).test();
        unknown.awaitTerminalEvent();
        unknown.assertNoValues();
        unknown.assertError(error -> error instanceof HttpException && ((HttpException) error).code() == 404);
    }

    /** Registers and logs in through the gateway, then keeps the token and user id as the login screen does. */
    void signIn(String email, String password) {
        RetrofitNetworkGateway gateway = new RetrofitNetworkGateway(app);
        register(gateway, email, password);
        Response<LoginRequestResponse> login = gateway.login(new LoginRequestModel(email, password)).blockingFirst();
        PreferenceUtils.putString(app, "patient_uuid_key", login.body().getId());
        PreferenceUtils.putString(app, "http_token_key", login.headers().get("X-Auth-Token"));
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
        InsulinEventDao dao = (InsulinEventDao) InfinovoDb.getInstance(app).getMedicationDao();
        dao.insertionAdapter.insert(event);
    }

    void insertCarbs(String id, String transmitterId, long startTime, boolean synced) {
        PatientCarbsEvent event = new PatientCarbsEvent();
        event.id = id;
        event.carbs = 30;
        event.transmitterId = transmitterId;
        event.startTime = startTime;
        event.synced = synced;
        CarbsEventDaoImpl dao = (CarbsEventDaoImpl) InfinovoDb.getInstance(app).getSessionDao();
        dao.insertionAdapter.insert(event);
    }

    /** How many rows with this id are marked synced. */
    int count(String table, String id) {
        try (Cursor cursor = InfinovoDb.getInstance(app).query("SELECT COUNT(*) FROM " + table + " WHERE synced = 1 AND id = ?", new Object[]{id})) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    List<String> uploadedEventIds() {
        List<String> ids = new ArrayList<>();
        for (SyncServer.Upload upload : server.uploads) {
            ids.add(upload.kind + ":" + upload.body.getAsJsonObject().get("id").getAsString());
        }
        ids.sort(null);
        return ids;
    }

    /** Waits until no thread is inside a database query, so that the database can be closed. */
    static void awaitNoDatabaseWork() throws InterruptedException {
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
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
