/*
 * Talks to the sync server through a Retrofit SyncApi client built with OkHttp logging, Gson and
 * RxJava 2 adapters. When a token is stored at construction, the constructor reads the unsynced
 * insulin and carbs events of the session once and uploads them in the background. getStatus posts
 * the unsynced glucose readings in one batch, marks the returned ones synced, then waits on
 * uploadsEnded before it emits a single value. onSynced disposes those uploads. The other calls
 * pass through to the API, apart from the token check in updateSettings, error mapping in
 * resetPassword and an empty syncSession.
 */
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
import app.alarm.dao.CarbsEventsCallable;
import app.alarm.dao.InsulinDaoBase;
import app.alarm.dao.InsulinEventCursorTask;
import app.alarm.dao.InsulinEventDao;
import app.cgm.ble.task.PreferenceUtils;

import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;

import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.CompletableSubject;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitNetworkGateway extends SyncRepository {
    public SyncApi apiService;
    public final Context context;
    public CompositeDisposable disposables = new CompositeDisposable();
    /** Completes once the uploads that the constructor started have ended, sent or failed. */
    public Completable uploadsEnded = Completable.complete();

    public RetrofitNetworkGateway(Context context) {
        this.context = context;
        Log.e("netdebug", "network module created");
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // BASIC logs request and response lines with sizes, but not headers or bodies.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(loggingInterceptor);
        OkHttpClient okHttpClient = httpClient.build();
        // Retrofit needs a base URL path that ends with a slash, so any override through
        // cgm.sync.url must keep it.
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // The system property cgm.sync.url points the gateway at another server, such as a local stand-in.
        retrofitBuilder.baseUrl(System.getProperty("cgm.sync.url", "https://cgm-service.example/api/"));
        GsonConverterFactory gsonConverterFactory = GsonConverterFactory.create(new Gson());
        retrofitBuilder.addConverterFactory(gsonConverterFactory);
        RxJava2CallAdapterFactory callAdapterFactory = RxJava2CallAdapterFactory.create();
        retrofitBuilder.addCallAdapterFactory(callAdapterFactory);
        retrofitBuilder.client(okHttpClient);
        this.apiService = retrofitBuilder.build().create(SyncApi.class);
        // Events upload only if a token exists when the gateway is built; otherwise uploadsEnded
        // stays already complete and getStatus does not wait.
        String token = context.getSharedPreferences("infinovo_sp", Context.MODE_PRIVATE).getString("http_token_key", "");
        if (!token.isEmpty()) {
            // Upload the unsynced insulin events of the current session
            InsulinDaoBase insulinDao = InfinovoDb.getInstance(context).getInsulinEventDao();
            String insulinTransmitterId = PreferenceUtils.getTransmitterId(context);
            long insulinStartTime = PreferenceUtils.getSessionStartMillis(context);
            InsulinEventDao insulinEventDao = (InsulinEventDao) insulinDao;
            // Two parameters, bound below by 1-based index.
            RoomSQLiteQuery insulinQuery = RoomSQLiteQuery.acquire("SELECT * FROM patient_insulin_events WHERE synced = 0 AND transmitterId = ? AND startTime = ?",
                    2);
            // A missing transmitter id binds NULL, and because "= NULL" is never true in SQL, no
            // insulin rows then match.
            if (insulinTransmitterId == null) {
                insulinQuery.bindNull(1);
            } else {
                insulinQuery.bindString(1, insulinTransmitterId);
            }
            insulinQuery.bindLong(2, insulinStartTime);
            // RxRoom runs the query again whenever patient_insulin_events changes, which is why
            // take(1) follows.
            Flowable unhandledInfusionEvents = RxRoom.createFlowable(insulinEventDao.database,
                    new String[]{"patient_insulin_events"}, new InsulinEventCursorTask(insulinEventDao, insulinQuery));
            // The events are read once: the uploads end when those are sent, and none is sent twice.
            Flowable mappedInsulinEvents = unhandledInfusionEvents.take(1).flatMapIterable(ResultListCaster.INSTANCE);
            Flowable unsyncedInsulinEvents = mappedInsulinEvents.filter(UnsyncedInsulinFilter.INSTANCE);
            // flatMap merges the per-event results from InsulinSyncMapper into one stream.
            Flowable uploadedInsulinEvents = unsyncedInsulinEvents.flatMap(new InsulinSyncMapper(this, context, token));
            CompletableSubject insulinUploadsEnded = CompletableSubject.create();
            // doFinally completes insulinUploadsEnded on completion, on error or on disposal, so a
            // failed upload or an onSynced call never leaves getStatus waiting.
            disposables.add(uploadedInsulinEvents.subscribeOn(Schedulers.io()).doFinally(insulinUploadsEnded::onComplete).subscribe(new InsulinSyncResultHandler(context), SyncFailureLogger.INSTANCE, Functions.EMPTY_ACTION, Functions.REQUEST_MAX));
            // Upload the unsynced carbs events of the current session
            CarbsEventDao carbsDao = InfinovoDb.getInstance(context).getCarbsEventDao();
            String carbsTransmitterId = PreferenceUtils.getTransmitterId(context);
            long carbsStartTime = PreferenceUtils.getSessionStartMillis(context);
            CarbsEventDaoImpl carbsEventDao = (CarbsEventDaoImpl) carbsDao;
            RoomSQLiteQuery carbsQuery = RoomSQLiteQuery.acquire("SELECT * FROM patient_carbs_events WHERE synced = 0 AND transmitterId = ? AND startTime = ?",
                    2);
            // Same NULL case as for insulin: with no transmitter id, no carbs rows match.
            if (carbsTransmitterId == null) {
                carbsQuery.bindNull(1);
            } else {
                carbsQuery.bindString(1, carbsTransmitterId);
            }
            carbsQuery.bindLong(2, carbsStartTime);
            Flowable unhandledCarbsEvents = RxRoom.createFlowable(carbsEventDao.database,
                    new String[]{"patient_carbs_events"}, new CarbsEventsCallable(carbsEventDao, carbsQuery));
            // The same read-once pipeline as for insulin, with the carbs caster, filter and
            // mapper.
            Flowable mappedCarbsEvents = unhandledCarbsEvents.take(1).flatMapIterable(ListCaster.INSTANCE);
            Flowable unsyncedCarbsEvents = mappedCarbsEvents.filter(UnsyncedCarbsFilter.INSTANCE);
            Flowable uploadedCarbsEvents = unsyncedCarbsEvents.flatMap(new CarbsSyncMapper(this, context, token));
            CompletableSubject carbsUploadsEnded = CompletableSubject.create();
            disposables.add(uploadedCarbsEvents.subscribeOn(Schedulers.io()).doFinally(carbsUploadsEnded::onComplete).subscribe(new CarbsSyncResultHandler(context), SyncEventErrorLogger.INSTANCE, Functions.EMPTY_ACTION, Functions.REQUEST_MAX));
            // Completes only once both subjects have completed; a CompletableSubject replays its
            // completion, so a getStatus call after the uploads end passes at once.
            uploadsEnded = insulinUploadsEnded.mergeWith(carbsUploadsEnded);
        }
    }

    /**
     * Without a token it fails with "User not logged in" and makes no request; a missing patient
     * uuid is sent as an empty string.
     */
    @Override
    public Flowable<Response<Void>> updateSettings(PatientSettings patientSettings) {
        String token = PreferenceUtils.getString(context, "http_token_key", "");
        String patientUuid = PreferenceUtils.getString(context, "patient_uuid_key", "");
        return token.isEmpty() ? Flowable.<Response<Void>>error(new Throwable("User not logged in")) :
                apiService.updateSettings(token, patientUuid, patientSettings);
    }

    /**
     * Passes the token to the API as given, with no empty check.
     */
    @Override
    public Flowable<Response<Void>> sendHeartbeat(String token) {
        return apiService.heartbeat(token);
    }

    @Override
    public Flowable<Response<LoginRequestResponse>> login(LoginRequestModel requestModel) {
        return apiService.login(requestModel);
    }

    @Override
    public Flowable<Response<Void>> registerUser(RegisterUserRequestModel user) {
        return apiService.registerUser(user);
    }

    @Override
    public Flowable<Response<Void>> resetPassword(ResetPassword.ResetPasswordEmail reset) {
        // An answer with an error status reaches the caller as an error, not as a success.
        return apiService.resetPassword(reset).flatMap(response -> response.isSuccessful() ? Flowable.just(response) : Flowable.<Response<Void>>error(new HttpException(response)));
    }

    /**
     * Completes at once with no item and makes no request.
     */
    @Override
    public Flowable<Response<Void>> syncSession(LoginRequestResponse session) {
        return Flowable.<Response<Void>>empty();
    }

    @Override
    public Flowable<Object> getStatus() {
        String token = PreferenceUtils.getString(context, "http_token_key", "");
        String transmitterId = PreferenceUtils.getPreferences(context).getString("transmitter_id_key", "");
        long sessionStartTime = PreferenceUtils.getLong(context, "session_start_time", 0L);
        // With no token the result completes with no status item and nothing is read.
        if (token.isEmpty()) {
            Log.w(RetrofitNetworkGateway.class.getSimpleName(), "Cannot sync records, the token is null");
            return Flowable.empty();
        }

        // The reading query runs inside fromCallable, so with the subscribeOn below it runs on an
        // I/O thread for each subscription.
        Flowable<List<BgReading>> readingsFuture = Flowable.fromCallable(() ->
                ((BgReadingDaoImpl) InfinovoDb.getInstance(context).getBgReadingDao())
                        .getUnsyncedReadings(transmitterId,
                                TimeUnit.SECONDS.toMillis(sessionStartTime)));
        return readingsFuture
                .flatMap(recordList -> {
                    String uniqueId = "";
                    // Only builds a log line: readings 3 and 4 give "3,4,".
                    for (BgReading r : recordList) {
                        uniqueId = uniqueId + r.idWithinSession + ",";
                    }

                    Log.d("netdebug", "Sync the following recordList: " + uniqueId);
                    // An empty list skips the request but still flows on, so the chain below still
                    // waits on uploadsEnded and emits its value.
                    String pId = PreferenceUtils.getString(context, "patient_uuid_key", "");
                    // All readings go in one request, none when there are none. The response passes
                    // through ListOrEmptyMapper together with the posted list.
                    return recordList.isEmpty() ? Flowable.just(recordList) : (Flowable<List<BgReading>>) apiService.postBgBatch(token, pId, recordList)
                                    .map(new ListOrEmptyMapper(recordList));
                })
                .flatMap(syncedRecords -> {
                    // Each record that comes back is flagged synced and written; a failed post
                    // errors the stream first, which leaves the readings unsynced for the next
                    // call.
                    for (BgReading record: syncedRecords) {
                        record.isSynced = true;
                    }

                    ((BgReadingDaoImpl) InfinovoDb.getInstance(context).getBgReadingDao()).updateReadings(syncedRecords);
                    // The status comes once the event uploads have ended, before onSynced lets them go.
                    return uploadsEnded.andThen(Flowable.<Object>just(1));
                })
                .subscribeOn(Schedulers.io());
    }

    @Override
    public void onSynced() {
        // Disposing the uploads fires their doFinally, which completes uploadsEnded; clear leaves
        // the container usable.
        disposables.clear();
    }

}
