/*
 * Holds the app-wide link to CGMService and the work the screens ask of it and of the network. The
 * constructor checks the stored session, then starts and binds the service. The ServiceConnection
 * fills bgReaderService and pushes it into serviceReadySubject, where late subscribers still get
 * the latest value. Service-facing methods do nothing while no service is bound. Login saves the
 * response, patient id and auth token to preferences, and checkSession later reads that token
 * back. getTrend combines two reactive Room queries into a trend level and a flag. onCleared
 * unbinds the service and disposes subscriptions.
 */
package melsatro.co.uk.infinivocgm._refactor;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.models.auth.AuthStatus;
import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.models.auth.BgreadingHiLoUnitModel;
import melsatro.co.uk.infinivocgm.models.auth.LoginRequestModel;
import melsatro.co.uk.infinivocgm.models.auth.LoginRequestResponse;
import melsatro.co.uk.infinivocgm.models.auth.PatientSettings;
import melsatro.co.uk.infinivocgm.models.auth.TransmitterBuckledExceptionModel;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;
import android.util.Pair;

import app.alarm.SensorBuckledNotifier;
import app.cgm.ble.task.PreferenceUtils;
import app.alarm.dao.BgReadingCursorTask;
import app.alarm.dao.BgReadingDaoImpl;
import app.alarm.dao.BgReadingCursorTaskAlt;
import app.alarm.dao.HiLoUnitDaoImpl;
import app.export.excel.GlucoseFormatter;
import app.cloud.sync.RetrofitNetworkGateway;
import app.cloud.sync.SyncRepository;
import app.ui.viewmodel.AuthErrorConsumer;
import app.ui.viewmodel.ClearSnoozedAlarmsTask;
import app.ui.viewmodel.SessionCheckConsumer;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

public class MainViewModel extends AndroidViewModel
{
    /**
     * Null until onServiceConnected runs, and set back to null on disconnect and in onCleared.
     */
    private CGMService bgReaderService;
    private final Application context;
    private CompositeDisposable disposable = new CompositeDisposable();
    public MutableLiveData<AuthStatus> authStatus = new MutableLiveData<>();
    private final SyncRepository networkModule;
    private SensorBuckledNotifier notificationsSensorBuckledFaultModule;

    public MainViewModel(Application application)
    {
        super(application);

        networkModule = new RetrofitNetworkGateway(application);
        this.context = application;
        // Runs before the service is started, so the session check does not depend on the binding.
        checkSession(application);

        notificationsSensorBuckledFaultModule = new SensorBuckledNotifier(application);

        // Start the reading service.
        Context context = application;
        // Started before it is bound, so the service keeps running after unbindService until
        // something stops it.
        context.startService(new Intent(context, CGMService.class));
        context.bindService(new Intent(context, CGMService.class), mConnection, Context.BIND_IMPORTANT);
    }

    private void checkSession(Context context)
    {
        // Listen for the result.
        if (PreferenceUtils.getLoginResponse(context) != null)
        {
            // Runs only when a login response is saved. It sends the stored token after a
            // one-second delay on an io thread, and REQUEST_MAX asks the stream for an unbounded
            // number of items. The outcome is left to SessionCheckConsumer and AuthErrorConsumer,
            // which both receive this view model.
            disposable.add(this.networkModule.sendHeartbeat(context.getSharedPreferences("infinovo_sp", Context.MODE_PRIVATE).getString("http_token_key", ""))
                    .delay(1L, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new SessionCheckConsumer(this),
                            new AuthErrorConsumer(this),
                            Functions.EMPTY_ACTION,
                            Functions.REQUEST_MAX));
        }
        else
        {
            Log.d("jdoe", "No registered patient");
            // postValue delivers the value on the main thread, so authStatus can be written from
            // any thread.
            authStatus.postValue(new AuthStatus(false, ""));
        }
    }

    public Boolean handleLoginResponse(Response response)
    {
        // Only status 200 counts as success; any other code, including other 2xx codes, returns
        // false and stores nothing. On success, the token comes from the X-Auth-Token header and
        // is saved under the key that checkSession reads.
        if (response.code() == 200)
        {
            PreferenceUtils.saveLoginResponse(context, (LoginRequestResponse) response.body());
            PreferenceUtils.putString(context, "patient_uuid_key", ((LoginRequestResponse) response.body()).getId());
            PreferenceUtils.putString(context, "http_token_key", response.headers().get("X-Auth-Token"));
            Log.d("jdoe", "Login success!");
            return true;
        } else
        {
            Log.e("jdoe", "Login Failed: " + response.errorBody());
            return false;
        }
    }

    public interface IRemoveSensorCallback
    {
        void onRemoveSensorSuccess();
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast only works when the service runs in this process and returns a CgmBinder.
            CGMService.CgmBinder binder = (CGMService.CgmBinder) service;
            bgReaderService = binder.service;
            serviceReadySubject.onNext(bgReaderService);
            Log.e("jdoe", "ServiceBound: " + bgReaderService.binder.isBinderAlive());
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Emits the last bound service before the field is cleared, so subscribers see one
            // more emission on disconnect.
            serviceReadySubject.onNext(bgReaderService);
            bgReaderService = null;
        }
    };

    public BehaviorSubject<CGMService> serviceReadySubject = BehaviorSubject.create();
    /**
     * Starts at -100 until a real value is pushed.
     */
    public BehaviorSubject<Integer> getHistorySubject = BehaviorSubject.createDefault(-100);

    public Observable<Boolean> loginUser(LoginRequestModel loginRequestModel)
    {
        // Subscribers receive only true or false; saving the credentials happens as a side effect
        // inside handleLoginResponse.
        return this.networkModule.login(loginRequestModel).map(this::handleLoginResponse).toObservable();
    }

    public void syncRecords() {
        if (bgReaderService != null) {
            bgReaderService.sendSyncBroadcast();
        }
    }

    public Observable<Pair<Integer, Boolean>> getTrend()
    {
        final String transmitterID = PreferenceUtils.getPreferences(context).getString("transmitter_id_key", "");
        // The session start is stored in seconds and is turned into milliseconds below to match
        // the startTime column. For example, 1700 seconds binds as 1700000.
        final long sessionStartTime = PreferenceUtils.getLong(context, "session_start_time", 0);

        // Latest non-calibration reading of the current session.
        BgReadingDaoImpl lastReadingDao = (BgReadingDaoImpl) InfinovoDb.getInstance(getApplication()).getBgReadingDao();
        RoomSQLiteQuery lastReadingQuery = RoomSQLiteQuery.acquire("SELECT * from bg_readings_table WHERE isCalibration = 0 AND value > 0 AND transmitterId = ? AND startTime = ? ORDER BY time DESC LIMIT ?", 3);
        if (transmitterID == null)
        {
            lastReadingQuery.bindNull(1);
        }
        else
        {
            lastReadingQuery.bindString(1, transmitterID);
        }
        lastReadingQuery.bindLong(2, TimeUnit.SECONDS.toMillis(sessionStartTime));
        // Binds the LIMIT, so this query yields at most the single newest reading.
        lastReadingQuery.bindLong(3, 1);

        // Each time the first query emits, switchMap drops the previous inner query and opens a
        // new one. The six-minute window below is therefore measured from that emission, not from
        // subscription.
        return RxRoom.createObservable(lastReadingDao.database, new String[]{"bg_readings_table"}, new BgReadingCursorTask(lastReadingDao, lastReadingQuery))
                .switchMap(new Function<List<BgReading>, ObservableSource<List<BgReading>>>()
                {
                    @Override
                    public ObservableSource<List<BgReading>> apply(List<BgReading> readingList)
                    {
                        // Non-abnormal readings of the last six minutes, oldest first.
                        BgReadingDaoImpl recentReadingsDao = (BgReadingDaoImpl) InfinovoDb.getInstance(getApplication()).getBgReadingDao();
                        RoomSQLiteQuery recentReadingsQuery = RoomSQLiteQuery.acquire("SELECT * from bg_readings_table WHERE  time > ? AND transmitterId = ? AND startTime = ? AND isAbnormal = 0 ORDER BY time ASC", 3);
                        recentReadingsQuery.bindLong(1, System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(6L));
                        if (transmitterID == null)
                        {
                            recentReadingsQuery.bindNull(2);
                        }
                        else
                        {
                            recentReadingsQuery.bindString(2, transmitterID);
                        }
                        recentReadingsQuery.bindLong(3, TimeUnit.SECONDS.toMillis(sessionStartTime));
                        return RxRoom.createObservable(recentReadingsDao.database, new String[]{"bg_readings_table"}, new BgReadingCursorTaskAlt(recentReadingsDao, recentReadingsQuery));
                    }
                })
                .map(new Function<List<BgReading>, Pair<Integer, Boolean>>()
                {
                    @Override
                    public Pair<Integer, Boolean> apply(List<BgReading> orderedReadings)
                    {
                        // Fewer than two recent readings, or any calibration reading among them,
                        // gives level 0 with the flag false.
                        if (orderedReadings.size() < 2) return new Pair<>(0, false);
                        List<BgReading> lastReadings = orderedReadings.subList(orderedReadings.size() - 2, orderedReadings.size());

                        // Immediately fail if any of the readings are calibration requests.
                        for (BgReading reading : orderedReadings)
                        {
                            if (reading.isCalibration) return new Pair<>(0, false);
                        }

                        // The difference is latest minus previous. Example: 5.0 then 5.1 gives
                        // 0.1, which lies within ±0.16666666666666666, so the result is level 0
                        // with the flag true. 5.0 then 5.5 gives 0.5, so trendUnit is 1.
                        double diff = lastReadings.get(1).value - lastReadings.get(0).value;
                        if (Math.abs(diff) <= 0.16666666666666666)
                            return new Pair<>(0, true);

                        int trendUnit = diff > 0.16666666666666666 ? 1 :
                                (diff < -0.16666666666666666 ? -1 : 0);
                        // The sign of the difference is applied to GlucoseFormatter.getTrendLevel,
                        // called with the latest value first.
                        int trendLevel = (trendUnit * GlucoseFormatter.getTrendLevel(lastReadings.get(1).value, lastReadings.get(0).value));

                        double[] nodeX = new double[lastReadings.size()];
                        double[] nodeY = new double[lastReadings.size()];
                        for (int i = 0; i < lastReadings.size(); i++)
                        {
                            nodeX[i] = lastReadings.get(i).value;
                            // Y holds positions 1 and 2, and X holds the two reading values.
                            // linearRegression receives Y first.
                            nodeY[i] = (i+1);
                        }
                        double[] regressionOrdered = GlucoseFormatter.linearRegression(nodeY, nodeX);

                        // Narrows the fit to one point: the latest value paired with position 1.
                        nodeX = Arrays.copyOfRange(nodeX, nodeX.length-1, nodeX.length);
                        nodeY = Arrays.copyOfRange(nodeY, 0, 1);
                        double[] regressionLatest = GlucoseFormatter.linearRegression(nodeY, nodeX);

                        // For a rising level, both first coefficients must be negative with the
                        // two-point fit below the one-point fit; otherwise both must be positive
                        // with the two-point fit above. The second pair value is the negation of
                        // this test.
                        boolean trendSameSlopeSign = trendLevel > 0
                                ? ((regressionOrdered[0] < 0) && (regressionLatest[0] < 0) && (regressionOrdered[0] < regressionLatest[0]))
                                : ((regressionOrdered[0] > 0) && (regressionLatest[0] > 0) && (regressionOrdered[0] > regressionLatest[0]));

                        return new Pair<>(trendLevel, !trendSameSlopeSign);
                    }
                });
    }


    public Disposable removeSensor(IRemoveSensorCallback callback)
    {
        // Read before clearSensor wipes the stored sensor data, because the alarm cleanup below
        // still needs them.
        final String uuid = PreferenceUtils.getUuid(getApplication());
        final long session_start_time = PreferenceUtils.getSessionStartSeconds(getApplication());

        disconnect();
        PreferenceUtils.clearSensor(getApplication());
        // The service is restarted after the sensor is cleared, so the new instance starts without
        // the removed sensor.
        restartComms();

        ClearSnoozedAlarmsTask task =  new ClearSnoozedAlarmsTask(this, uuid, session_start_time);

        // The callback runs on the main thread whether the cleanup succeeds or fails, with the
        // sensor cleared again in both cases. The caller owns the returned Disposable.
        return Observable.fromCallable(task)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res ->
                        {
                            PreferenceUtils.clearSensor(getApplication());
                            if (callback != null) callback.onRemoveSensorSuccess();
                        },

                        err ->
                        {
                            PreferenceUtils.clearSensor(getApplication());
                            if (callback != null) callback.onRemoveSensorSuccess();
                        },

                        Functions.EMPTY_ACTION,
                        Functions.emptyConsumer());
    }

    public void updatebgreadingHiLoUnit(Context context, PatientSettings readingResult) {
        // Runs the database work off the calling thread on AsyncTask's serial executor.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                BgreadingHiLoUnitModel bgreadingHiLoUnitModelNetwork = ((HiLoUnitDaoImpl) InfinovoDb.getInstance(context).getHiLoUnitDao()).loadAll();
                BgreadingHiLoUnitModel bgreadingHiLoUnitModel = new BgreadingHiLoUnitModel();
                bgreadingHiLoUnitModel.highThreshold = readingResult.highThreshold;
                bgreadingHiLoUnitModel.lowThreshold = readingResult.lowThreshold;
                bgreadingHiLoUnitModel.unitsOfMeasure = readingResult.unitsOfMeasure;
                bgreadingHiLoUnitModel.synced = 0;
                bgreadingHiLoUnitModel.highAlarmValue = readingResult.highThresholdAlarm;

                // Keeps one settings row: if a row exists, its dbId is copied so update overwrites
                // it; otherwise a new row is inserted.
                if(bgreadingHiLoUnitModelNetwork!=null){
                    bgreadingHiLoUnitModel.dbId = bgreadingHiLoUnitModelNetwork.dbId;
                    ((HiLoUnitDaoImpl) InfinovoDb.getInstance(context).getHiLoUnitDao()).update(bgreadingHiLoUnitModel);
                }else {
                    ((HiLoUnitDaoImpl) InfinovoDb.getInstance(context).getHiLoUnitDao()).insert(bgreadingHiLoUnitModel);
                }

                // Set only after the write, so whatever reads this flag finds the table already
                // changed.
                PreferenceUtils.putBoolean(context, "update_unit_tbl", true);
            }
        });
    }

    public boolean getBleStatue() {
        BluetoothAdapter myBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return myBluetoothAdapter.isEnabled();
    }


    public void insertTransmitterBuckledFaultNotifyOnceRecord(BgReading currentReading, BgReading previousReading, BgReading olderReading)
    {
        // Passes the three readings straight on to TransmitterBuckledExceptionModel.
        TransmitterBuckledExceptionModel.insertClickNotifyOnce(currentReading, previousReading, olderReading);
    }

    public void insertTransmitterBuckledFaultNotifyNextTimeRecord(BgReading currentReading, BgReading previousReading, BgReading olderReading)
    {
        TransmitterBuckledExceptionModel.insertClickNotifyNextTime(currentReading, previousReading, olderReading);
    }

    public void stopComms()
    {
        if (bgReaderService != null)
        {
            bgReaderService.disconnectDevice();
            bgReaderService.stopSelf();
        }
        // Unbinds even when no service was bound, then starts and binds a new instance, so a
        // service is running again when this returns.
        getApplication().unbindService(mConnection);

        getApplication().startService(new Intent(getApplication(), CGMService.class));
        getApplication().bindService(new Intent(getApplication(), CGMService.class), mConnection, Context.BIND_IMPORTANT);
    }



    public void restartComms() {
        // Stops the current instance without unbinding, then binds again with the same connection,
        // whose callbacks replace bgReaderService.
        if (bgReaderService != null) bgReaderService.stopSelf();

        getApplication().startService(new Intent(getApplication(), CGMService.class));
        getApplication().bindService(new Intent(getApplication(), CGMService.class), mConnection, Context.BIND_IMPORTANT);
    }

    public void stopScan()  {
        // The service receives the action string "jdoe.scanning_canceled" for the broadcast it
        // sends when stopping the scan.
        if (bgReaderService != null) bgReaderService.stopScanAndBroadcast("jdoe.scanning_canceled");
    }
    public void disconnect(){
        if (bgReaderService != null) bgReaderService.disconnectDevice();
    }


    @Override
    public void onCleared()
    {
        super.onCleared();

        // bgReaderService is cleared by hand, because onServiceDisconnected is not called for a
        // deliberate unbind.
        getApplication().unbindService(mConnection);
        bgReaderService = null;

        networkModule.onSynced();

        // Disposes, not clears: anything added to a disposed CompositeDisposable afterwards is
        // disposed at once.
        disposable.dispose();
    }

    public void cancelSensorBuckledFaultNotify() {
        if (notificationsSensorBuckledFaultModule != null) {
            notificationsSensorBuckledFaultModule.cancelNotification();
        }
    }
}
