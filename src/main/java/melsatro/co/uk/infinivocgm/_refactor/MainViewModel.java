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
import app.cgm.client.core.dao.BgReadingDaoImpl;
import app.cgm.client.core.dao.BgReadingNonAbnormalTask;
import app.alarm.dao.HiLoUnitDaoImpl;
import app.export.excel.GlucoseFormatter;
import app.cloud.sync.StubNetworkGateway;
import app.cloud.sync.SyncRepository;
import app.ui.viewmodel.AuthErrorConsumer;
import app.ui.viewmodel.ClearSnoozedAlarmsTask;
import app.ui.viewmodel.SessionCheckConsumer;

import d.o.b_2;
import d.o.r;
import app.db.migration.i_2;
import app.db.migration.l_2;

import g.a.g_2;
import g.a.r.j_2;
import g.a.s.e.c.p;
import g.a.w.a;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import n.z;

/**
 * Holds the CGMService connection, login handling, sensor removal and the trend calculation for
 * the current sensor session.
 */
public class MainViewModel extends b_2
{
    private CGMService bgReaderService;
    private final Application context;
    private g.a.p.b_2 disposable = new g.a.p.b_2();
    public r<AuthStatus> authStatus = new r<>();
    private final SyncRepository networkModule;
    private SensorBuckledNotifier notificationsSensorBuckledFaultModule;

    public MainViewModel(Application application)
    {
        super(application);

        // Must be set before checkSession, which uses it to send the heartbeat.
        networkModule = new StubNetworkGateway(application);
        this.context = application;
        checkSession(application);

        notificationsSensorBuckledFaultModule = new SensorBuckledNotifier(application);

        // Start the reading service.
        Context context = application;
        // The service is started as well as bound, so it keeps running after onCleared unbinds.
        context.startService(new Intent(context, CGMService.class));
        context.bindService(new Intent(context, CGMService.class), mConnection, Context.BIND_IMPORTANT);
    }

    private void checkSession(Context context)
    {
        // Listen for the result.
        if (PreferenceUtils.getLoginResponse(context) != null)
        {
            // Only a stored login gets a heartbeat; the token is read from preferences on each
            // call and is "" if none was saved.
            disposable.c(this.networkModule.sendHeartbeat(context.getSharedPreferences("infinovo_sp", Context.MODE_PRIVATE).getString("http_token_key", ""))
                    .g(1L, TimeUnit.SECONDS)
                    .s(g.a.v.a.c)
                    .q(new SessionCheckConsumer(this),
                            new AuthErrorConsumer(this),
                            g.a.s.b.a.c,
                            g.a.s.b.a.d));
        }
        else
        {
            Log.d("jdoe", "No registered patient");
            authStatus.g(new AuthStatus(false, ""));
        }
    }

    /**
     * Only a code of 200 counts as success. The response, its id and the X-Auth-Token header value
     * are then saved and true is returned.
     */
    public Boolean handleLoginResponse(z response)
    {
        if (response.a_4.x == 200)
        {
            PreferenceUtils.saveLoginResponse(context, (LoginRequestResponse) response.b);
            PreferenceUtils.putString(context, "patient_uuid_key", ((LoginRequestResponse) response.b).getId());
            PreferenceUtils.putString(context, "http_token_key", response.a_4.x1.l("X-Auth-Token"));
            Log.d("jdoe", "Login success!");
            return true;
        } else
        {
            Log.e("jdoe", "Login Failed: " + response.c);
            return false;
        }
    }

    public interface IRemoveSensorCallback
    {
        void onRemoveSensorSuccess();
    }

    /**
     * Each connect and disconnect is pushed to serviceReadySubject so observers can follow the
     * bound service.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            CGMService.CgmBinder binder = (CGMService.CgmBinder) service;
            bgReaderService = binder.service;
            serviceReadySubject.onNext(bgReaderService);
            Log.e("jdoe", "ServiceBound: " + bgReaderService.binder.isBinderAlive());
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            serviceReadySubject.onNext(bgReaderService);
            bgReaderService = null;
        }
    };

    public a<CGMService> serviceReadySubject = new a<>();
    public a<Integer> getHistorySubject = a.v(-100);

    public g_2<Boolean> loginUser(LoginRequestModel loginRequestModel)
    {
        // Mapped through handleLoginResponse, so subscribers see true only after the login has
        // been saved.
        return this.networkModule.login(loginRequestModel).m(this::handleLoginResponse);
    }

    public void syncRecords() {
    }

    /**
     * Emits (trend level, flag) for the stored transmitter and session. The flag is false with
     * fewer than two recent readings or any calibration among them, and true when the last two
     * readings are nearly equal.
     */
    public g_2<Pair<Integer, Boolean>> getTrend()
    {
        final String transmitterID = PreferenceUtils.getPreferences(context).getString("transmitter_id_key", "");
        // session_start_time is stored in seconds, but startTime columns are compared in
        // milliseconds, hence toMillis below; 1,700,000,000 s becomes 1,700,000,000,000 ms.
        final long sessionStartTime = PreferenceUtils.getLong(context, "session_start_time", 0);

        // Latest non-calibration reading of the current session.
        BgReadingDaoImpl lastReadingDao = (BgReadingDaoImpl) InfinovoDb.getInstance(getApplication()).getBuckledExceptionDao();
        i_2 lastReadingQuery = i_2.e("SELECT * from bg_readings_table WHERE isCalibration = 0 AND value > 0 AND transmitterId = ? AND startTime = ? ORDER BY time DESC LIMIT ?", 3);
        if (transmitterID == null)
        {
            lastReadingQuery.m(1);
        }
        else
        {
            lastReadingQuery.o(1, transmitterID);
        }
        lastReadingQuery.l(2, TimeUnit.SECONDS.toMillis(sessionStartTime));
        lastReadingQuery.l(3, 1);

        return l_2.a(lastReadingDao.database, false, new String[]{"bg_readings_table"}, new BgReadingCursorTask(lastReadingDao, lastReadingQuery))
                .t(new j_2<List<BgReading>, g.a.j_2<List<BgReading>>>()
                {
                    @Override
                    public g.a.j_2<List<BgReading>> apply(List<BgReading> readingList)
                    {
                        // Non-abnormal readings of the last six minutes, oldest first.
                        BgReadingDaoImpl recentReadingsDao = (BgReadingDaoImpl) InfinovoDb.getInstance(getApplication()).getBuckledExceptionDao();
                        i_2 recentReadingsQuery = i_2.e("SELECT * from bg_readings_table WHERE  time > ? AND transmitterId = ? AND startTime = ? AND isAbnormal = 0 ORDER BY time ASC", 3);
                        // Only readings newer than six minutes before now, by wall-clock time, are
                        // used.
                        recentReadingsQuery.l(1, System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(6L));
                        if (transmitterID == null)
                        {
                            recentReadingsQuery.m(2);
                        }
                        else
                        {
                            recentReadingsQuery.o(2, transmitterID);
                        }
                        recentReadingsQuery.l(3, TimeUnit.SECONDS.toMillis(sessionStartTime));
                        return l_2.a(recentReadingsDao.database, false, new String[]{"bg_readings_table"}, new BgReadingNonAbnormalTask(recentReadingsDao, recentReadingsQuery));
                    }
                })
                .m(new j_2<List<BgReading>, Pair<Integer, Boolean>>()
                {
                    @Override
                    public Pair<Integer, Boolean> apply(List<BgReading> orderedReadings)
                    {
                        // Two readings are needed to take a difference, so fewer gives (0, false).
                        if (orderedReadings.size() < 2) return new Pair<>(0, false);
                        List<BgReading> lastReadings = orderedReadings.subList(orderedReadings.size() - 2, orderedReadings.size());

                        // Immediately fail if any of the readings are calibration requests.
                        for (BgReading reading : orderedReadings)
                        {
                            // The whole window is checked, not just the last two, because this
                            // query does not exclude calibrations.
                            if (reading.isCalibration) return new Pair<>(0, false);
                        }

                        double diff = lastReadings.get(1).value - lastReadings.get(0).value;
                        // A change of at most this size in either direction is flat: for example
                        // 5.0 then 5.1 gives diff 0.1, so level 0 with flag true.
                        if (Math.abs(diff) <= 0.16666666666666666)
                            return new Pair<>(0, true);

                        int trendUnit = diff > 0.16666666666666666 ? 1 :
                                (diff < -0.16666666666666666 ? -1 : 0);
                        // The magnitude from getTrendLevel takes the sign of the change; 5.0 then
                        // 5.5 gives diff 0.5, so unit +1.
                        int trendLevel = (trendUnit * GlucoseFormatter.getTrendLevel(lastReadings.get(1).value, lastReadings.get(0).value));

                        double[] nodeX = new double[lastReadings.size()];
                        double[] nodeY = new double[lastReadings.size()];
                        for (int i = 0; i < lastReadings.size(); i++)
                        {
                            nodeX[i] = lastReadings.get(i).value;
                            nodeY[i] = (i+1);
                        }
                        double[] regressionOrdered = GlucoseFormatter.linearRegression(nodeY, nodeX);

                        nodeX = Arrays.copyOfRange(nodeX, nodeX.length-1, nodeX.length);
                        nodeY = Arrays.copyOfRange(nodeY, 0, 1);
                        double[] regressionLatest = GlucoseFormatter.linearRegression(nodeY, nodeX);

                        boolean trendSameSlopeSign = trendLevel > 0
                                ? ((regressionOrdered[0] < 0) && (regressionLatest[0] < 0) && (regressionOrdered[0] < regressionLatest[0]))
                                : ((regressionOrdered[0] > 0) && (regressionLatest[0] > 0) && (regressionOrdered[0] > regressionLatest[0]));

                        return new Pair<>(trendLevel, !trendSameSlopeSign);
                    }
                });
    }


    public g.a.p.c_2 removeSensor(IRemoveSensorCallback callback)
    {
        // Read before clearSensor so the snoozed-alarm cleanup still gets the removed sensor's
        // uuid and session start.
        final String uuid = PreferenceUtils.getUuid(getApplication());
        final long session_start_time = PreferenceUtils.getSessionStartTime(getApplication());

        disconnect();
        PreferenceUtils.clearSensor(getApplication());
        restartComms();

        ClearSnoozedAlarmsTask task =  new ClearSnoozedAlarmsTask(this, uuid, session_start_time);

        // Success and error both clear the sensor again and call the callback, so it fires either
        // way; callback may be null.
        return new p<>(task)
                .s(g.a.v.a.c)
                .n(g.a.o.a.a.a())
                .q(res ->
                        {
                            PreferenceUtils.clearSensor(getApplication());
                            if (callback != null) callback.onRemoveSensorSuccess();
                        },

                        err ->
                        {
                            PreferenceUtils.clearSensor(getApplication());
                            if (callback != null) callback.onRemoveSensorSuccess();
                        },

                        g.a.s.b.a.c,
                        g.a.s.b.a.d);
    }

    /**
     * Runs off the main thread because it writes the database. The single stored row is updated
     * with its dbId kept, or a row is inserted when none exists.
     */
    public void updatebgreadingHiLoUnit(Context context, PatientSettings readingResult) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                BgreadingHiLoUnitModel bgreadingHiLoUnitModelNetwork = ((HiLoUnitDaoImpl) InfinovoDb.getInstance(context).getPatientEventDao()).loadAll();
                BgreadingHiLoUnitModel bgreadingHiLoUnitModel = new BgreadingHiLoUnitModel();
                bgreadingHiLoUnitModel.highThreshold = readingResult.highThreshold;
                bgreadingHiLoUnitModel.lowThreshold = readingResult.lowThreshold;
                bgreadingHiLoUnitModel.unitsOfMeasure = readingResult.unitsOfMeasure;
                bgreadingHiLoUnitModel.synced = 0;
                bgreadingHiLoUnitModel.highAlarmValue = readingResult.highThresholdAlarm;

                if(bgreadingHiLoUnitModelNetwork!=null){
                    bgreadingHiLoUnitModel.dbId = bgreadingHiLoUnitModelNetwork.dbId;
                    ((HiLoUnitDaoImpl) InfinovoDb.getInstance(context).getPatientEventDao()).update(bgreadingHiLoUnitModel);
                }else {
                    ((HiLoUnitDaoImpl) InfinovoDb.getInstance(context).getPatientEventDao()).insert(bgreadingHiLoUnitModel);
                }

                // Set only after the update or insert has run.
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
        TransmitterBuckledExceptionModel.insertClickNotifyOnce(currentReading, previousReading, olderReading);
    }

    public void insertTransmitterBuckledFaultNotifyNextTimeRecord(BgReading currentReading, BgReading previousReading, BgReading olderReading)
    {
        TransmitterBuckledExceptionModel.insertClickNotifyNextTime(currentReading, previousReading, olderReading);
    }

    /**
     * Disconnects and stops the current service, then starts and binds a new one through the same
     * connection.
     */
    public void stopComms()
    {
        if (bgReaderService != null)
        {
            bgReaderService.disconnectDevice();
            bgReaderService.stopSelf();
        }
        getApplication().unbindService(mConnection);

        getApplication().startService(new Intent(getApplication(), CGMService.class));
        getApplication().bindService(new Intent(getApplication(), CGMService.class), mConnection, Context.BIND_IMPORTANT);
    }



    /**
     * Like stopComms, but without disconnecting the device or unbinding first.
     */
    public void restartComms() {
        if (bgReaderService != null) bgReaderService.stopSelf();

        getApplication().startService(new Intent(getApplication(), CGMService.class));
        getApplication().bindService(new Intent(getApplication(), CGMService.class), mConnection, Context.BIND_IMPORTANT);
    }

    public void stopScan()  {
        if (bgReaderService != null) bgReaderService.stopScanAndBroadcast("jdoe.scanning_canceled");
    }
    public void disconnect(){
        if (bgReaderService != null) bgReaderService.disconnectDevice();
    }


    @Override
    public void onCleared()
    {
        super.onCleared();

        // Unbinding leaves the started service running.
        getApplication().unbindService(mConnection);
        // Cleared so no method of this model reaches the service after it is gone.
        bgReaderService = null;

        networkModule.onSynced();

        disposable.d();
    }

    public void cancelSensorBuckledFaultNotify() {
        if (notificationsSensorBuckledFaultModule != null) {
            notificationsSensorBuckledFaultModule.cancelNotification();
        }
    }
}
