package app.cloud.sync;

import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.models.auth.LoginRequestModel;
import melsatro.co.uk.infinivocgm.models.auth.LoginRequestResponse;
import melsatro.co.uk.infinivocgm.models.auth.PatientSettings;
import melsatro.co.uk.infinivocgm.models.auth.RegisterUserRequestModel;
import melsatro.co.uk.infinivocgm.models.auth.ResetPassword;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import android.content.Context;
import android.util.Log;

import app.alarm.dao.BgReadingDaoImpl;
import app.alarm.dao.CarbsEventDao;
import app.alarm.dao.CarbsEventDaoImpl;
import app.alarm.dao.CarbsEventQuery;
import app.alarm.dao.InsulinDaoBase;
import app.alarm.dao.InsulinEventCursorTask;
import app.alarm.dao.InsulinEventDao;
import app.cgm.ble.task.PreferenceUtils;

import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.TimeUnit;

import k.z;

import n.a0;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Gateway to the remote sync service. When a login token is stored, the constructor also starts
 * uploading the current session's unsynced insulin and carbs events.
 */
public class RetrofitNetworkGateway extends SyncRepository {
    public SyncApi apiService;
    public final Context context;
    public g.a.p.b_2 disposables = new g.a.p.b_2();

    public RetrofitNetworkGateway(Context context) {
        this.context = context;
        Log.e("netdebug", "network module created");
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // BASIC logs only request lines and response status and size, never headers or bodies.
        loggingInterceptor.b = HttpLoggingInterceptor.Level.BASIC;
        z.a httpClient = new z.a();
        httpClient.c.add(loggingInterceptor);
        z okHttpClient = new z(httpClient);
        a0.b_2 retrofitBuilder = new a0.b_2();
        retrofitBuilder.a("https://cgm-service.example/api/");
        n.g0.a.a gsonConverterFactory = new n.g0.a.a(new Gson());
        retrofitBuilder.d.add(gsonConverterFactory);
        n.f0.a.f_2 callAdapterFactory = new n.f0.a.f_2(null, false);
        retrofitBuilder.e.add(callAdapterFactory);
        retrofitBuilder.b = okHttpClient;
        this.apiService = retrofitBuilder.b().b(SyncApi.class);
        // An empty token means no login. Then no upload is started and the database is not
        // touched.
        String token = context.getSharedPreferences("infinovo_sp", Context.MODE_PRIVATE).getString("http_token_key", "");
        if (!token.isEmpty()) {
            // Upload the unsynced insulin events of the current session
            InsulinDaoBase insulinDao = InfinovoDb.getInstance(context).getMedicationDao();
            String insulinTransmitterId = PreferenceUtils.getTransmitterId(context);
            long insulinStartTime = PreferenceUtils.getSessionStartTime(context);
            InsulinEventDao insulinEventDao = (InsulinEventDao) insulinDao;
            // Parameters bind by position: 1 is the transmitter id and 2 is the session start
            // time, matching the order of the placeholders.
            d.u.i_2 insulinQuery = d.u.i_2.e("SELECT * FROM patient_insulin_events WHERE synced = 0 AND transmitterId = ? AND startTime = ?",
                    2);
            // A null transmitter id binds as SQL NULL. "transmitterId = NULL" matches no row, so
            // nothing is uploaded.
            if (insulinTransmitterId == null) {
                insulinQuery.m(1);
            } else {
                insulinQuery.o(1, insulinTransmitterId);
            }
            insulinQuery.l(2, insulinStartTime);
            g.a.g_2 unhandledInfusionEvents = d.u.l_2.a(insulinEventDao.database, false,
                    new String[]{"patient_insulin_events"}, new InsulinEventCursorTask(insulinEventDao, insulinQuery));
            g.a.g_2 mappedInsulinEvents = new g.a.s.e.c.n_2<>(unhandledInfusionEvents, ResultListCaster.INSTANCE);
            g.a.g_2 unsyncedInsulinEvents = new g.a.s.e.c.k_2<>(mappedInsulinEvents, UnsyncedInsulinFilter.INSTANCE);
            g.a.g_2 uploadedInsulinEvents = unsyncedInsulinEvents.i(new InsulinSyncMapper(this, context, token));
            // The handle is kept in disposables, which onSynced acts on.
            disposables.c(uploadedInsulinEvents.s(g.a.v.a.c).q(new InsulinSyncResultHandler(context), SyncFailureLogger.INSTANCE, g.a.s.b.a.c, g.a.s.b.a.d));
            // Upload the unsynced carbs events of the current session
            CarbsEventDao carbsDao = InfinovoDb.getInstance(context).getSessionDao();
            String carbsTransmitterId = PreferenceUtils.getTransmitterId(context);
            long carbsStartTime = PreferenceUtils.getSessionStartTime(context);
            CarbsEventDaoImpl carbsEventDao = (CarbsEventDaoImpl) carbsDao;
            // Same query and binding order as the insulin query above. The two blocks differ only
            // in table, DAO and handlers.
            d.u.i_2 carbsQuery = d.u.i_2.e("SELECT * FROM patient_carbs_events WHERE synced = 0 AND transmitterId = ? AND startTime = ?",
                    2);
            if (carbsTransmitterId == null) {
                carbsQuery.m(1);
            } else {
                carbsQuery.o(1, carbsTransmitterId);
            }
            carbsQuery.l(2, carbsStartTime);
            g.a.g_2 unhandledCarbsEvents = d.u.l_2.a(carbsEventDao.database, false,
                    new String[]{"patient_carbs_events"}, new CarbsEventQuery(carbsEventDao, carbsQuery));
            g.a.g_2 mappedCarbsEvents = new g.a.s.e.c.n_2<>(unhandledCarbsEvents, ListCaster.INSTANCE);
            g.a.g_2 unsyncedCarbsEvents = new g.a.s.e.c.k_2<>(mappedCarbsEvents, UnsyncedCarbsFilter.INSTANCE);
            g.a.g_2 uploadedCarbsEvents = unsyncedCarbsEvents.i(new CarbsSyncMapper(this, context, token));
            disposables.c(uploadedCarbsEvents.s(g.a.v.a.c).q(new CarbsSyncResultHandler(context), SyncEventErrorLogger.INSTANCE, g.a.s.b.a.c, g.a.s.b.a.d));
        }
    }

    @Override
    public g.a.g_2<n.z<Void>> updateSettings(PatientSettings patientSettings) {
        String token = PreferenceUtils.getString(context, "http_token_key", "");
        String patientUuid = PreferenceUtils.getString(context, "patient_uuid_key", "");
        // With no token this fails with "User not logged in" and makes no request. An empty
        // patient uuid is still sent as is.
        return token.isEmpty() ? new g.a.s.e.c.j_2<n.z<Void>>(new g.a.s.b.a.k_2<>(new Throwable("User not logged in"))) :
                apiService.updateSettings(token, patientUuid, patientSettings);
    }

    @Override
    public g.a.g_2<n.z<Void>> sendHeartbeat(String token) {
        return apiService.heartbeat(token);
    }

    @Override
    public g.a.g_2<n.z<LoginRequestResponse>> login(LoginRequestModel requestModel) {
        return apiService.login(requestModel);
    }

    @Override
    public g.a.g_2<n.z<Void>> registerUser(RegisterUserRequestModel user) {
        return apiService.registerUser(user);
    }

    @Override
    public g.a.g_2<n.z<Void>> resetPassword(ResetPassword.ResetPasswordEmail reset) {
        return apiService.resetPassword(reset);
    }

    @Override
    public g.a.g_2<n.z<Void>> syncSession(LoginRequestResponse session) {
        // Makes no request. It returns the same shared constant that getStatus returns without a
        // token.
        return (g.a.g_2<n.z<Void>>) (g.a.g_2) g.a.s.e.c.i_2.c;
    }

    @Override
    public g.a.g_2<Object> getStatus() {
        String token = PreferenceUtils.getString(context, "http_token_key", "");
        String transmitterId = PreferenceUtils.getPreferences(context).getString("transmitter_id_key", "");
        // The stored start time is treated as seconds and converted to milliseconds for the
        // readings query.
        long sessionStartTime = PreferenceUtils.getLong(context, "session_start_time", 0L);
        // Without a token, nothing is read from the database and nothing is posted.
        if (token.isEmpty()) {
            Log.w(RetrofitNetworkGateway.class.getSimpleName(), "Cannot sync records, the token is null");
            return g.a.s.e.c.i_2.c;
        }

        g.a.s.e.c.p<List<BgReading>> readingsFuture = new g.a.s.e.c.p<>(() ->
                ((BgReadingDaoImpl) InfinovoDb.getInstance(context).getBuckledExceptionDao())
                        .getUnsyncedReadings(transmitterId,
                                TimeUnit.SECONDS.toMillis(sessionStartTime)));
        return readingsFuture
                .i(recordList -> {
                    // Builds the id list for the debug log only. For example, readings 3 and 4
                    // give "3,4,", and an empty list gives "".
                    String uniqueId = "";
                    for (BgReading r : recordList) {
                        uniqueId = uniqueId + r.idWithinSession + ",";
                    }

                    Log.d("netdebug", "Sync the following recordList: " + uniqueId);
                    String pId = PreferenceUtils.getString(context, "patient_uuid_key", "");
                    // All readings go in one request. The response passes through
                    // ListOrEmptyMapper together with the posted list.
                    return apiService.postBgBatch(token, pId, recordList)
                                    .m(new ListOrEmptyMapper(recordList));
                })
                .i(syncedRecords -> {
                    // Only records that come out of the post step are flagged and written back. A
                    // reading is marked synced only after that step.
                    for (BgReading record: syncedRecords) {
                        record.isSynced = true;
                    }

                    ((BgReadingDaoImpl) InfinovoDb.getInstance(context).getBuckledExceptionDao()).updateReadings(syncedRecords);
                    return g.a.g_2.<Object>l(1);
                })
                .s(g.a.v.a.c);
    }

    @Override
    public void onSynced() {
        // Acts on the upload handles collected by the constructor.
        disposables.d();
    }

}
