/*
 * Runs the Android foreground service that finds a glucose transmitter over Bluetooth LE, connects
 * to it, runs the authentication and session handshake as RxJava chains, and turns each incoming
 * reading into a stored Room row with abnormal flags, trend, alarms and notifications. Scan
 * results lead to a connection. The BLE manager then calls back into onDeviceConnected and
 * onDeviceReady, which runs the handshake, and each new reading arrives through onReadingReceived.
 * Disconnects and link loss re-arm a timer that restarts the scan. The state that ties these steps
 * together lives in the shared preferences file, under keys such as transmitter_id_key,
 * session_start_time, communication_interval and current_measurement_interval. The handshake
 * writes these keys, and prepareReading needs them before it can place a reading in time.
 * UI-facing state leaves the service through the BehaviorSubjects, and clients reach it through
 * CgmBinder.
 */
package melsatro.co.uk.infinivocgm.bg_service.cgm;

import melsatro.co.uk.infinivocgm.AlarmActivity;
import melsatro.co.uk.infinivocgm.bg_service.toolbox.BleProfileService;
import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.models.auth.PatientAlarmEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientSettings;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;
import melsatro.co.uk.infinivocgm.util.MyApplication;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import crypto.AesCbcDecryptor;
import app.ble.battery.BleLogManager;
import app.cgm.ble.task.AuthCheckFunction;
import app.cgm.ble.task.AuthResultCallable;
import app.glucose.monitor.core.ble.tasks.BluetoothStateCallable;
import app.cgm.ble.task.BuckledFaultNotifier;
import app.cgm.ble.task.ErrorPrinter;
import app.cgm.ble.task.CgmBleManager;
import app.cgm.ble.task.CgmCallbacks;
import app.cgm.ble.task.CgmCommandCallable;
import app.glucose.monitor.core.ble.tasks.ConnectSequenceConsumer;
import app.glucose.monitor.core.ble.tasks.ConnectSequenceErrorConsumer;
import app.cgm.ble.task.LastReadingMapper;
import app.cgm.ble.task.SyncSession;
import app.cgm.ble.task.DeviceIdMapper;
import app.cgm.ble.task.ErrorLogger;
import app.cgm.ble.task.FirmwareVersionMapper;
import app.cgm.ble.task.Last10ReadingMapper;
import app.cgm.ble.task.Last10ReadingsConsumer;
import app.cgm.ble.task.LastTenErrorHandler;
import app.cgm.ble.task.PreferenceUtils;
import app.cgm.ble.task.PrimaryServiceFetcher;
import app.cgm.ble.task.ReadFirmwareVersionCall;
import app.cgm.ble.task.ReadPreviousAbnormalTask;
import app.cgm.ble.task.ReadStatusByteCall;
import app.cgm.ble.task.ReadingCounterConsumer;
import app.cgm.ble.task.RecordCountFunction;
import app.cgm.ble.task.RecordsDownloadFunction;
import app.cgm.ble.task.SensorBuckledChecker;
import app.cgm.ble.task.SensorInfoFunction;
import app.cgm.ble.task.SensorPreferenceListener;
import app.cgm.ble.task.SensorResultCallable;
import app.cgm.ble.task.SensorStartFunction;
import app.cgm.ble.task.SensorStateFunction;
import app.cgm.ble.task.SensorStopFunction;
import app.glucose.monitor.core.ble.tasks.SessionExpiredRunnable;
import app.cgm.ble.task.SessionRecordsCallable;
import app.cgm.ble.task.SoftwareReadMapper;
import app.cgm.ble.task.StatusErrorLogger;
import app.cgm.ble.task.StatusResultCallable;
import app.cgm.ble.task.GetSensorInfoCall;
import app.cgm.ble.task.TimeSyncMapper;
import app.cgm.ble.task.TransmitterTimeMapper;
import app.alarm.dao.AlarmDao;
import app.alarm.dao.PatientAlarmEventDaoImpl;
import app.alarm.dao.BaseDao;
import app.alarm.dao.BgReadingDaoImpl;
import app.alarm.dao.SensorSessionDao;
import app.alarm.dao.SensorSessionDaoImpl;
import app.model.BluetoothScanResult;
import app.model.SessionRecord;
import app.cgm.packet.DeviceBytesPacket;
import app.cgm.packet.MonthPacket;
import app.cgm.packet.SessionStartTimePacket;
import app.cgm.packet.ShortBytesPacket;
import app.alarm.AlarmNotifier;
import app.alarm.SensorBuckledNotifier;
import app.cloud.sync.RetrofitNetworkGateway;
import app.cloud.sync.SyncRepository;
import app.export.excel.AlarmTracker;
import app.export.excel.GlucoseFormatter;

import com.infinovo.android.R;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.subjects.BehaviorSubject;

import androidx.room.RoomSQLiteQuery;


import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.crypto.spec.IvParameterSpec;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;
import no.nordicsemi.android.log.Logger;

/**
 * A BLE profile service that is also the CgmCallbacks target of its own CgmBleManager, so manager
 * events come back here on the overridden callbacks. The MissingPermission lint check is switched
 * off for the whole class, so none of its Bluetooth calls checks runtime permissions itself.
 */
@SuppressLint("MissingPermission")
public class CGMService extends BleProfileService implements CgmCallbacks {
    public static final int NO_ID = 0;
    public static final long SESSION_MAX_SECONDS = TimeUnit.HOURS.toSeconds(12L);

    /**
     * Created in onCreate; onDestroy calls onSynced on it, so it must exist before the service is
     * torn down.
     */
    public SyncRepository dataStore;
    /**
     * Owns the foreground notification and the reading notifications. It is assigned in onCreate
     * before startScan, which shows a notification through it, so that order must be kept.
     */
    public AlarmNotifier notificationHelper;
    public SensorBuckledNotifier alarmNotifier;
    /**
     * The last reading that evaluateAlarms processed; a later call with a reading of the same time
     * returns early, which stops the same sample from raising an alarm twice.
     */
    public BgReading lastReading;
    public BgReading latestReading;
    public String statusText;
    /**
     * Set true in onDeviceReady and cleared again by scheduleReconnect and onError, so it is true
     * only between a finished connection and the next failure or reconnect.
     */
    public boolean deviceReady;
    /**
     * Holds the device challenge from the first legacy authentication round, so that the second
     * round, which runs in a later flatMap stage, can fold the same challenge into its HMAC input.
     */
    public byte[] sensorKey;
    /**
     * The reconnect timer and its task. scheduleReconnect replaces both, and a message with what
     * == 100 to timeoutHandler cancels both.
     */
    public TimerTask scanTimerTask;
    public Timer scanTimer;
    /**
     * The session start in seconds, set from the handshake result in onDeviceReady and written to
     * session_start_time by both connectSensor and onDeviceReady.
     */
    public long sessionStartSeconds;
    /**
     * This class only reads these two intervals, when it stores a session or computes warmUpTime.
     * Their product feeds the reading time formula in prepareReading through the preferences they
     * are copied to.
     */
    public long communicationInterval;
    public long measurementInterval;
    public long warmUpTime;
    /**
     * Two 18-byte command frames of the legacy handshake. Each holds two header bytes followed by
     * one half of the authentication bytes, and they are sent one after the other, the second only
     * after the device answers the first.
     */
    public byte[] commandFrameFirst;
    public byte[] commandFrameSecond;
    /**
     * Assigned in initializeManager. Every handshake, record request and disconnect in this class
     * goes through it.
     */
    public CgmBleManager cgmManager;
    public final CgmBinder binder = new CgmBinder();

    /**
     * Connection state as published here: 0 after a disconnect, 1 once connected, 2 while
     * connecting and -1 after link loss.
     */
    public BehaviorSubject<Integer> connectionStateSubject = BehaviorSubject.create();
    public BehaviorSubject<BluetoothScanResult> sensorDataSubject = BehaviorSubject.create();
    /**
     * Alert code from onReadingReceived's session check: 0 or 1 when an ended session delivers a
     * zero reading (1 once the session end has passed), and 2 when the session's expire time has
     * passed.
     */
    public BehaviorSubject<Integer> alertTypeSubject = BehaviorSubject.createDefault(0);
    public BehaviorSubject<SensorStatus> sensorStatusSubject = BehaviorSubject.createDefault(SensorStatus.UNKNOWN);
    /**
     * Starts at (0, -100), and the same pair is pushed again on every disconnect and link loss, so
     * subscribers see the reset value whenever the link drops.
     */
    public BehaviorSubject<Pair<Integer, Integer>> signalSubject = BehaviorSubject.createDefault(new Pair<>(0, -100));
    public BehaviorSubject<Integer> batteryLevelSubject = BehaviorSubject.create();
    public io.reactivex.subjects.PublishSubject<String> dfuStatusSubject = io.reactivex.subjects.PublishSubject.create();

    /**
     * Starts as NONE with no reading; onCreate pushes HIDE_NOTIFY, so a subscriber joining after
     * creation first sees HIDE_NOTIFY.
     */
    public final BehaviorSubject<Pair<SensorBuckledFaultNotifyStatus, BgReading>> buckledFaultSubject = BehaviorSubject.createDefault(
            Pair.create(SensorBuckledFaultNotifyStatus.NONE, null));

    public BehaviorSubject<Boolean> bluetoothEnabledSubject = BehaviorSubject.create();
    /**
     * Registered on the preferences file in onCreate and unregistered in onDestroy; between the
     * two it receives every preference change the service makes.
     */
    public SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SensorPreferenceListener(this);

    /**
     * Turns DFU library callbacks into human-readable status strings on dfuStatusSubject, and
     * completion or failure into dfuCompletedSubject. The anonymous class uses
     * dfuCompletedSubject, which is declared further down. This is legal because the field is only
     * read inside callback bodies, which run after construction, once every field initializer has
     * run.
     */
    public final DfuProgressListener dfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDfuCompleted(String deviceAddress) {
            super.onDfuCompleted(deviceAddress);
            Log.w("dfu", "progress: COMPLETED!");
            dfuCompletedSubject.onNext(true);
            dfuStatusSubject.onNext("Upload complete. Please wait...");
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            super.onError(deviceAddress, error, errorType, message);
            Log.w("dfu", "error! ---> error:" + error + ", errorType: " + errorType + ", message: " + message);
            // A PublishSubject that receives onError is terminated, so any later DFU completion is
            // not delivered to its subscribers.
            dfuCompletedSubject.onError(new Throwable(message));
            dfuStatusSubject.onNext("Upload error!");
        }

        @Override
        public void onDeviceConnecting(String deviceAddress) {
            Log.w("dfu", "connecting");
            dfuStatusSubject.onNext("Connecting...");
        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            Log.w("dfu", "starting");
            dfuStatusSubject.onNext("Starting upload...");
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            super.onProgressChanged(deviceAddress, percent, speed, avgSpeed, currentPart, partsTotal);
            Log.w("dfu", "progress: " + percent);
            // Progress text joins the percent and the current speed, e.g. 42 and 12.5 give "42%
            // @12.5kb/sec".
            dfuStatusSubject.onNext(percent + "% @" + speed + "kb/sec");
        }
    };

    public io.reactivex.subjects.PublishSubject<Boolean> dfuCompletedSubject = io.reactivex.subjects.PublishSubject.create();
    /**
     * Created with the looper of the thread that constructs the service; stopScanAndBroadcast
     * clears every pending callback and message on it.
     */
    public Handler mainHandler = new Handler();

    /**
     * Only logs bond transitions (bonding, bonded, none) and changes no state.
     */
    public BroadcastReceiver bondStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_BONDING:
                        Log.d("BlueToothTestActivity", "it is pairing");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log.d("BlueToothTestActivity", "finish");
                        break;
                    case BluetoothDevice.BOND_NONE:
                        Log.d("BlueToothTestActivity", "cancel");
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Mirrors adapter power into bluetoothEnabledSubject and, when the adapter comes on and a
     * transmitter id is stored, restarts the scan for it. Nothing else restarts scanning after
     * startScan finds the adapter off.
     */
    public BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action != null) {
                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    // Reads the adapter's current state rather than the intent's extra, so the
                    // value is whatever the adapter reports when the broadcast is handled.
                    final int state = BluetoothAdapter.getDefaultAdapter().getState();
                    switch (state) {
                        case BluetoothAdapter.STATE_ON:
                            bluetoothEnabledSubject.onNext(true);
                            String id = PreferenceUtils.getString(CGMService.this, "transmitter_id_key", "");
                            if (!id.isEmpty()) {
                                startScan(id, 2);
                            }
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                        case BluetoothAdapter.STATE_OFF:
                            bluetoothEnabledSubject.onNext(false);
                            break;
                    }
                }
            }
        }
    };

    /**
     * Handles the notification's disconnect action. A connected manager whose state is neither 0
     * nor 3 gets a queued disconnect. A connected manager in state 0 or 3 is closed directly, and
     * the disconnect callback is run by hand. With no connection at all the whole service stops.
     */
    public final BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.i(logSession, "[Notification] Disconnect action pressed");
            BleLogManager<?> manager = bleManager;
            if (manager != null && manager.isConnected()) {
                int connectionState = manager.getConnectionState();
                if (connectionState != 0 && connectionState != 3) {
                    no.nordicsemi.android.ble.DisconnectRequest request = manager.disconnect();
                    request.enqueue();
                } else {
                    manager.close();
                    onDeviceDisconnected(bluetoothDevice);
                }
            } else {
                stopSelf();
            }
        }
    };

    /**
     * Matched as a case-insensitive substring of advertised device names, so "ab12" also matches a
     * device named "XAB123".
     */
    public String scanTargetName = "";

    /**
     * Scan results are already filtered to the CGM service UUID. The first device whose name
     * contains scanTargetName ends the scan and cancels the reconnect timer before the pin check
     * runs. A pin mismatch therefore leaves no scan or timer running until something calls
     * startScan again.
     */
    public ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            Log.e("devapp", "scanResult: " + result.getDevice().getName());
            if (result.getDevice() != null && result.getDevice().getName() != null
                    && result.getDevice().getName().toUpperCase().contains(scanTargetName.toUpperCase())) {
                stopScanAndBroadcast("devapp.scanning_stopped");
                // Message 100 makes timeoutHandler cancel and drop both the reconnect TimerTask
                // and its Timer.
                timeoutHandler.sendEmptyMessage(100);
                // the pin is derived from the device address
                String pinCodeTemp = PreferenceUtils.getString(CGMService.this, "cgm_pin", "");
                // An empty stored pin skips the comparison and falls through to the incorrect-pin
                // toast and SCANNING_FAILED.
                if (!TextUtils.isEmpty(pinCodeTemp)) {
                    String sn = result.getDevice().getAddress();
                    // The colon-separated address, e.g. "AA:BB:CC:DD:EE:FF", becomes the
                    // 12-character hex string "AABBCCDDEEFF" and then 6 bytes. That byte array
                    // goes through AesCbcDecryptor.hmacSha256, and only the first two output bytes
                    // are used.
                    byte[] bytes = AesCbcDecryptor.hmacSha256(hexStringToBytes(sn.replace(":", "")));
                    byte[] pinBytes = new byte[2];
                    pinBytes[0] = bytes[0];
                    pinBytes[1] = bytes[1];

                    StringBuilder pinCode = new StringBuilder("");
                    // Each of the two bytes becomes two lowercase hex digits, with a zero added
                    // for values under 16. For example, bytes 0x0A and 0xF3 give "0af3", which is
                    // compared with the stored pin ignoring case.
                    for (int i = 0; i < 2; i++) {
                        String hex = Integer.toHexString(pinBytes[i] & 0xFF);
                        if (hex.length() < 2) {
                            pinCode.append(0);
                        }
                        pinCode.append(hex);
                    }
                    if (pinCode.toString().equalsIgnoreCase(pinCodeTemp)) {
                        deviceName = result.getDevice().getName();
                        // A fresh BluetoothDevice is fetched from the adapter by address, and
                        // bluetoothDevice is set here so that the later callbacks and broadcasts
                        // carry this device.
                        BluetoothDevice remoteDevice = BluetoothAdapter.getDefaultAdapter()
                                .getRemoteDevice(result.getDevice().getAddress());
                        bluetoothDevice = remoteDevice;
                        BleLogManager<?> manager = bleManager;
                        if (manager != null && remoteDevice != null) {
                            // Connecting needs the GATT callbacks that initializeManager installs;
                            // without them this throws with the given message instead of
                            // connecting.
                            Objects.requireNonNull(manager.getGattCallbacks(),
                                    "Set callbacks using setGattCallbacks(E callbacks) before connecting");
                            no.nordicsemi.android.ble.ConnectRequest request = manager.connect(remoteDevice);
                            request.useAutoConnect(false);
                            request.useAutoConnect(true);
                            // The library retries a failed connect up to 3 times, 100 ms apart,
                            // before the request fails.
                            request.retry(3, 100);
                            request.enqueue();
                        }
                        // Returning here skips the failure toast below, which runs only when the
                        // pin is empty or does not match.
                        return;
                    }
                }
                Toast.makeText(CGMService.this,
                        getResources().getString(R.string.incorrect_pin_alert), Toast.LENGTH_LONG).show();
                sensorStatusSubject.onNext(SensorStatus.SCANNING_FAILED);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // A failed scan tells local listeners that scanning stopped and reports
            // SCANNING_FAILED. No retry is scheduled here.
            Intent intent = new Intent("devapp.scanning_stopped");
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(CGMService.this).sendBroadcast(intent);
            sensorStatusSubject.onNext(SensorStatus.SCANNING_FAILED);
            Log.e("devapp", "Scan failed, reason: " + errorCode);
        }
    };

    /**
     * Bound to the looper of the thread that creates the service. Only what == 100 does anything,
     * and it cancels the reconnect timer. The reconnect TimerTask sends what == 0, which is
     * ignored.
     */
    public Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                if (scanTimerTask != null) {
                    scanTimerTask.cancel();
                    scanTimerTask = null;
                }

                if (scanTimer != null) {
                    scanTimer.cancel();
                    scanTimer = null;
                }
            }
        }
    };

    /**
     * One core thread, a maximum of three, and an unbounded queue. A ThreadPoolExecutor only adds
     * threads beyond the core when its queue is full, so tasks run one at a time in submission
     * order. Rejection can only happen after shutdown, and CallerRunsPolicy then discards the
     * task, so anything submitted after onDestroy is dropped.
     */
    public ExecutorService executor = new ThreadPoolExecutor(1, 3,
            0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(),
            new ThreadPoolExecutor.CallerRunsPolicy());

    /**
     * Both counters are set to zero at the start of runConnectSequence, before its download stages
     * run.
     */
    public int pendingCount = 0;
    public int errorCount = 0;
    public int currentAverageSignal = 0;
    public int recentWindowSize = 11;
    public int syncCount = 0;
    public static int sharedState;

    /**
     * Completes a raw device reading in place and returns it: a time derived from its position in
     * the session, abnormal flags, session link, identifiers, units and time zones. The reading is
     * changed, and a ReadPreviousAbnormalTask may already be queued, even when the method ends up
     * returning null because no session start is stored.
     */
    public static BgReading prepareReading(CGMService service, BgReading reading, int sessionRecordId, boolean hasChecked,
            SessionRecord latestSession, boolean isTriggerUpload) {
        String transmitterId = service.getSharedPreferences("infinovo_sp", MODE_PRIVATE).getString("transmitter_id_key", "");
        long startTime = service.getSharedPreferences("infinovo_sp", MODE_PRIVATE).getLong("session_start_time", 0L);
        int count = reading.idWithinSession;
        long intervalMills = service.getSharedPreferences("infinovo_sp", MODE_PRIVATE).getLong("current_measurement_interval", 0L);
        service.getSharedPreferences("infinovo_sp", MODE_PRIVATE).getLong("sensor_warm_time", 0L);
        long intervalValue = service.getSharedPreferences("infinovo_sp", MODE_PRIVATE).getLong("communication_interval", 0L);
        // All inputs are in seconds, and the sum is converted to milliseconds below. With
        // idWithinSession 10, communication_interval 1, current_measurement_interval 180 and a
        // start of 1,000,000 it gives 10·1·180 + (1+42)·180 + 1,000,000 = 1,009,540. At
        // idWithinSession 60 the same formula equals the warm-up end that connectSensor stores.
        long bgReadingTime = count * intervalValue * intervalMills + (intervalValue + 42L) * intervalMills + startTime;
        if (isTriggerUpload) {
            // Trigger-upload readings are marked as pending upload before any check runs, and the
            // checks below never clear that flag for them.
            reading.waitUpload = true;
        }

        // reading data abnormal decide
        if (!hasChecked) {
            // Runs before the abnormal check because it may persist a buckled flag and abnormal
            // type on the session record, and the post-warm-up override below reads both.
            boolean buckledFaultCurrent = service.checkIsCgmSessionFault(latestSession, reading);
            reading.time = TimeUnit.SECONDS.toMillis(bgReadingTime);
            // The current is scaled by 100 and truncated to int, e.g. 1.239 becomes 123.
            reading.rawValue = (int) (reading.readingCurrent * 100.0);
            if (service.checkAbnormalData(reading)) {
                reading.isAbnormal = true;
            } else {
                reading.isAbnormal = false;
                if (!isTriggerUpload) {
                    // Only normal readings outside a trigger upload queue this task. It runs on
                    // the single-threaded executor, so such tasks complete in arrival order.
                    service.executor.execute(new ReadPreviousAbnormalTask(service, reading, transmitterId, startTime));
                }
            }
            // After warm-up, a session already known as buckled overrides checkAbnormalData's
            // verdict with the session's abnormal type. latestSession is non-null here because
            // checkIsCgmSessionFault returns false for a null session.
            if (reading.idWithinSession > 60 && buckledFaultCurrent) {
                reading.isAbnormal = true;
                reading.abnormalType = latestSession.abnormalType;
            }
        }
        reading.sessionId = sessionRecordId;
        // Formats in the device's default time zone with a numeric offset, e.g. a string ending in
        // "+0100".
        reading.timeString = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date(reading.time));
        // A new random UUID is drawn on each call, so preparing the same device reading twice
        // yields two different row ids.
        reading.id = UUID.randomUUID().toString();
        PatientSettings patientSettings = PreferenceUtils.getPatientSettings(service);
        String patientId = service.getSharedPreferences("infinovo_sp", MODE_PRIVATE).getString("patient_uuid_key", "");
        String sensorId = service.getSharedPreferences("infinovo_sp", MODE_PRIVATE).getString("sensor_id__key", "");
        reading.patientId = patientId;
        reading.transmitterId = transmitterId;
        reading.startTime = TimeUnit.SECONDS.toMillis(startTime);
        reading.sensorId = sensorId;
        // Units come from patient settings: 0 maps to "mmol" and any other value to "mg".
        reading.unitsOfMeasure = patientSettings.unitsOfMeasure == 0 ? "mmol" : "mg";
        reading.dataTimeZone = GlucoseFormatter.currentTimeZone();
        // Double.parseDouble throws NumberFormatException if timeZone2 holds a non-numeric string;
        // the literal is only the fallback when the key is absent.
        reading.startTimeZone = Double.parseDouble(service.getSharedPreferences("infinovo_sp", MODE_PRIVATE).getString("timeZone2", "236"));
        // Callers treat null as "no session yet". Until the handshake stores session_start_time,
        // every reading ends here.
        if (startTime == 0L)
            return null;
        return reading;
    }

    /**
     * Derives a trend code from the previous stored reading of the session. It returns 0 when
     * there is no previous reading, or when a calibration lies between the previous reading and
     * this one. Otherwise it maps a signed level to a code: 3→1, 2→2, 1→3, 0→4, -1→5, -2→6, -3→7,
     * and any other level leaves 0.
     */
    public static int computeTrend(CGMService cgmService, BgReading reading) {
        int trend = 0;
        String transmitterId = cgmService.getSharedPreferences("infinovo_sp", MODE_PRIVATE).getString("transmitter_id_key", "");
        long startTime = cgmService.getSharedPreferences("infinovo_sp", MODE_PRIVATE).getLong("session_start_time", 0L);
        BaseDao dao = InfinovoDb.getInstance(cgmService).getBgReadingDao();
        List<BgReading> readingList = ((BgReadingDaoImpl) dao).getSessionReadings(reading.idWithinSession - 1, transmitterId,
                TimeUnit.SECONDS.toMillis(startTime));

        if (readingList.size() >= 1) {
            // Only the last element of the returned list is kept, and it is used as the previous
            // reading.
            readingList = readingList.subList(readingList.size() - 1, readingList.size());
            List<BgReading> warmupList = ((BgReadingDaoImpl) InfinovoDb.getInstance(cgmService).getBgReadingDao())
                    .getCalibrationsInRange(readingList.get(0).time, reading.time, transmitterId, TimeUnit.SECONDS.toMillis(startTime));
            if (warmupList.size() <= 0) {
                double curReading = reading.value;
                double preReading = readingList.get(0).value;

                // Differences within ±0.5/3 (about 0.1667) count as flat and force level 0, so the
                // code is 4 whatever trendLevel returns. For example, current 7.0 against previous
                // 6.5 gives +0.5, so the sign is +1; if trendLevel then returns 2, the level is 2
                // and the trend code is 2.
                int preferSwitch = Math.abs(curReading - preReading) <= 0.5 / 3 ? 0 :
                        (curReading - preReading > 0.5 / 3 ? 1 : -1);

                int trendValue = GlucoseFormatter.trendLevel(curReading, preReading) * preferSwitch;
                switch (trendValue) {
                    case 1:
                        trend = 3;
                        break;
                    case -1:
                        trend = 5;
                        break;
                    case 2:
                        trend = 2;
                        break;
                    case -2:
                        trend = 6;
                        break;
                    case 3:
                        trend = 1;
                        break;
                    case -3:
                        trend = 7;
                        break;
                    case 0:
                        trend = 4;
                        break;
                    default:
                        break;
                }
            }
        }
        return trend;
    }

    /**
     * Compares the stored session end (in seconds) with the current time, and starts one raw
     * thread with SessionExpiredRunnable once the end has passed. The status guard stops further
     * threads only after something publishes SENSOR_DUE_TO; until then each call past the end
     * starts another thread.
     */
    public static void checkSensorExpiry(CGMService service) {
        long sessionEndTime = GlucoseFormatter.getSessionEndSeconds(service.getApplicationContext());
        long sessionStartTime = PreferenceUtils.getLong(service.getApplicationContext(), "session_start_time", 0L);
        if (sessionEndTime < TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
                && service.sensorStatusSubject.getValue() != SensorStatus.SENSOR_DUE_TO) {
            new Thread(new SessionExpiredRunnable(service, sessionStartTime)).start();
        }
    }

    /**
     * Revisits readings still flagged waitUpload for the current session in three passes. Pass one
     * covers warm-up readings 1 to 60. Pass two covers post-warm-up readings whose coefficient of
     * variation is still missing. Pass three clears waitUpload on every reading that did not end
     * up pending again. It queries Room synchronously, and Room refuses main-thread queries unless
     * the database allows them, so callers must use a background thread. It ends by re-running the
     * buckled check on the newest reading.
     */
    public static void updateWaitUploadReadings(CGMService cgmService) {
        String transmitterId = cgmService.getSharedPreferences("infinovo_sp", MODE_PRIVATE).getString("transmitter_id_key", "");
        long startTime = cgmService.getSharedPreferences("infinovo_sp", MODE_PRIVATE).getLong("session_start_time", 0L);
        List<Integer> warmupStatusList = new ArrayList<>();

        // readings of the warm-up period still waiting for upload
        BgReadingDaoImpl warmupDao = (BgReadingDaoImpl) InfinovoDb.getInstance(cgmService).getBgReadingDao();
        // The third bound value is 61, and together with "idWithinSession > 0" it limits this
        // query to warm-up readings 1 through 60, oldest first.
        RoomSQLiteQuery warmupQuery = RoomSQLiteQuery.acquire("SELECT * from bg_readings_table WHERE  transmitterId = ? AND startTime = ? AND waitUpload = 1 AND isCalibration = 0 AND idWithinSession < ? AND idWithinSession > 0 ORDER BY idWithinSession ASC",
                3);
        if (transmitterId == null) {
            warmupQuery.bindNull(1);
        } else {
            warmupQuery.bindString(1, transmitterId);
        }
        // Reading rows store startTime in milliseconds, while the preference holds seconds, so
        // every query here converts before binding.
        warmupQuery.bindLong(2, TimeUnit.SECONDS.toMillis(startTime));
        warmupQuery.bindLong(3, 61);
        warmupDao.database.assertNotSuspendingTransaction();
        Cursor warmupCursor = androidx.room.util.DBUtil.query(warmupDao.database, warmupQuery, false);
        List<BgReading> warmupList;
        try {
            // getColumnIndexOrThrow fails the whole call if bg_readings_table lacks a column. The
            // same row mapping is repeated in every hand-written query of this class, so a new
            // BgReading column has to be added to each copy to be read back.
            int colTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(warmupCursor, "time");
            int colTimeString = androidx.room.util.CursorUtil.getColumnIndexOrThrow(warmupCursor, "timeString");
            int colValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(warmupCursor, "value");
            int colId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(warmupCursor, "id");
            int colByteArray = androidx.room.util.CursorUtil.getColumnIndexOrThrow(warmupCursor, "byteArray");
            int colPatientId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(warmupCursor, "patientId");
            int colRawValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(warmupCursor, "rawValue");
            int colSensorId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(warmupCursor, "sensorId");
            int colTransmitterId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(warmupCursor, "transmitterId");
            int colUnits = androidx.room.util.CursorUtil.getColumnIndexOrThrow(warmupCursor, "unitsOfMeasure");
            int colTrend = androidx.room.util.CursorUtil.getColumnIndexOrThrow(warmupCursor, "trend");
            int colSessionId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(warmupCursor, "sessionId");
            int colIdWithinSession = androidx.room.util.CursorUtil.getColumnIndexOrThrow(warmupCursor, "idWithinSession");
            int colReadingCurrent = androidx.room.util.CursorUtil.getColumnIndexOrThrow(warmupCursor, "readingCurrent");
            int colIsCalibration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(warmupCursor, "isCalibration");
            int colIsSynced = androidx.room.util.CursorUtil.getColumnIndexOrThrow(warmupCursor, "isSynced");
            int colStartTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(warmupCursor, "startTime");
            int colIsAbnormal = androidx.room.util.CursorUtil.getColumnIndexOrThrow(warmupCursor, "isAbnormal");
            int colIsWaitShow = androidx.room.util.CursorUtil.getColumnIndexOrThrow(warmupCursor, "isWaitShow");
            int colIsGetInHistory = androidx.room.util.CursorUtil.getColumnIndexOrThrow(warmupCursor, "isGetInHistory");
            int colTimeZone = androidx.room.util.CursorUtil.getColumnIndexOrThrow(warmupCursor, "timeZone");
            int colStartTimeZone = androidx.room.util.CursorUtil.getColumnIndexOrThrow(warmupCursor, "startTimeZone");
            int colDataTimeZone = androidx.room.util.CursorUtil.getColumnIndexOrThrow(warmupCursor, "dataTimeZone");
            int colIsHistoryExport = androidx.room.util.CursorUtil.getColumnIndexOrThrow(warmupCursor, "isHistoryExport");
            int colWaitUpload = androidx.room.util.CursorUtil.getColumnIndexOrThrow(warmupCursor, "waitUpload");
            int colCv = androidx.room.util.CursorUtil.getColumnIndexOrThrow(warmupCursor, "cv");
            int colAbnormalType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(warmupCursor, "abnormalType");
            warmupList = new ArrayList<>(warmupCursor.getCount());
            while (warmupCursor.moveToNext()) {
                BgReading item = new BgReading(warmupCursor.getLong(colTime), warmupCursor.getDouble(colValue));
                item.timeString = warmupCursor.getString(colTimeString);
                item.id = warmupCursor.getString(colId);
                item.byteArray = warmupCursor.getString(colByteArray);
                item.patientId = warmupCursor.getString(colPatientId);
                item.rawValue = warmupCursor.getInt(colRawValue);
                item.sensorId = warmupCursor.getString(colSensorId);
                item.transmitterId = warmupCursor.getString(colTransmitterId);
                item.unitsOfMeasure = warmupCursor.getString(colUnits);
                item.trend = warmupCursor.getDouble(colTrend);
                item.sessionId = warmupCursor.getInt(colSessionId);
                item.idWithinSession = warmupCursor.getInt(colIdWithinSession);
                item.readingCurrent = warmupCursor.getDouble(colReadingCurrent);
                item.isCalibration = warmupCursor.getInt(colIsCalibration) != 0;
                item.isSynced = warmupCursor.getInt(colIsSynced) != 0;
                item.startTime = warmupCursor.getLong(colStartTime);
                item.isAbnormal = warmupCursor.getInt(colIsAbnormal) != 0;
                item.isWaitShow = warmupCursor.getInt(colIsWaitShow) != 0;
                item.isGetInHistory = warmupCursor.getInt(colIsGetInHistory) != 0;
                item.timeZone = warmupCursor.getInt(colTimeZone);
                item.startTimeZone = warmupCursor.getDouble(colStartTimeZone);
                item.dataTimeZone = warmupCursor.getDouble(colDataTimeZone);
                item.isHistoryExport = warmupCursor.getInt(colIsHistoryExport) != 0;
                item.waitUpload = warmupCursor.getInt(colWaitUpload) != 0;
                item.cv = warmupCursor.getDouble(colCv);
                item.abnormalType = warmupCursor.getInt(colAbnormalType);
                warmupList.add(item);
            }
        } finally {
            warmupCursor.close();
            warmupQuery.release();
        }
        if (!warmupList.isEmpty()) {
            // Walks the ascending list from its end, so the newest warm-up reading is rechecked
            // first.
            for (int i = warmupList.size() - 1; i >= 0; i--) {
                BgReading item = warmupList.get(i);
                // Recomputes isAbnormal, abnormalType and possibly waitUpload in place. A reading
                // that still lacks its full set of previous readings comes back with waitUpload
                // true and stays pending; any other has its new flags and cv written back.
                cgmService.checkAbnormalData(item);
                // wait history trigger update cv
                if (item.waitUpload)
                    warmupStatusList.add(item.idWithinSession);
                else
                    ((BgReadingDaoImpl) InfinovoDb.getInstance(cgmService).getBgReadingDao()).updateAbnormalFlags(transmitterId,
                            TimeUnit.SECONDS.toMillis(startTime), item.idWithinSession, item.isAbnormal,
                            item.abnormalType, item.cv);
            }
        }

        SensorSessionDao sessionDao = InfinovoDb.getInstance(cgmService).getSensorSessionDao();
        String sessionTransmitterId = PreferenceUtils.getTransmitterId(cgmService.getApplicationContext());
        long cgmStartTime = PreferenceUtils.getSessionStartSeconds(cgmService.getApplicationContext());
        ((SensorSessionDaoImpl) sessionDao).getSession(sessionTransmitterId, cgmStartTime);

        // Collects the post-warm-up ids whose CV still cannot be computed, so pass three leaves
        // them pending.
        List<Integer> cvNotComputeSuccessList = new ArrayList<>();
        BgReadingDaoImpl updateDao = (BgReadingDaoImpl) InfinovoDb.getInstance(cgmService).getBgReadingDao();
        RoomSQLiteQuery updateQuery = RoomSQLiteQuery.acquire("SELECT * from bg_readings_table WHERE  transmitterId = ? AND startTime = ? AND waitUpload = 1 AND isCalibration = 0 AND idWithinSession > ? ORDER BY idWithinSession ASC",
                3);
        if (transmitterId == null) {
            updateQuery.bindNull(1);
        } else {
            updateQuery.bindString(1, transmitterId);
        }
        updateQuery.bindLong(2, TimeUnit.SECONDS.toMillis(startTime));
        // Bound to 60, so this query covers only readings after warm-up (61 and up), oldest first.
        updateQuery.bindLong(3, 60);
        updateDao.database.assertNotSuspendingTransaction();
        Cursor updateCursor = androidx.room.util.DBUtil.query(updateDao.database, updateQuery, false);
        List<BgReading> updateList;
        try {
            int colTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(updateCursor, "time");
            int colTimeString = androidx.room.util.CursorUtil.getColumnIndexOrThrow(updateCursor, "timeString");
            int colValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(updateCursor, "value");
            int colId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(updateCursor, "id");
            int colByteArray = androidx.room.util.CursorUtil.getColumnIndexOrThrow(updateCursor, "byteArray");
            int colPatientId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(updateCursor, "patientId");
            int colRawValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(updateCursor, "rawValue");
            int colSensorId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(updateCursor, "sensorId");
            int colTransmitterId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(updateCursor, "transmitterId");
            int colUnits = androidx.room.util.CursorUtil.getColumnIndexOrThrow(updateCursor, "unitsOfMeasure");
            int colTrend = androidx.room.util.CursorUtil.getColumnIndexOrThrow(updateCursor, "trend");
            int colSessionId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(updateCursor, "sessionId");
            int colIdWithinSession = androidx.room.util.CursorUtil.getColumnIndexOrThrow(updateCursor, "idWithinSession");
            int colReadingCurrent = androidx.room.util.CursorUtil.getColumnIndexOrThrow(updateCursor, "readingCurrent");
            int colIsCalibration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(updateCursor, "isCalibration");
            int colIsSynced = androidx.room.util.CursorUtil.getColumnIndexOrThrow(updateCursor, "isSynced");
            int colStartTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(updateCursor, "startTime");
            int colIsAbnormal = androidx.room.util.CursorUtil.getColumnIndexOrThrow(updateCursor, "isAbnormal");
            int colIsWaitShow = androidx.room.util.CursorUtil.getColumnIndexOrThrow(updateCursor, "isWaitShow");
            int colIsGetInHistory = androidx.room.util.CursorUtil.getColumnIndexOrThrow(updateCursor, "isGetInHistory");
            int colTimeZone = androidx.room.util.CursorUtil.getColumnIndexOrThrow(updateCursor, "timeZone");
            int colStartTimeZone = androidx.room.util.CursorUtil.getColumnIndexOrThrow(updateCursor, "startTimeZone");
            int colDataTimeZone = androidx.room.util.CursorUtil.getColumnIndexOrThrow(updateCursor, "dataTimeZone");
            int colIsHistoryExport = androidx.room.util.CursorUtil.getColumnIndexOrThrow(updateCursor, "isHistoryExport");
            int colWaitUpload = androidx.room.util.CursorUtil.getColumnIndexOrThrow(updateCursor, "waitUpload");
            int colCv = androidx.room.util.CursorUtil.getColumnIndexOrThrow(updateCursor, "cv");
            int colAbnormalType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(updateCursor, "abnormalType");
            updateList = new ArrayList<>(updateCursor.getCount());
            while (updateCursor.moveToNext()) {
                BgReading item = new BgReading(updateCursor.getLong(colTime), updateCursor.getDouble(colValue));
                item.timeString = updateCursor.getString(colTimeString);
                item.id = updateCursor.getString(colId);
                item.byteArray = updateCursor.getString(colByteArray);
                item.patientId = updateCursor.getString(colPatientId);
                item.rawValue = updateCursor.getInt(colRawValue);
                item.sensorId = updateCursor.getString(colSensorId);
                item.transmitterId = updateCursor.getString(colTransmitterId);
                item.unitsOfMeasure = updateCursor.getString(colUnits);
                item.trend = updateCursor.getDouble(colTrend);
                item.sessionId = updateCursor.getInt(colSessionId);
                item.idWithinSession = updateCursor.getInt(colIdWithinSession);
                item.readingCurrent = updateCursor.getDouble(colReadingCurrent);
                item.isCalibration = updateCursor.getInt(colIsCalibration) != 0;
                item.isSynced = updateCursor.getInt(colIsSynced) != 0;
                item.startTime = updateCursor.getLong(colStartTime);
                item.isAbnormal = updateCursor.getInt(colIsAbnormal) != 0;
                item.isWaitShow = updateCursor.getInt(colIsWaitShow) != 0;
                item.isGetInHistory = updateCursor.getInt(colIsGetInHistory) != 0;
                item.timeZone = updateCursor.getInt(colTimeZone);
                item.startTimeZone = updateCursor.getDouble(colStartTimeZone);
                item.dataTimeZone = updateCursor.getDouble(colDataTimeZone);
                item.isHistoryExport = updateCursor.getInt(colIsHistoryExport) != 0;
                item.waitUpload = updateCursor.getInt(colWaitUpload) != 0;
                item.cv = updateCursor.getDouble(colCv);
                item.abnormalType = updateCursor.getInt(colAbnormalType);
                updateList.add(item);
            }
        } finally {
            updateCursor.close();
            updateQuery.release();
        }
        if (updateList.size() > 0) {
            for (BgReading item : updateList) {
                // Abnormal type 4 is what checkAbnormalData assigns to a non-high reading that
                // still needs a CV, so these are exactly the readings waiting for that value.
                if (PreferenceUtils.needsCvCheck(item) || item.abnormalType == 4) {
                    // The stored verdict is saved first, because a reading that was already
                    // abnormal keeps its abnormal state below (the double confirm).
                    int latestAbnormalType = item.abnormalType;
                    boolean latestIsAbnormal = item.isAbnormal;

                    List<String> last3ReadingIdWithinSession = new ArrayList<>();
                    // Builds the three preceding ids as strings, e.g. 75 gives "74", "73", "72";
                    // the k != 0 test can only drop an id when the reading's own id is 3 or less.
                    for (int k = item.idWithinSession - 1; k > item.idWithinSession - 4; k--) {
                        if (k != 0)
                            last3ReadingIdWithinSession.add(String.valueOf(k));
                    }
                    BaseDao dao4 = InfinovoDb.getInstance(cgmService).getBgReadingDao();
                    List<BgReading> last3ReadingList = ((BgReadingDaoImpl) dao4).findBySessionIds(
                            PreferenceUtils.getTransmitterId(cgmService.getApplicationContext()),
                            PreferenceUtils.getSessionStartMillis(cgmService.getApplicationContext()),
                            last3ReadingIdWithinSession);
                    // The CV is only computed when all three predecessors are stored. With fewer,
                    // the reading's flags are neither changed nor saved, and it stays pending if
                    // the CV check still applies.
                    if (last3ReadingList.size() == 3) {
                        // The array holds the current reading's current first, then the three
                        // predecessors in the order the DAO returned them.
                        double[] readingArray = new double[4];
                        readingArray[0] = item.readingCurrent;
                        for (int k = 0; k < last3ReadingList.size(); k++) {
                            readingArray[k + 1] = last3ReadingList.get(k).readingCurrent;
                        }
                        double cv = item.cv = PreferenceUtils.computeCv(readingArray);
                        // double confirm mechanism
                        if (latestIsAbnormal) {
                            item.isAbnormal = true;
                            if (latestAbnormalType != 0)
                                item.abnormalType = latestAbnormalType;
                        } else {
                            boolean isHighAbnormal = PreferenceUtils.isHighError(item);
                            boolean isUrgentLowAbnormal = PreferenceUtils.isUrgentLowError(item);
                            boolean isLowAbnormal = PreferenceUtils.isLowError(item);
                            // A high error alone is not enough: it must coincide with an
                            // urgent-low error, a low error, or a CV of at least 0.2. The type is
                            // then 1 for urgent-low, 2 for low and 3 for the CV case. For example,
                            // high true, urgent-low false, low false and cv 0.25 give type 3.
                            if (isHighAbnormal && (isUrgentLowAbnormal || isLowAbnormal || cv >= 0.2)) {
                                latestAbnormalType = 1;
                                if (!isUrgentLowAbnormal) {
                                    item.isAbnormal = true;
                                    if (isLowAbnormal) {
                                        latestAbnormalType = 2;
                                    } else {
                                        latestAbnormalType = 3;
                                    }
                                } else {
                                    item.isAbnormal = true;
                                }
                            } else {
                                // Every other combination clears the reading to normal with type
                                // 0, which also removes a pending type 4.
                                latestAbnormalType = 0;
                                item.isAbnormal = false;
                            }
                            item.abnormalType = latestAbnormalType;
                        }
                        ((BgReadingDaoImpl) InfinovoDb.getInstance(cgmService).getBgReadingDao()).updateAbnormalFlags(transmitterId,
                                TimeUnit.SECONDS.toMillis(startTime), item.idWithinSession, item.isAbnormal,
                                item.abnormalType, item.cv);
                    }
                    Log.i("CgmService", String.format("updateWaitUpload idWithSession=%s, abnormal=%s, abnormalType=%s, cv=%s",
                            item.idWithinSession, item.isAbnormal, item.abnormalType, item.cv));
                    // Asked again after the recompute, so a reading whose CV is now available
                    // drops out of the pending list and gets its waitUpload cleared in pass three.
                    if (PreferenceUtils.needsCvCheck(item))
                        cvNotComputeSuccessList.add(item.idWithinSession);
                }
            }
        }
        Log.i("CgmService", String.format("updateWaitUpload finish warmupListSize=%s, updateListSize=%s, warmupStatusList=%s, cvNotComputeSuccessList=%s",
                warmupList.size(), updateList.size(), warmupStatusList, cvNotComputeSuccessList));
        // The ids that must stay pending: warm-up readings still waiting for predecessors and
        // post-warm-up readings still waiting for a CV.
        List<Integer> allUpdateStatusList = new ArrayList<>(warmupStatusList);
        allUpdateStatusList.addAll(cvNotComputeSuccessList);

        // clear the waitUpload flag of every reading that is not still pending
        BgReadingDaoImpl clearDao = (BgReadingDaoImpl) InfinovoDb.getInstance(cgmService).getBgReadingDao();
        long startMillis = TimeUnit.SECONDS.toMillis(startTime);
        clearDao.database.assertNotSuspendingTransaction();
        StringBuilder builder = new StringBuilder();
        builder.append("UPDATE bg_readings_table SET waitUpload=0 WHERE transmitterId = ");
        builder.append("?");
        builder.append(" AND startTime = ");
        builder.append("?");
        // With an empty list the clause becomes "not in ()", which SQLite accepts and treats as
        // true for every row, so every pending reading of the session is cleared.
        builder.append(" AND waitUpload =1 AND idWithinSession not in (");
        androidx.room.util.StringUtil.appendPlaceholders(builder, allUpdateStatusList.size());
        String sql = builder.append(")").toString();
        androidx.sqlite.db.SupportSQLiteStatement statement = clearDao.database.compileStatement(sql);
        if (transmitterId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, transmitterId);
        }
        statement.bindLong(2, startMillis);
        // Indexes 1 and 2 hold the transmitter and start time, so the ids bind from 3 on. For
        // example, pending ids [12, 65] give placeholders "?,?" bound at 3 and 4.
        int bindIndex = 3;
        for (Integer id : allUpdateStatusList) {
            if (id == null) {
                statement.bindNull(bindIndex);
            } else {
                statement.bindLong(bindIndex, id);
            }
            bindIndex++;
        }
        // The single UPDATE runs in an explicit transaction, and the finally block ends it whether
        // or not the statement throws.
        clearDao.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            clearDao.database.setTransactionSuccessful();
        } finally {
            clearDao.database.endTransaction();
        }
        // Re-runs the buckled check on the newest stored reading, now that its abnormal flags may
        // have changed.
        cgmService.checkLatestReading();
    }

    /**
     * Checks one reading for a buckled sensor off the main thread and reports on it. A null
     * reading is ignored. When isNeedIgnoreHistoryData is true, history-export readings are
     * skipped. SensorBuckledChecker runs on an io thread, and its result goes to
     * BuckledFaultNotifier, or its error to ErrorLogger, on the main thread.
     */
    public static void checkForSensorBuckled(CGMService service, BgReading value, boolean isNeedIgnoreHistoryData) {
        if (value != null) {
            Log.d("CgmService", String.format("checkForSensorBuckled idWithSession=%s, isHistory=%s, isNeedIgnoreHistoryData=%s",
                    value.idWithinSession, value.isHistoryExport, isNeedIgnoreHistoryData));
            if (!isNeedIgnoreHistoryData || !value.isHistoryExport) {
                Single justSource = Single.just(value);
                SensorBuckledChecker checker = new SensorBuckledChecker(service);
                Single mappedSource = justSource.map(checker);
                Scheduler ioScheduler = io.reactivex.schedulers.Schedulers.io();
                Objects.requireNonNull(ioScheduler, "scheduler is null");
                Scheduler mainScheduler = io.reactivex.android.schedulers.AndroidSchedulers.mainThread();
                BuckledFaultNotifier onSuccess = new BuckledFaultNotifier(service);
                ErrorLogger onError = new ErrorLogger(service);
                io.reactivex.internal.observers.ConsumerSingleObserver observer = new io.reactivex.internal.observers.ConsumerSingleObserver<>(onSuccess, onError);
                try {
                    // observeOn(main) moves only the delivery to the main thread; subscribeOn(io)
                    // makes the map stage run on an io thread. The nested catches rethrow
                    // NullPointerExceptions unchanged and wrap any other non-fatal throwable from
                    // subscribing in a NullPointerException whose cause is the original.
                    Single observeOnSource = mappedSource.observeOn(mainScheduler);
                    try {
                        Single subscribeOnSource = observeOnSource.subscribeOn(ioScheduler);
                        subscribeOnSource.subscribe(observer);
                    } catch (NullPointerException error) {
                        throw error;
                    } catch (Throwable error) {
                        io.reactivex.exceptions.Exceptions.throwIfFatal(error);
                        NullPointerException wrapped = new NullPointerException("subscribeActual failed");
                        wrapped.initCause(error);
                        throw wrapped;
                    }
                } catch (NullPointerException error) {
                    throw error;
                } catch (Throwable error) {
                    io.reactivex.exceptions.Exceptions.throwIfFatal(error);
                    NullPointerException wrapped = new NullPointerException("subscribeActual failed");
                    wrapped.initCause(error);
                    throw wrapped;
                }
            }
        }
    }

    /**
     * Asks the manager for the records from index - 11 to index - 1, e.g. 89 to 99 for index 100,
     * and feeds them through Last10ReadingMapper on io threads. The subscription is not kept, so
     * the request cannot be cancelled from here.
     */
    public static void loadReadingRange(CGMService service, int index) {
        ArrayList requestDataList = new ArrayList<>();
        requestDataList.add(service.cgmManager.requestRecords(index - 11, index - 1));
        Observable readings = Observable.concat(requestDataList).flatMap(new Last10ReadingMapper(service));
        Scheduler ioScheduler = io.reactivex.schedulers.Schedulers.io();
        readings.subscribeOn(ioScheduler).observeOn(ioScheduler).subscribe(new ReadingCounterConsumer(service), new LastTenErrorHandler(service),
                io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    /**
     * Resets the shared counters, then chains four stages: read the session records, count them
     * (optionally querying the latest index), download the records, and map the last reading.
     * ConnectSequenceConsumer and its error consumer receive the outcome. The counters are reset
     * before subscribing because the stages read and update them on the service. The call returns
     * at once, and the work runs on io threads.
     */
    public static void runConnectSequence(CGMService service, boolean queryLatestIndex) {
        service.pendingCount = 0;
        service.errorCount = 0;
        SessionRecordsCallable recordsCallable = new SessionRecordsCallable(service.cgmManager);
        Observable sequence = Observable.fromCallable(recordsCallable)
                .flatMap(new RecordCountFunction(service, queryLatestIndex))
                .flatMap(new RecordsDownloadFunction(service))
                .flatMap(new LastReadingMapper(service));
        Scheduler ioScheduler = io.reactivex.schedulers.Schedulers.io();
        sequence.subscribeOn(ioScheduler).observeOn(ioScheduler).subscribe(new ConnectSequenceConsumer(service, queryLatestIndex),
                new ConnectSequenceErrorConsumer(service), io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    /**
     * Classifies a reading in place and returns whether it is abnormal, using three regimes: after
     * warm-up (id above 60), id 0, and warm-up ids 1 to 60. isAbnormal and abnormalType are
     * cleared on entry. waitUpload only changes on the paths that assign it, so after warm-up a
     * pending flag is never cleared here.
     */
    public final boolean checkAbnormalData(BgReading currentReading) {
        currentReading.isAbnormal = false;
        currentReading.abnormalType = 0;
        int idWithinSession = currentReading.idWithinSession;
        // The IN-list parameters in the warm-up query start at bind index 3, after the transmitter
        // id and start time.
        int bindIndex = 3;

        if (idWithinSession > 60) {
            boolean isHighAbnormal = PreferenceUtils.isHighError(currentReading);
            boolean isUrgentLowAbnormal = PreferenceUtils.isUrgentLowError(currentReading);
            boolean isLowAbnormal = PreferenceUtils.isLowError(currentReading);
            // buckled sensor detected on the first reading after warm-up
            if (currentReading.idWithinSession == 61 && PreferenceUtils.isBuckled(currentReading)) {
                // With U = urgent-low error and L = low error: U true gives type 1, U and L both
                // false give type 1, and only L true with U false gives type 2.
                if (isUrgentLowAbnormal || !isLowAbnormal) {
                    currentReading.abnormalType = 1;
                } else {
                    currentReading.abnormalType = 2;
                }
                currentReading.isAbnormal = true;
                return true;
            }
            // The CV needs the current reading and its three predecessors. When fewer than three
            // are stored, cv keeps whatever value the reading already had.
            if (PreferenceUtils.needsCvCheck(currentReading)) {
                List<String> last3ReadingIdWithinSession = new ArrayList<>();
                for (int j = currentReading.idWithinSession - 1; j > currentReading.idWithinSession - 4; j--) {
                    if (j != 0)
                        last3ReadingIdWithinSession.add(String.valueOf(j));
                }

                BaseDao dao4 = InfinovoDb.getInstance(this).getBgReadingDao();
                List<BgReading> last3ReadingList = ((BgReadingDaoImpl) dao4).findBySessionIds(
                        PreferenceUtils.getTransmitterId(getApplicationContext()),
                        PreferenceUtils.getSessionStartMillis(getApplicationContext()),
                        last3ReadingIdWithinSession);

                if (last3ReadingList.size() == 3) {
                    double[] readingArray = new double[4];
                    readingArray[0] = currentReading.readingCurrent;
                    for (int k = 0; k < last3ReadingList.size(); k++) {
                        readingArray[k + 1] = last3ReadingList.get(k).readingCurrent;
                    }
                    currentReading.cv = PreferenceUtils.computeCv(readingArray);
                }
            }

            if (PreferenceUtils.needsCvCheck(currentReading)) {
                // A reading still needing a CV is left pending, and updateWaitUploadReadings picks
                // it up later.
                currentReading.waitUpload = true;
            }
            // The previous-abnormal history only counts once the CV question is settled.
            boolean previousUrgentLowAbnormal = !PreferenceUtils.needsCvCheck(currentReading)
                    && PreferenceUtils.hasPreviousAbnormal(currentReading);
            if (isHighAbnormal) {
                // double confirm mechanism
                if (!isUrgentLowAbnormal && !isLowAbnormal && !previousUrgentLowAbnormal) {
                    currentReading.isAbnormal = false;
                    currentReading.abnormalType = 0;
                } else {
                    currentReading.isAbnormal = true;
                    if (isUrgentLowAbnormal) {
                        currentReading.abnormalType = 1;
                    } else if (isLowAbnormal) {
                        currentReading.abnormalType = 2;
                    } else {
                        currentReading.abnormalType = 3;
                    }
                }
            } else {
                if (PreferenceUtils.needsCvCheck(currentReading)) {
                    // Type 4 marks "CV still pending" without making the reading abnormal;
                    // updateWaitUploadReadings selects readings by this value.
                    currentReading.abnormalType = 4;
                } else {
                    currentReading.abnormalType = 0;
                }
                currentReading.isAbnormal = false;
            }
            return currentReading.isAbnormal;
        }

        // Id 0 is never flagged and never left pending.
        if (idWithinSession == 0) {
            currentReading.waitUpload = false;
            currentReading.isAbnormal = false;
            currentReading.abnormalType = 0;
            return false;
        }

        // A warm-up reading with no low error of its own inherits low status from its nearest low
        // predecessor. It looks back over up to ten predecessors: id 30 gives 29 down to 20, and
        // id 5 gives 4 down to 1.
        if (!PreferenceUtils.isUrgentLowError(currentReading) && !PreferenceUtils.isLowError(currentReading)) {
            List<Integer> lastReadingIdWithinSessionList = new ArrayList<>();
            for (int j = currentReading.idWithinSession - 1; j > currentReading.idWithinSession - 11; j--) {
                if (j > 0) {
                    lastReadingIdWithinSessionList.add(j);
                }
            }
            // Id 1 has no predecessors and is cleared outright.
            if (currentReading.idWithinSession != 1) {
                // compare with the previous readings of the session
                if (!lastReadingIdWithinSessionList.isEmpty()) {
                    int waitUploadSize = lastReadingIdWithinSessionList.size();
                    BgReadingDaoImpl dao5 = (BgReadingDaoImpl) InfinovoDb.getInstance(this).getBgReadingDao();
                    String transmitterId = PreferenceUtils.getTransmitterId(getApplicationContext());
                    long startMillis = PreferenceUtils.getSessionStartMillis(getApplicationContext());
                    StringBuilder builder = new StringBuilder();
                    builder.append("SELECT * FROM bg_readings_table WHERE  transmitterId = ");
                    builder.append("?");
                    builder.append(" AND startTime = ");
                    builder.append("?");
                    builder.append(" AND idWithinSession IN (");
                    int argCount = lastReadingIdWithinSessionList.size();
                    androidx.room.util.StringUtil.appendPlaceholders(builder, argCount);
                    // The argument count is the number of ids plus the transmitter id and start
                    // time, e.g. 10 ids need 12 arguments.
                    RoomSQLiteQuery query = RoomSQLiteQuery.acquire(builder.append(") ORDER BY idWithinSession ASC").toString(), argCount + 2);
                    if (transmitterId == null) {
                        query.bindNull(1);
                    } else {
                        query.bindString(1, transmitterId);
                    }
                    query.bindLong(2, startMillis);
                    for (Integer id : lastReadingIdWithinSessionList) {
                        if (id == null) {
                            query.bindNull(bindIndex);
                        } else {
                            query.bindLong(bindIndex, id);
                        }
                        bindIndex++;
                    }
                    dao5.database.assertNotSuspendingTransaction();
                    Cursor cursor = androidx.room.util.DBUtil.query(dao5.database, query, false);
                    List<BgReading> historyDataList;
                    try {
                        int colTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "time");
                        int colTimeString = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "timeString");
                        int colValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "value");
                        int colId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        int colByteArray = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "byteArray");
                        int colPatientId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "patientId");
                        int colRawValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "rawValue");
                        int colSensorId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "sensorId");
                        int colTransmitterId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "transmitterId");
                        int colUnits = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "unitsOfMeasure");
                        int colTrend = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "trend");
                        int colSessionId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "sessionId");
                        int colIdWithinSession = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "idWithinSession");
                        int colReadingCurrent = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "readingCurrent");
                        int colIsCalibration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "isCalibration");
                        int colIsSynced = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "isSynced");
                        int colStartTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "startTime");
                        int colIsAbnormal = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "isAbnormal");
                        int colIsWaitShow = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "isWaitShow");
                        int colIsGetInHistory = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "isGetInHistory");
                        int colTimeZone = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "timeZone");
                        int colStartTimeZone = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "startTimeZone");
                        int colDataTimeZone = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "dataTimeZone");
                        int colIsHistoryExport = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "isHistoryExport");
                        int colWaitUpload = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "waitUpload");
                        int colCv = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "cv");
                        int colAbnormalType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "abnormalType");
                        historyDataList = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            BgReading item = new BgReading(cursor.getLong(colTime), cursor.getDouble(colValue));
                            item.timeString = cursor.getString(colTimeString);
                            item.id = cursor.getString(colId);
                            item.byteArray = cursor.getString(colByteArray);
                            item.patientId = cursor.getString(colPatientId);
                            item.rawValue = cursor.getInt(colRawValue);
                            item.sensorId = cursor.getString(colSensorId);
                            item.transmitterId = cursor.getString(colTransmitterId);
                            item.unitsOfMeasure = cursor.getString(colUnits);
                            item.trend = cursor.getDouble(colTrend);
                            item.sessionId = cursor.getInt(colSessionId);
                            item.idWithinSession = cursor.getInt(colIdWithinSession);
                            item.readingCurrent = cursor.getDouble(colReadingCurrent);
                            item.isCalibration = cursor.getInt(colIsCalibration) != 0;
                            item.isSynced = cursor.getInt(colIsSynced) != 0;
                            item.startTime = cursor.getLong(colStartTime);
                            item.isAbnormal = cursor.getInt(colIsAbnormal) != 0;
                            item.isWaitShow = cursor.getInt(colIsWaitShow) != 0;
                            item.isGetInHistory = cursor.getInt(colIsGetInHistory) != 0;
                            item.timeZone = cursor.getInt(colTimeZone);
                            item.startTimeZone = cursor.getDouble(colStartTimeZone);
                            item.dataTimeZone = cursor.getDouble(colDataTimeZone);
                            item.isHistoryExport = cursor.getInt(colIsHistoryExport) != 0;
                            item.waitUpload = cursor.getInt(colWaitUpload) != 0;
                            item.cv = cursor.getDouble(colCv);
                            item.abnormalType = cursor.getInt(colAbnormalType);
                            historyDataList.add(item);
                        }
                    } finally {
                        cursor.close();
                        query.release();
                    }

                    // All predecessors are stored, so the decision is final. The ascending list is
                    // scanned from its end, and the nearest urgent-low or low predecessor sets
                    // type 1 or 2. For example, for id 30 with 27 low and 25 urgent-low, the scan
                    // meets 27 first and gives type 2.
                    if (historyDataList.size() == waitUploadSize) {
                        int abnormalType = 0;
                        for (int k = waitUploadSize - 1; k >= 0; k--) {
                            BgReading item = historyDataList.get(k);
                            if (PreferenceUtils.isUrgentLowError(item)) {
                                abnormalType = 1;
                                break;
                            }
                            if (PreferenceUtils.isLowError(item)) {
                                abnormalType = 2;
                                break;
                            }
                        }
                        currentReading.isAbnormal = abnormalType != 0;
                        currentReading.abnormalType = abnormalType;
                        currentReading.waitUpload = false;
                    } else {
                        // Some predecessors are missing, so the reading stays pending unless a low
                        // predecessor settles it. Expected ids are walked newest first, and the
                        // walk stops at the first one not stored. For example, for id 30 with 29
                        // and 28 normal and 27 absent, the walk stops at 27 and leaves the reading
                        // unflagged and pending.
                        currentReading.waitUpload = true;
                        boolean breakFlag = false;
                        for (int k = 0; k < waitUploadSize; k++) {
                            int id = lastReadingIdWithinSessionList.get(k);
                            boolean found = false;
                            for (BgReading item : historyDataList) {
                                if (item.idWithinSession != id)
                                    continue;
                                if (PreferenceUtils.isUrgentLowError(item)) {
                                    breakFlag = true;
                                    currentReading.isAbnormal = true;
                                    currentReading.abnormalType = 1;
                                    currentReading.waitUpload = false;
                                } else if (PreferenceUtils.isLowError(item)) {
                                    currentReading.isAbnormal = true;
                                    currentReading.abnormalType = 2;
                                    currentReading.waitUpload = false;
                                    breakFlag = true;
                                }
                                found = true;
                                break;
                            }
                            if (breakFlag || !found) {
                                break;
                            }

                            // Logged once for each stored, normal predecessor passed before the
                            // walk stops.
                            Log.i("CgmService", String.format("checkAbnormalData wait upload abnormalType, idWithSession=%s, compareBgSize=%s",
                                    currentReading.idWithinSession, historyDataList.size()));
                        }
                    }
                }
            } else {
                currentReading.isAbnormal = false;
                currentReading.abnormalType = 0;
                currentReading.waitUpload = false;
            }
            return currentReading.isAbnormal;
        }

        // Reached only when the warm-up reading itself is urgent-low or low: it is abnormal at
        // once, type 1 for urgent-low and 2 otherwise, with nothing left pending.
        currentReading.isAbnormal = true;
        if (PreferenceUtils.isUrgentLowError(currentReading)) {
            currentReading.abnormalType = 1;
        } else {
            currentReading.abnormalType = 2;
        }
        currentReading.waitUpload = false;
        return true;
    }

    /**
     * Tells whether the session counts as buckled and keeps its abnormal type stored. A null
     * session gives false. Reading 61 that tests buckled marks the session buckled, sets type 1 or
     * 2, and saves it. For later readings the stored flag is used; if it is set but the type is
     * still 0, the type is derived from stored reading 61 and saved. It writes to the session
     * table, so calling it has side effects.
     */
    public final boolean checkIsCgmSessionFault(SessionRecord latestSession, BgReading reading) {
        if (latestSession == null) {
            Log.w("CgmService", "checkIsCgmSessionFault is null, bgReading=" + reading);
            return false;
        }
        boolean isBuckled;
        if (reading.idWithinSession == 61 && PreferenceUtils.isBuckled(reading)) {
            latestSession.buckled = true;
            // Same rule as in checkAbnormalData: urgent-low, or not low at all, gives type 1; low
            // without urgent-low gives 2.
            if (PreferenceUtils.isUrgentLowError(reading) || !PreferenceUtils.isLowError(reading))
                latestSession.abnormalType = 1;
            else
                latestSession.abnormalType = 2;
            ((SensorSessionDaoImpl) InfinovoDb.getInstance(this).getSensorSessionDao()).updateSession(latestSession);
            isBuckled = true;
        } else {
            isBuckled = latestSession.buckled;
            if (isBuckled && latestSession.abnormalType == 0) {
                BgReading alarmDbBgReading = ((BgReadingDaoImpl) InfinovoDb.getInstance(this).getBgReadingDao())
                        .getSingleSessionReading(61, latestSession.transmitterId, TimeUnit.SECONDS.toMillis(latestSession.startTime));
                if (PreferenceUtils.isUrgentLowError(alarmDbBgReading) || !PreferenceUtils.isLowError(alarmDbBgReading))
                    latestSession.abnormalType = 1;
                else
                    latestSession.abnormalType = 2;
                ((SensorSessionDaoImpl) InfinovoDb.getInstance(this).getSensorSessionDao()).updateSession(latestSession);
            }
        }
        Log.i("CgmService", String.format("checkIsCgmSessionFault result=%s, abnormalType=%s", isBuckled, latestSession.abnormalType));
        return isBuckled;
    }

    /**
     * Takes the first emission of the newest-reading query on an io thread and runs the buckled
     * check on it, including history-export readings. An empty result does nothing, and errors are
     * only printed.
     */
    public final void checkLatestReading() {
        String transmitterId = getSharedPreferences("infinovo_sp", MODE_PRIVATE).getString("transmitter_id_key", "");
        long startTime = getSharedPreferences("infinovo_sp", MODE_PRIVATE).getLong("session_start_time", 0L);
        BaseDao dao = InfinovoDb.getInstance(this).getBgReadingDao();
        ((BgReadingDaoImpl) dao).observeRecentReadings(transmitterId, TimeUnit.SECONDS.toMillis(startTime), 1)
                .take(1L).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.functions.Consumer() {
                    @Override
                    public void accept(Object value) {
                        List readings = (List) value;
                        if (!readings.isEmpty()) {
                            checkForSensorBuckled(CGMService.this, (BgReading) readings.get(0), false);
                        }
                    }
                }, new io.reactivex.functions.Consumer() {
                    @Override
                    public void accept(Object value) {
                        ((Throwable) value).printStackTrace();
                    }
                }, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.REQUEST_MAX);
    }

    /**
     * Dismisses, and marks snoozed, every undismissed event of the current session that either has
     * the given alarm type or whose snooze time is not after now. For example, with type 1, a
     * pending type-1 event and a type-2 event whose snooze expired are both dismissed, while a
     * type-2 event snoozed into the future stays pending. The query runs synchronously on the
     * calling thread.
     */
    public final void dismissAlarmEvents(int alarmRecord) {
        long sessionStartTime = PreferenceUtils.getLong(getApplicationContext(), "session_start_time", 0L);
        String transmitterId = PreferenceUtils.getString(getApplicationContext(), "transmitter_id_key", "");
        AlarmDao dao = InfinovoDb.getInstance(getApplicationContext()).getPatientAlarmEventDao();
        long now = System.currentTimeMillis();
        long startTime = TimeUnit.SECONDS.toMillis(sessionStartTime);
        PatientAlarmEventDaoImpl alarmDao = (PatientAlarmEventDaoImpl) dao;
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM patient_alarms_events WHERE (alarmType = ? OR snoozeTime <= ?)  AND isDismissed = 0 AND transmitterId = ? AND startTime = ? ORDER BY timestamp DESC",
                4);
        query.bindLong(1, alarmRecord);
        query.bindLong(2, now);
        if (transmitterId == null) {
            query.bindNull(3);
        } else {
            query.bindString(3, transmitterId);
        }
        query.bindLong(4, startTime);
        alarmDao.database.assertNotSuspendingTransaction();
        Cursor cursor = androidx.room.util.DBUtil.query(alarmDao.database, query, false);
        List<PatientAlarmEvent> alarmList;
        try {
            int colDbId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "dbId");
            int colTimestamp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
            int colBgReading = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "bgReading");
            int colDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "date");
            int colId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int colPid = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "pid");
            int colAlarmType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "alarmType");
            int colSynced = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "synced");
            int colIsSnoozed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "isSnoozed");
            int colSnoozeTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "snoozeTime");
            int colIsDismissed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "isDismissed");
            int colAlarmHappenTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "alarmHappenTime");
            int colSnoozeDuration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "snoozeDuration");
            int colTransmitterId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "transmitterId");
            int colSessionId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "sessionId");
            int colStartTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "startTime");
            int colIsHistory = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "isHistory");
            int colIsAlarmed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "isAlarmed");
            int colTimeZone = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "timeZone");
            int colStartTimeZone = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "startTimeZone");
            int colDataTimeZone = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "dataTimeZone");
            alarmList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                PatientAlarmEvent event = new PatientAlarmEvent();
                event.dbId = cursor.getInt(colDbId);
                event.timestamp = cursor.getLong(colTimestamp);
                event.bgReading = cursor.getDouble(colBgReading);
                event.date = cursor.getString(colDate);
                event.id = cursor.getString(colId);
                event.pid = cursor.getString(colPid);
                event.alarmType = cursor.getInt(colAlarmType);
                event.synced = cursor.getInt(colSynced) != 0;
                event.isSnoozed = cursor.getInt(colIsSnoozed) != 0;
                event.snoozeTime = cursor.getLong(colSnoozeTime);
                event.isDismissed = cursor.getInt(colIsDismissed) != 0;
                event.alarmHappenTime = cursor.getLong(colAlarmHappenTime);
                event.snoozeDuration = cursor.getLong(colSnoozeDuration);
                event.transmitterId = cursor.getString(colTransmitterId);
                event.sessionId = cursor.getInt(colSessionId);
                event.startTime = cursor.getLong(colStartTime);
                event.isHistory = cursor.getInt(colIsHistory) != 0;
                event.isAlarmed = cursor.getInt(colIsAlarmed) != 0;
                event.timeZone = cursor.getInt(colTimeZone);
                event.startTimeZone = cursor.getDouble(colStartTimeZone);
                event.dataTimeZone = cursor.getDouble(colDataTimeZone);
                alarmList.add(event);
            }
        } finally {
            cursor.close();
            query.release();
        }
        for (PatientAlarmEvent item : alarmList) {
            item.isDismissed = true;
            item.isSnoozed = true;
        }
        ((PatientAlarmEventDaoImpl) InfinovoDb.getInstance(getApplicationContext()).getPatientAlarmEventDao()).updateEvents(alarmList);
    }

    /**
     * Builds an event from a reading, with time zones taken now. The event is created already
     * dismissed and snoozed when caller is 1, when the reading is at least 15 minutes (900,000 ms)
     * old, or when it is a history reading. For example, a reading from 20 minutes ago is stored
     * but never shown as pending.
     */
    public final PatientAlarmEvent createAlarmEvent(int alarmType, BgReading reading, int caller) {
        PatientAlarmEvent alarmRecord = new PatientAlarmEvent();
        alarmRecord.alarmType = alarmType;
        alarmRecord.bgReading = reading.value;
        alarmRecord.id = reading.id;
        alarmRecord.pid = reading.patientId;
        alarmRecord.date = reading.timeString;
        alarmRecord.timestamp = reading.time;
        alarmRecord.alarmHappenTime = reading.time;
        alarmRecord.transmitterId = reading.transmitterId;
        alarmRecord.sessionId = reading.sessionId;
        alarmRecord.startTime = reading.startTime;
        alarmRecord.isHistory = reading.isHistory;
        alarmRecord.dataTimeZone = GlucoseFormatter.currentTimeZone();
        alarmRecord.startTimeZone = Double.parseDouble(getSharedPreferences("infinovo_sp", MODE_PRIVATE).getString("timeZone2", "236"));

        if (caller == 1 || System.currentTimeMillis() - reading.time >= 15 * 60 * 1000 || reading.isHistory) {
            alarmRecord.isDismissed = true;
            alarmRecord.isSnoozed = true;
        }
        return alarmRecord;
    }

    /**
     * Stops scanning before queuing the disconnect. This keeps a late scan result from starting a
     * new connection. cgmManager must already exist, which initializeManager ensures.
     */
    public void disconnectDevice() {
        stopScanAndBroadcast("devapp.scanning_canceled");
        no.nordicsemi.android.ble.DisconnectRequest request = cgmManager.disconnect();
        request.enqueue();
    }

    /**
     * Emits the adapter's state at subscription, then the subject's values. The subject replays
     * its latest value when concat reaches it, so a subscriber can see the same state twice.
     */
    public Observable<Boolean> observeBluetoothEnabled() {
        Observable stateSource = Observable.fromCallable(BluetoothStateCallable.INSTANCE);
        return Observable.concat(stateSource, bluetoothEnabledSubject);
    }

    /**
     * The combiner reports a running session as warming up until its warm-up ends. Sessions, alert,
     * signal and the latest reading feed the combine, so each of them re-reads the status.
     */
    public Observable<SensorStatus> getSensorStatus() {
        Log.i("CgmService", "getSensorStatus create " + System.currentTimeMillis());
        // The transmitter id and session start are read once, when this method is called. If
        // either changes later, this Observable keeps querying the old session, so callers must
        // call it again.
        SensorSessionDao sessionDao = InfinovoDb.getInstance(getApplicationContext()).getSensorSessionDao();
        Observable<List<SessionRecord>> latestSessionSource = ((SensorSessionDaoImpl) sessionDao).observeSessions(
                PreferenceUtils.getTransmitterId(getApplicationContext()),
                PreferenceUtils.getSessionStartSeconds(getApplicationContext()));

        BaseDao readingDao = InfinovoDb.getInstance(this).getBgReadingDao();
        Observable<List<BgReading>> latestBgReadingSource = ((BgReadingDaoImpl) readingDao).observeRecentReadings(
                PreferenceUtils.getTransmitterId(getApplicationContext()),
                PreferenceUtils.getSessionStartMillis(getApplicationContext()), 1).toObservable();
        io.reactivex.functions.Consumer bgReadingLogger = new io.reactivex.functions.Consumer() {
            @Override
            public void accept(Object value) {
                List readings = (List) value;
                Log.i("CgmService", String.format("getOriginalBgReading idWithSession=%s, startTime=%s, bgReadings=%s",
                        readings != null && !readings.isEmpty() ? Integer.valueOf(((BgReading) readings.get(0)).idWithinSession) : null,
                        readings != null && !readings.isEmpty() ? Long.valueOf(((BgReading) readings.get(0)).startTime) : null,
                        readings));
            }
        };
        io.reactivex.functions.Consumer<Object> emptyConsumer = io.reactivex.internal.functions.Functions.emptyConsumer();
        io.reactivex.functions.Action emptyAction = io.reactivex.internal.functions.Functions.EMPTY_ACTION;
        Observable<List<BgReading>> loggedBgReadingSource = latestBgReadingSource.doOnNext(bgReadingLogger);

        // An error on the status subject becomes UNKNOWN and ends that source, and combineLatest
        // then keeps using UNKNOWN as its latest status.
        Observable<SensorStatus> originalSensorStatusFlowable = sensorStatusSubject.onErrorReturnItem(SensorStatus.UNKNOWN)
                .doOnNext(new io.reactivex.functions.Consumer() {
                    @Override
                    public void accept(Object value) {
                        Log.i("CgmService", "getOriginalSensorStatus status=" + (SensorStatus) value);
                    }
                });

        // combineLatest emits nothing until every source has emitted once. The alert and signal
        // subjects have initial values, so in practice the first status waits for both database
        // queries to emit. defaultIfEmpty only matters for a source that completes without
        // emitting.
        Observable<List<SessionRecord>> sessionRecordSource = latestSessionSource.defaultIfEmpty(new ArrayList<>());
        Observable<Integer> alertSource = alertTypeSubject.defaultIfEmpty(0);
        Observable<Pair<Integer, Integer>> signalSource = signalSubject.defaultIfEmpty(new Pair<>(0, -100));
        Observable<List<BgReading>> bgReadingSource = loggedBgReadingSource.defaultIfEmpty(new ArrayList<>());

        io.reactivex.functions.Function5 combiner = new io.reactivex.functions.Function5<SensorStatus, List<SessionRecord>, Integer, Pair<Integer, Integer>, List<BgReading>, SensorStatus>() {
            @Override
            public SensorStatus apply(SensorStatus sensorStatus, List<SessionRecord> sessionRecordList, Integer alert,
                    Pair<Integer, Integer> signal, List<BgReading> readingList) {
                // The other four inputs are ignored and only cause re-evaluation. For example,
                // with a warm-up end of 1,010,800 seconds and a current time of 1,005,000, RUNNING
                // is reported as WARMING_UP.
                return sensorStatus == SensorStatus.RUNNING && TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
                        < GlucoseFormatter.getWarmupDuration(CGMService.this) ? SensorStatus.WARMING_UP : sensorStatus;
            }
        };
        return Observable.combineLatest(io.reactivex.internal.functions.Functions.toFunction(combiner), io.reactivex.Flowable.bufferSize(), originalSensorStatusFlowable, sessionRecordSource,
                alertSource, signalSource, bgReadingSource)
                .doOnNext(new io.reactivex.functions.Consumer() {
                    @Override
                    public void accept(Object value) {
                        Log.i("CgmService", "getSensorStatus status=" + (SensorStatus) value);
                    }
                });
    }

    /**
     * Builds a cold handshake chain: read the status byte, map the transmitter time, sync the
     * time, optionally read sensor info, fetch the primary service, map the device id and
     * software, read the session info, and map the firmware. Each emission then saves a running
     * session. Nothing happens until it is subscribed, and the work runs on io threads. With the
     * adapter off, it publishes false and returns an empty Observable.
     */
    @SuppressLint("CheckResult")
    public Observable<MonthPacket> connectSensor(final boolean isNeedGetTimeOffSet) {
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            bluetoothEnabledSubject.onNext(false);
            return (Observable<MonthPacket>) (Observable) Observable.empty();
        }
        Calendar calendar = Calendar.getInstance();
        // The daylight-saving flag and the calendar are captured when the method is called, not
        // when the chain runs.
        boolean isDST = TimeZone.getDefault().inDaylightTime(new Date());

        Observable sequence = Observable.fromCallable(new ReadStatusByteCall(cgmManager))
                .flatMap(new TransmitterTimeMapper(this, isDST, calendar))
                .flatMap(new TimeSyncMapper(this, isNeedGetTimeOffSet))
                .flatMap(new Function() {
                    @Override
                    public Object apply(Object value) {
                        MonthPacket monthPacket = (MonthPacket) value;
                        Observable next;
                        // get time offset if needed, else relay the month packet
                        if (isNeedGetTimeOffSet) {
                            next = Observable.fromCallable(new GetSensorInfoCall(cgmManager));
                        } else {
                            Objects.requireNonNull(monthPacket, "The item is null");
                            next = Observable.just(monthPacket);
                        }
                        return next;
                    }
                })
                .flatMap(new Function() {
                    @Override
                    public Object apply(Object value) {
                        // The incoming value is dropped; this stage only starts the service fetch
                        // once the previous step has emitted.
                        return Observable.fromCallable(new PrimaryServiceFetcher(cgmManager));
                    }
                })
                .flatMap(new DeviceIdMapper(this))
                .flatMap(new SoftwareReadMapper(this))
                .flatMap(packet -> cgmManager.readSessionInfo())
                .flatMap(new FirmwareVersionMapper(this));
        io.reactivex.functions.Consumer sessionSaver = new io.reactivex.functions.Consumer() {
            @Override
            public void accept(Object value) {
                PreferenceUtils.putBoolean(CGMService.this, "sensor_started_statue", true);
                PreferenceUtils.putLong(CGMService.this, "session_start_time", sessionStartSeconds);
                PreferenceUtils.putLong(CGMService.this, "communication_interval", communicationInterval);
                PreferenceUtils.putLong(CGMService.this, "current_measurement_interval", measurementInterval);
                // the warm-up lasts until the session's 60th reading, as the home screen's wake-up time
                warmUpTime = communicationInterval * 60L * measurementInterval + (42L + communicationInterval) * measurementInterval;
                PreferenceUtils.putLong(CGMService.this, "sensor_warm_time", warmUpTime);
                // RUNNING is published before the session row is inserted, so a subscriber
                // reacting to it may not find the row yet.
                sensorStatusSubject.onNext(SensorStatus.RUNNING);
                PreferenceUtils.putBoolean(CGMService.this, "get_sensor_statues", true);
                SessionRecord tempSession = new SessionRecord();
                tempSession.startTime = sessionStartSeconds;
                tempSession.transmitterId = PreferenceUtils.getString(CGMService.this, "transmitter_id_key", "");
                tempSession.ownerId = PreferenceUtils.getOwnerId(CGMService.this, PreferenceUtils.getTransmitterId(getApplicationContext()));
                tempSession.factoryId = PreferenceUtils.getString(CGMService.this, "factory_id", "");
                tempSession.sensorId = PreferenceUtils.getString(CGMService.this, "sensor_id__key", "");
                // The expire time equals the warm-up end; every emission inserts a new session
                // row, because this stage never looks for an existing one.
                tempSession.expireTime = communicationInterval * 60L * measurementInterval
                        + (42L + communicationInterval) * measurementInterval + sessionStartSeconds;
                tempSession.mac = PreferenceUtils.getString(CGMService.this, "transmitter_mac_key", "");
                tempSession.firmware = PreferenceUtils.getString(CGMService.this, "transmitter_firmware", "");
                tempSession.software = PreferenceUtils.getString(CGMService.this, "transmitter_software", "");
                tempSession.dataTimeZone = GlucoseFormatter.currentTimeZone();
                tempSession.startTimeZone = Double.parseDouble(PreferenceUtils.getString(CGMService.this, "timeZone2", "236"));
                ((SensorSessionDaoImpl) InfinovoDb.getInstance(CGMService.this).getSensorSessionDao()).insert(tempSession);
            }
        };
        io.reactivex.functions.Consumer<Object> emptyConsumer = io.reactivex.internal.functions.Functions.emptyConsumer();
        io.reactivex.functions.Action emptyAction = io.reactivex.internal.functions.Functions.EMPTY_ACTION;
        return sequence.doOnNext(sessionSaver).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Sends an explicit broadcast to a receiver in another package. FLAG_INCLUDE_STOPPED_PACKAGES
     * lets it reach that package even while it is in the stopped state. The send time in
     * milliseconds is stored with apply, which writes asynchronously. It is called after every
     * processed reading, including failed ones.
     */
    public void sendSyncBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.infinovo.share_andriod.syncdata");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setComponent(new ComponentName("com.infinovo.share_andriod", "com.infinovo.share_andriod.SyncReceiver"));
        sendBroadcast(intent);
        long now = System.currentTimeMillis();
        getSharedPreferences("infinovo_sp", MODE_PRIVATE).edit().putLong("LAST_SYNC_TIME", now).apply();
    }

    /**
     * Decides which alarm, if any, a reading raises, and records it as a patient alarm event. The
     * codes are 0 for urgent low, 1 for low, 2 for high, 3 for a sensor error and -1 for none.
     * caller 1 or a given reading is used as is; a null reading with any other caller loads the
     * newest stored reading. The method runs Room queries synchronously.
     */
    public void evaluateAlarms(BgReading reading, int caller) {
        List<BgReading> bgReadingList;
        if (caller == 1) {
            bgReadingList = new ArrayList<>();
            bgReadingList.add(reading);
        } else if (reading == null) {
            String id = PreferenceUtils.getString(getApplicationContext(), "transmitter_id_key", "");
            long startMillis = TimeUnit.SECONDS.toMillis(PreferenceUtils.getLong(getApplicationContext(), "session_start_time", 0L));
            bgReadingList = ((BgReadingDaoImpl) InfinovoDb.getInstance(this).getBgReadingDao()).getRecentReadings(1, id, startMillis);
        } else {
            bgReadingList = new ArrayList<>();
            bgReadingList.add(reading);
        }

        PatientSettings patientSettings = PreferenceUtils.getPatientSettings(getApplicationContext());

        if (bgReadingList.size() < 1)
            return;

        BgReading currentReadingData = bgReadingList.get(0);
        long sessionStartTime = PreferenceUtils.getLong(getApplicationContext(), "session_start_time", 0L);
        long sessionEndTime = GlucoseFormatter.getWarmupDuration(getApplicationContext());
        long now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        String transmitterId = PreferenceUtils.getString(getApplicationContext(), "transmitter_id_key", "");
        // Returns early for the reading evaluated last time, so one sample never raises two
        // events.
        if (lastReading != null && lastReading.time == currentReadingData.time)
            return;
        // Remembered before any check, so a reading that returns early further down still counts
        // as evaluated.
        lastReading = currentReadingData;

        // sensor not started or not connected
        int sensorError = 0;
        for (BgReading item : bgReadingList) {
            // A current below 0.1, or at or above 2,147,483,647 (Integer.MAX_VALUE), counts as a
            // sensor error. With the single reading used here the count is 0 or 1, giving code 3
            // or -1.
            if (item.readingCurrent < 0.1 || item.readingCurrent >= 2.147483647E09)
                ++sensorError;
        }

        int alarmRecord;
        if (sensorError == 1.0) {
            alarmRecord = 3;
        } else {
            alarmRecord = -1;
        }

        // Threshold alarms are evaluated only once the warm-up has ended (sessionEndTime holds its
        // end, in seconds). Otherwise alarmRecord stays 3 or -1.
        if (now > sessionEndTime) {
            if (patientSettings.unitsOfMeasure == 0) {
                // In mmol, both the reading and the thresholds are rounded by roundMmol before
                // comparing, urgent low is checked first, and a value of exactly 0.0 never alarms.
                // For example, with urgent 3.1, low 3.9 and high 10.0, a reading of 3.5 gives code
                // 1.
                double curReading = GlucoseFormatter.roundMmol(currentReadingData.value);
                if (alarmRecord != 3) {
                    if (currentReadingData.value == 0.0 || !(curReading < GlucoseFormatter.roundMmol(patientSettings.urgentLowThreshold))) {
                        if (currentReadingData.value != 0.0 && curReading < GlucoseFormatter.roundMmol(patientSettings.lowThreshold)) {
                            alarmRecord = 1;
                        } else if (currentReadingData.value != 0.0 && curReading > GlucoseFormatter.roundMmol(patientSettings.highThresholdAlarm)) {
                            alarmRecord = 2;
                        }
                    } else {
                        alarmRecord = 0;
                    }
                }
            } else {
                // Units other than 0 mean the thresholds and the reading are converted from mmol
                // by multiplying by 18, and the reading is rounded up. For example, a value of 3.8
                // gives 68.4 and then 69, which is compared with roundMg(70.2) for a low threshold
                // of 3.9.
                float urgentLow = (float) (PreferenceUtils.getPatientSettings(getApplicationContext()).unitsOfMeasure != 0
                        ? patientSettings.urgentLowThreshold * 18.0 : patientSettings.urgentLowThreshold);
                float low = (float) (PreferenceUtils.getPatientSettings(getApplicationContext()).unitsOfMeasure != 0
                        ? patientSettings.lowThreshold * 18.0 : patientSettings.lowThreshold);
                float high = (float) (PreferenceUtils.getPatientSettings(getApplicationContext()).unitsOfMeasure != 0
                        ? patientSettings.highThresholdAlarm * 18.0 : patientSettings.highThresholdAlarm);
                int curReading = (int) Math.ceil(PreferenceUtils.getPatientSettings(getApplicationContext()).unitsOfMeasure != 0
                        ? currentReadingData.value * 18.0 : currentReadingData.value);
                if (alarmRecord != 3) {
                    if (currentReadingData.value == 0.0 || !(curReading < GlucoseFormatter.roundMg(urgentLow))) {
                        if (currentReadingData.value != 0.0 && curReading < GlucoseFormatter.roundMg(low)) {
                            alarmRecord = 1;
                        } else if (currentReadingData.value != 0.0 && curReading > GlucoseFormatter.roundMg(high)) {
                            alarmRecord = 2;
                        }
                    } else {
                        alarmRecord = 0;
                    }
                }
            }
        }

        // Urgent low is always recorded, while low and high are recorded only when their switch is
        // on. A sensor error (3), no alarm (-1), or a switched-off low or high falls through to
        // the clean-up at the end instead.
        if (alarmRecord == 0
                || (alarmRecord == 1 && patientSettings.lowalarmAllSwitchStatus.intValue() != 0)
                || (alarmRecord == 2 && patientSettings.highalarmAllSwitchStatus.intValue() != 0)) {
            long startTime = TimeUnit.SECONDS.toMillis(sessionStartTime);
            PatientAlarmEventDaoImpl dao = (PatientAlarmEventDaoImpl) InfinovoDb.getInstance(getApplicationContext()).getPatientAlarmEventDao();
            // the pending alarm of the same type
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM patient_alarms_events WHERE alarmType = ? AND isDismissed = 0 AND transmitterId = ? AND startTime = ?",
                    3);
            query.bindLong(1, alarmRecord);
            if (transmitterId == null) {
                query.bindNull(2);
            } else {
                query.bindString(2, transmitterId);
            }
            query.bindLong(3, startTime);
            dao.database.assertNotSuspendingTransaction();
            Cursor cursor = androidx.room.util.DBUtil.query(dao.database, query, false);
            PatientAlarmEvent record;
            try {
                int colDbId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "dbId");
                int colTimestamp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                int colBgReading = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "bgReading");
                int colDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "date");
                int colId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "id");
                int colPid = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "pid");
                int colAlarmType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "alarmType");
                int colSynced = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "synced");
                int colIsSnoozed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "isSnoozed");
                int colSnoozeTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "snoozeTime");
                int colIsDismissed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "isDismissed");
                int colAlarmHappenTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "alarmHappenTime");
                int colSnoozeDuration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "snoozeDuration");
                int colTransmitterId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "transmitterId");
                int colSessionId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "sessionId");
                int colStartTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "startTime");
                int colIsHistory = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "isHistory");
                int colIsAlarmed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "isAlarmed");
                int colTimeZone = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "timeZone");
                int colStartTimeZone = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "startTimeZone");
                int colDataTimeZone = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "dataTimeZone");
                // Only the first row is read, even if several undismissed events of this type
                // exist.
                if (cursor.moveToFirst()) {
                    record = new PatientAlarmEvent();
                    record.dbId = cursor.getInt(colDbId);
                    record.timestamp = cursor.getLong(colTimestamp);
                    record.bgReading = cursor.getDouble(colBgReading);
                    record.date = cursor.getString(colDate);
                    record.id = cursor.getString(colId);
                    record.pid = cursor.getString(colPid);
                    record.alarmType = cursor.getInt(colAlarmType);
                    record.synced = cursor.getInt(colSynced) != 0;
                    record.isSnoozed = cursor.getInt(colIsSnoozed) != 0;
                    record.snoozeTime = cursor.getLong(colSnoozeTime);
                    record.isDismissed = cursor.getInt(colIsDismissed) != 0;
                    record.alarmHappenTime = cursor.getLong(colAlarmHappenTime);
                    record.snoozeDuration = cursor.getLong(colSnoozeDuration);
                    record.transmitterId = cursor.getString(colTransmitterId);
                    record.sessionId = cursor.getInt(colSessionId);
                    record.startTime = cursor.getLong(colStartTime);
                    record.isHistory = cursor.getInt(colIsHistory) != 0;
                    record.isAlarmed = cursor.getInt(colIsAlarmed) != 0;
                    record.timeZone = cursor.getInt(colTimeZone);
                    record.startTimeZone = cursor.getDouble(colStartTimeZone);
                    record.dataTimeZone = cursor.getDouble(colDataTimeZone);
                } else {
                    record = null;
                }
            } finally {
                cursor.close();
                query.release();
            }

            if (record != null) {
                // If a pending event of the same type has an expired snooze and belongs to this
                // very reading time, it is refreshed and un-snoozed instead of inserting a new
                // one. Any other event already stored at this time stops the method.
                if (System.currentTimeMillis() > record.snoozeTime) {
                    if (record.alarmHappenTime == currentReadingData.time) {
                        record.isSnoozed = false;
                        record.bgReading = currentReadingData.value;
                        record.alarmHappenTime = currentReadingData.time;
                        record.isHistory = currentReadingData.isHistory;
                        ((PatientAlarmEventDaoImpl) InfinovoDb.getInstance(getApplicationContext()).getPatientAlarmEventDao()).updateEvent(record);
                        return;
                    }
                    if (((PatientAlarmEventDaoImpl) InfinovoDb.getInstance(getApplicationContext()).getPatientAlarmEventDao())
                            .findByTimeAndTransmitter(currentReadingData.time, transmitterId, startTime) != null)
                        return;
                } else {
                    // A still-snoozed event of the same type suppresses a new one when an event
                    // already exists at this reading time, or when the session's latest event has
                    // the same type. getLatestEvent is dereferenced directly.
                    if (((PatientAlarmEventDaoImpl) InfinovoDb.getInstance(getApplicationContext()).getPatientAlarmEventDao())
                            .findByTimeAndTransmitter(currentReadingData.time, transmitterId, startTime) != null)
                        return;
                    if (((PatientAlarmEventDaoImpl) InfinovoDb.getInstance(getApplicationContext()).getPatientAlarmEventDao())
                            .getLatestEvent(transmitterId, startTime).alarmType == alarmRecord)
                        return;
                }
            } else {
                if (((PatientAlarmEventDaoImpl) InfinovoDb.getInstance(getApplicationContext()).getPatientAlarmEventDao())
                        .findByTimeAndTransmitter(currentReadingData.time, transmitterId, startTime) != null)
                    return;
            }

            // Pending events of the same type, and any whose snooze has run out, are dismissed
            // before the new one is inserted.
            dismissAlarmEvents(alarmRecord);

            AlarmDao alarmDao = InfinovoDb.getInstance(getApplicationContext()).getPatientAlarmEventDao();
            // Created with caller 0, so the new event is still stored as dismissed when the
            // reading is 15 minutes or more old, or comes from history.
            PatientAlarmEvent eventRecord = createAlarmEvent(alarmRecord, currentReadingData, 0);
            ((PatientAlarmEventDaoImpl) alarmDao).insertEvent(eventRecord);
            return;
        }
        // With no alarm to record, a reading younger than 6 minutes (360,000 ms) clears any alarm
        // in progress: it finishes an open AlarmActivity, stops AlarmTracker, and dismisses every
        // pending event of the session.
        if (System.currentTimeMillis() - currentReadingData.time < 1000 * 60 * 6) {
            Activity activity = MyApplication.instance.currentActivity;
            if (activity != null && activity instanceof AlarmActivity) {
                activity.finish();
            }
            AlarmTracker.getInstance().stop();
            dismissSessionAlarms();
        }
    }

    /**
     * Runs once the BLE manager reports the device ready. It cancels the reconnect timer, stops
     * scanning, resets the more1Minutes and hasGetLast10 flags, publishes READY, and then starts
     * the authentication and session chain. The chain's result updates the session record and
     * preferences that prepareReading relies on. Only on a running sensor does it then fetch the
     * recent session records.
     */
    @Override
    @SuppressLint("CheckResult")
    public void onDeviceReady(final BluetoothDevice device) {
        final Intent service = new Intent("no.nordicsemi.android.nrftoolbox.DEVICE_READY");
        service.putExtra("no.nordicsemi.android.nrftoolbox.EXTRA_DEVICE", bluetoothDevice);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(service);

        timeoutHandler.sendEmptyMessage(100);
        stopScanAndBroadcast("devapp.scanning_canceled");
        deviceReady = true;
        Log.w("CgmService", "device ready, isDeviceYesValue=1");

        PreferenceUtils.putBoolean(this, "more1Minutes", false);
        PreferenceUtils.putBoolean(this, "hasGetLast10", false);

        notificationHelper.showReadingNotification(getString(R.string.notification_transmitter_connected), "");
        sensorStatusSubject.onNext(SensorStatus.READY);

        // The firmware read is followed by a one-second delay before the software read, so the
        // next step starts no sooner than a second later.
        Observable sequence = Observable.fromCallable(new ReadFirmwareVersionCall(cgmManager))
                .delay(1L, TimeUnit.SECONDS)
                .flatMap(new SoftwareReadMapper(this))
                .flatMap(new Function() {
                    @Override
                    public Object apply(Object value) {
                        DeviceBytesPacket devicePacket = (DeviceBytesPacket) value;
                        // transmitter_software is read again at each of the four stages below, so
                        // they take the same branch only while the preference stays unchanged
                        // between them. An empty value, "-" or "1.0.9" selects the two-round
                        // challenge exchange; any other value sends one fixed command and wraps
                        // its replies.
                        String transmitterSoftware = PreferenceUtils.getString(CGMService.this, "transmitter_software", "");
                        Observable<ShortBytesPacket> commandFirstReadyFlowable;
                        if (transmitterSoftware != null && !transmitterSoftware.equals("") && !transmitterSoftware.equals("-")
                                && !transmitterSoftware.equals("1.0.9")) {
                            commandFirstReadyFlowable = cgmManager.readRecords(new byte[]{112, 0x01, 0x03});
                        } else {
                            // 发送 auth challenge, 生成commandFrame 1 and 2
                            byte[] challenge = devicePacket.bytes;
                            // The challenge is kept on the service because the second round, in a
                            // later stage, needs it again.
                            sensorKey = challenge;
                            CgmBleManager manager = cgmManager;
                            AesCbcDecryptor aes = new AesCbcDecryptor();
                            // The stored pin hex string becomes bytes, e.g. "0af3" gives {0x0A,
                            // 0xF3}.
                            byte[] pinBytes = hexStringToBytes(getSharedPreferences("infinovo_sp", MODE_PRIVATE).getString("cgm_pin", ""));
                            String mobileNumber = PreferenceUtils.getUserInfo(CGMService.this).mobileNumber;
                            String paddedNumber;
                            // The mobile number is left-padded with zeros to 11 characters or cut
                            // to its first 11, e.g. "12345" becomes "00000012345". getBytes uses
                            // the platform default charset.
                            if (mobileNumber.length() < 11) {
                                StringBuilder builder = new StringBuilder(mobileNumber);
                                while (builder.length() < 11) {
                                    builder.insert(0, "0");
                                }
                                paddedNumber = builder.toString();
                            } else {
                                paddedNumber = mobileNumber.substring(0, 11);
                            }
                            byte[] numberBytes = paddedNumber.getBytes();
                            // The plaintext is laid out as pin bytes, then number bytes, then the
                            // challenge.
                            byte[] plainBytes = new byte[pinBytes.length + numberBytes.length + challenge.length];
                            System.arraycopy(pinBytes, 0, plainBytes, 0, pinBytes.length);
                            System.arraycopy(numberBytes, 0, plainBytes, pinBytes.length, numberBytes.length);
                            System.arraycopy(challenge, 0, plainBytes, pinBytes.length + numberBytes.length, challenge.length);
                            aes.initCipher(aes.defaultKey);
                            byte[] authBytes;
                            try {
                                // Mode 1 is Cipher.ENCRYPT_MODE, so this encrypts with the
                                // instance's key and IV. On failure authBytes is null, the
                                // arraycopy below throws, and the stream ends in
                                // StatusErrorLogger.
                                aes.cipher.init(1, aes.aesKey, new IvParameterSpec(aes.iv));
                                authBytes = aes.cipher.doFinal(plainBytes);
                            } catch (Exception error) {
                                error.printStackTrace();
                                authBytes = null;
                            }
                            // Each frame has two header bytes and 16 free bytes, so each half of
                            // authBytes must be at most 16 bytes long, which means authBytes may
                            // be at most 32. The two frames differ only in their second header
                            // byte and in which half they carry.
                            commandFrameFirst = new byte[18];
                            commandFrameFirst[0] = 101;
                            commandFrameFirst[1] = -15;
                            commandFrameSecond = new byte[18];
                            commandFrameSecond[0] = 101;
                            commandFrameSecond[1] = -14;
                            System.arraycopy(authBytes, 0, commandFrameFirst, 2, authBytes.length / 2);
                            System.arraycopy(authBytes, authBytes.length / 2, commandFrameSecond, 2, authBytes.length / 2);
                            commandFirstReadyFlowable = manager.readRecords(commandFrameFirst);
                        }
                        return commandFirstReadyFlowable;
                    }
                })
                .flatMap(new Function() {
                    @Override
                    public Object apply(Object value) {
                        ShortBytesPacket shortBytesPacket = (ShortBytesPacket) value;
                        String transmitterSoftware = PreferenceUtils.getString(CGMService.this, "transmitter_software", "");
                        Observable statusReadyFlowable;
                        if (transmitterSoftware != null && !transmitterSoftware.equals("") && !transmitterSoftware.equals("-")
                                && !transmitterSoftware.equals("1.0.9")) {
                            statusReadyFlowable = Observable.fromCallable(new StatusResultCallable(shortBytesPacket));
                        } else {
                            // The second frame is sent only after the device answers the first.
                            statusReadyFlowable = cgmManager.readRecords(commandFrameSecond);
                        }
                        return statusReadyFlowable;
                    }
                })
                .flatMap(new Function() {
                    @Override
                    public Object apply(Object value) {
                        ShortBytesPacket shortBytesPacket = (ShortBytesPacket) value;
                        String transmitterSoftware = PreferenceUtils.getString(CGMService.this, "transmitter_software", "");
                        Observable authChallengeReady;
                        if (transmitterSoftware != null && !transmitterSoftware.equals("") && !transmitterSoftware.equals("-")
                                && !transmitterSoftware.equals("1.0.9")) {
                            authChallengeReady = Observable.fromCallable(new SensorResultCallable(shortBytesPacket));
                        } else {
                            CgmBleManager manager = cgmManager;
                            byte[] challenge = sensorKey;
                            // The second round's input is laid out as device name, pin, number and
                            // challenge. It uses the challenge saved in sensorKey by the first
                            // round, so the stages must run in this order.
                            String name = device.getName();
                            byte[] pinBytes = hexStringToBytes(getSharedPreferences("infinovo_sp", MODE_PRIVATE).getString("cgm_pin", ""));
                            byte[] nameBytes = name.getBytes();
                            String mobileNumber = PreferenceUtils.getUserInfo(CGMService.this).mobileNumber;
                            String paddedNumber;
                            if (mobileNumber.length() < 11) {
                                StringBuilder builder = new StringBuilder(mobileNumber);
                                while (builder.length() < 11) {
                                    builder.insert(0, "0");
                                }
                                paddedNumber = builder.toString();
                            } else {
                                paddedNumber = mobileNumber.substring(0, 11);
                            }
                            byte[] numberBytes = paddedNumber.getBytes();
                            byte[] plainBytes = new byte[pinBytes.length + nameBytes.length + numberBytes.length + challenge.length];
                            System.arraycopy(nameBytes, 0, plainBytes, 0, nameBytes.length);
                            System.arraycopy(pinBytes, 0, plainBytes, nameBytes.length, pinBytes.length);
                            System.arraycopy(numberBytes, 0, plainBytes, nameBytes.length + pinBytes.length, numberBytes.length);
                            System.arraycopy(challenge, 0, plainBytes, nameBytes.length + pinBytes.length + numberBytes.length, challenge.length);
                            // As in the first round, the output is split into halves copied after
                            // the two header bytes, so each half must fit in 16 bytes.
                            byte[] authBytes = AesCbcDecryptor.hmacSha256(plainBytes);
                            commandFrameFirst = new byte[18];
                            commandFrameFirst[0] = 102;
                            commandFrameFirst[1] = -15;
                            commandFrameSecond = new byte[18];
                            commandFrameSecond[0] = 102;
                            commandFrameSecond[1] = -14;
                            System.arraycopy(authBytes, 0, commandFrameFirst, 2, authBytes.length / 2);
                            System.arraycopy(authBytes, authBytes.length / 2, commandFrameSecond, 2, authBytes.length / 2);
                            authChallengeReady = manager.readRecords(commandFrameFirst);
                        }
                        return authChallengeReady;
                    }
                })
                .flatMap(new Function() {
                    @Override
                    public Object apply(Object value) {
                        ShortBytesPacket shortBytesPacket = (ShortBytesPacket) value;
                        String transmitterSoftware = PreferenceUtils.getString(CGMService.this, "transmitter_software", "");
                        Observable defaultAuthResult;
                        if (transmitterSoftware != null && !transmitterSoftware.equals("") && !transmitterSoftware.equals("-")
                                && !transmitterSoftware.equals("1.0.9")) {
                            defaultAuthResult = Observable.fromCallable(new AuthResultCallable(shortBytesPacket));
                        } else {
                            // The second frame of this round follows the device's answer to its
                            // first.
                            defaultAuthResult = cgmManager.readRecords(commandFrameSecond);
                        }
                        return defaultAuthResult;
                    }
                })
                .flatMap(new AuthCheckFunction(this))
                .flatMap(new SensorStartFunction(this))
                .flatMap(new SensorStateFunction(this))
                .flatMap(new SensorStopFunction(this))
                .flatMap(new SensorInfoFunction(this));
        Scheduler ioScheduler = io.reactivex.schedulers.Schedulers.io();
        sequence.subscribeOn(ioScheduler).observeOn(ioScheduler).subscribe(new io.reactivex.functions.Consumer() {
            @Override
            public void accept(Object value) {
                // The handshake ends in a SyncSession whose source carries the stopped and flagged
                // flags and the transmitter address.
                SyncSession startDateTime = (SyncSession) value;
                BluetoothScanResult result = startDateTime.source;

                InfinovoDb db = InfinovoDb.getInstance(getApplicationContext());
                // The session is looked up by the stored transmitter id and start time, which are
                // the values from before this handshake.
                SessionRecord latestSession = ((SensorSessionDaoImpl) db.getSensorSessionDao()).getSession(
                        PreferenceUtils.getTransmitterId(getApplicationContext()),
                        PreferenceUtils.getSessionStartSeconds(getApplicationContext()));
                // An already stopped sensor closes the stored session with endTime -1, fills in a
                // missing owner, records the software version, and re-runs the buckled check on
                // the newest reading.
                if (result.stopped) {
                    PreferenceUtils.putBoolean(CGMService.this, "get_sensor_statues", false);
                    if (latestSession != null) {
                        latestSession.endTime = -1L;
                        if (TextUtils.isEmpty(latestSession.ownerId))
                            latestSession.ownerId = PreferenceUtils.getOwnerId(CGMService.this,
                                    PreferenceUtils.getTransmitterId(getApplicationContext()));
                        latestSession.software = PreferenceUtils.getString(CGMService.this, "transmitter_software", "");
                        ((SensorSessionDaoImpl) db.getSensorSessionDao()).updateSession(latestSession);
                        Log.d("devapp", "Stopping current session with unknown endTime because the sensor is stopped already");
                        checkLatestReading();
                    }
                } else {
                    long startTime = startDateTime.startTime;
                    // A fixed cutoff instant is built in local time; the comparison uses
                    // milliseconds on both sides.
                    Calendar calendar = Calendar.getInstance();
                    calendar.clear();
                    calendar.set(Calendar.YEAR, 2000);
                    calendar.set(Calendar.MONTH, Calendar.DECEMBER);
                    calendar.set(Calendar.DAY_OF_MONTH, 31);
                    calendar.set(Calendar.HOUR_OF_DAY, 23);
                    calendar.set(Calendar.MINUTE, 59);
                    calendar.set(Calendar.SECOND, 59);

                    // ignore start times that the transmitter has not set yet
                    if (startTime > calendar.getTime().getTime()) {
                        // Start times at or before the cutoff change neither the preferences nor
                        // the session rows, but the status below is still published.
                        long sessionStart = TimeUnit.MILLISECONDS.toSeconds(startDateTime.startTime);
                        sessionStartSeconds = sessionStart;
                        // A different start time means a new session: the old one is closed with
                        // endTime -1, and the three buckled-notification bookkeeping keys are
                        // removed, so the new session's notifications start fresh.
                        if (latestSession != null && latestSession.startTime != sessionStart) {
                            latestSession.endTime = -1L;
                            ((SensorSessionDaoImpl) db.getSensorSessionDao()).updateSession(latestSession);
                            Log.e("CgmService", String.format("Stopping current session with unknown endTime because the sensor is replace already, dbStartTime=%s, curStartTime=%s",
                                    latestSession.startTime, sessionStartSeconds));
                            getApplicationContext().getSharedPreferences("infinovo_sp", Context.MODE_PRIVATE)
                                    .edit()
                                    .remove("session_buckled_fault_notify_dialog_id_with_session")
                                    .remove("session_buckled_fault_notify_id_with_session")
                                    .remove("session_buckled_fault_notify_next_id_with_session")
                                    .apply();
                        }
                        SessionRecord queryRecord = ((SensorSessionDaoImpl) db.getSensorSessionDao()).getSession(
                                PreferenceUtils.getTransmitterId(getApplicationContext()), sessionStart);
                        Log.i("CgmService", String.format("accept cgmConnectSequence queryId=%s, querySn=%s, cgmSessionId=%s, startTime=%s, sn=%s, mac=%s",
                                sessionStartSeconds, PreferenceUtils.getTransmitterId(getApplicationContext()),
                                queryRecord == null ? null : Integer.valueOf(queryRecord.id),
                                queryRecord == null ? null : Long.valueOf(queryRecord.startTime),
                                queryRecord == null ? null : queryRecord.transmitterId,
                                queryRecord == null ? null : queryRecord.mac));
                        // These are the keys prepareReading reads, so readings can only be given
                        // times once this point has run for the session.
                        PreferenceUtils.putLong(CGMService.this, "session_start_time", sessionStart);
                        PreferenceUtils.putLong(CGMService.this, "communication_interval", communicationInterval);
                        PreferenceUtils.putLong(CGMService.this, "current_measurement_interval", measurementInterval);
                        PreferenceUtils.putString(CGMService.this, "transmitter_mac_key", result.address);
                        PreferenceUtils.putString(CGMService.this, "transmitter_firmware", startDateTime.label);
                        PreferenceUtils.putBoolean(CGMService.this, "get_sensor_statues", true);
                        if (queryRecord == null) {
                            SessionRecord tempSession = new SessionRecord();
                            tempSession.startTime = sessionStart;
                            // expireTime is set equal to the start here. onReadingReceived treats
                            // that equality as "not known" and uses the session end in its place.
                            tempSession.expireTime = sessionStart;
                            tempSession.transmitterId = PreferenceUtils.getString(CGMService.this, "transmitter_id_key", "");
                            tempSession.ownerId = PreferenceUtils.getOwnerId(CGMService.this,
                                    PreferenceUtils.getTransmitterId(getApplicationContext()));
                            tempSession.factoryId = PreferenceUtils.getString(CGMService.this, "factory_id", "");
                            tempSession.sensorId = PreferenceUtils.getString(CGMService.this, "sensor_id__key", "");
                            tempSession.mac = PreferenceUtils.getString(CGMService.this, "transmitter_mac_key", "");
                            tempSession.firmware = PreferenceUtils.getString(CGMService.this, "transmitter_firmware", "");
                            tempSession.software = PreferenceUtils.getString(CGMService.this, "transmitter_software", "");
                            tempSession.dataTimeZone = GlucoseFormatter.currentTimeZone();
                            tempSession.startTimeZone = Double.parseDouble(PreferenceUtils.getString(CGMService.this, "timeZone2", "236"));
                            ((SensorSessionDaoImpl) InfinovoDb.getInstance(CGMService.this).getSensorSessionDao()).insert(tempSession);
                        } else {
                            // An existing row keeps its id and gets its owner, software, factory
                            // id, time zone and start time refreshed.
                            if (TextUtils.isEmpty(queryRecord.ownerId))
                                queryRecord.ownerId = PreferenceUtils.getOwnerId(CGMService.this,
                                        PreferenceUtils.getTransmitterId(getApplicationContext()));

                            queryRecord.software = PreferenceUtils.getString(CGMService.this, "transmitter_software", "");
                            queryRecord.factoryId = PreferenceUtils.getString(CGMService.this, "factory_id", "");
                            queryRecord.dataTimeZone = GlucoseFormatter.currentTimeZone();
                            queryRecord.startTime = sessionStart;
                            ((SensorSessionDaoImpl) db.getSensorSessionDao()).updateSession(queryRecord);
                        }
                    }
                }
                sensorDataSubject.onNext(result);
                // The flagged state wins over stopped, so a flagged sensor reports SENSOR_DUE_TO
                // even when it is also stopped.
                if (result.flagged)
                    sensorStatusSubject.onNext(SensorStatus.SENSOR_DUE_TO);
                else if (!result.stopped)
                    sensorStatusSubject.onNext(SensorStatus.RUNNING);
                else
                    sensorStatusSubject.onNext(SensorStatus.STOPPED);
                if (!result.stopped) {
                    // Only a running sensor fetches its session records, which then go to
                    // Last10ReadingsConsumer.
                    Observable records = Observable.fromCallable(new SessionRecordsCallable(cgmManager));
                    Scheduler recordsScheduler = io.reactivex.schedulers.Schedulers.io();
                    records.subscribeOn(recordsScheduler).observeOn(recordsScheduler).subscribe(new Last10ReadingsConsumer(binder, db),
                            new ErrorPrinter(CGMService.this), io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer());
                }
            }
        }, StatusErrorLogger.INSTANCE, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    /**
     * Handles one live reading with two independent io tasks. The first updates the alert code
     * from the session's end and expire times. The second prepares, flags, stores and possibly
     * alarms on the reading, then runs the buckled check and the sync broadcast. A one-second
     * delayed check also publishes SENSOR_DUE_TO for one specific reading position. The two tasks
     * are not ordered against each other.
     */
    @Override
    public void onReadingReceived(BluetoothDevice device, final BgReading reading) {
        Callable sessionCheck = new Callable<Object>() {
            @Override
            public Object call() {
                long endTime = GlucoseFormatter.getSessionEndSeconds(CGMService.this);
                long now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
                SessionRecord latest = ((SensorSessionDaoImpl) InfinovoDb.getInstance(CGMService.this).getSensorSessionDao()).getSession(
                        PreferenceUtils.getTransmitterId(getApplicationContext()),
                        PreferenceUtils.getSessionStartSeconds(getApplicationContext()));
                // A placeholder expire time equal to the start is replaced by the session end in
                // memory only; the row itself is not updated.
                if (latest != null && latest.expireTime == latest.startTime)
                    latest.expireTime = endTime;
                // For example, for a closed session (endTime -1) that delivers a value of 0.0
                // after its end has passed, the code is 1; before the end it is 0.
                if (latest != null && latest.endTime != 0 && reading.getValue() == 0.0) {
                    if (endTime <= now)
                        alertTypeSubject.onNext(1);
                    else
                        alertTypeSubject.onNext(0);
                } else if (latest != null && now > latest.expireTime) {
                    alertTypeSubject.onNext(2);
                }
                return new Object();
            }
        };
        Scheduler ioScheduler = io.reactivex.schedulers.Schedulers.io();
        Observable.fromCallable(sessionCheck).subscribeOn(ioScheduler).subscribe();

        Callable readingHandler = new Callable() {
            @Override
            public Object call() {
                SessionRecord latest = ((SensorSessionDaoImpl) InfinovoDb.getInstance(CGMService.this).getSensorSessionDao()).getSession(
                        PreferenceUtils.getTransmitterId(getApplicationContext()),
                        PreferenceUtils.getSessionStartSeconds(getApplicationContext()));
                // -1 is used as the session id when no session row exists.
                BgReading cgmReading = prepareReading(CGMService.this, reading,
                        latest == null ? -1 : latest.id,
                        false, latest, false);
                if (cgmReading != null) {
                    // A reading notification needs the three-switch setting to equal 1, a positive
                    // value, a normal reading, and either no history download in progress or the
                    // last ten readings already fetched.
                    if (PreferenceUtils.getPatientSettings(CGMService.this).threeSwitchStatus.intValue() == 1
                            && cgmReading.value > 0.0 && !cgmReading.isAbnormal
                            && (!PreferenceUtils.getBoolean(getApplicationContext(), "get_history_data_ing", false)
                            || PreferenceUtils.getBoolean(getApplicationContext(), "hasGetLast10", false))) {
                        notificationHelper.showReadingNotification(getString(R.string.notification_bg_reading),
                                new GlucoseFormatter.ThresholdFormatter(getApplicationContext(), reading.value).format(true));
                    }

                    if (PreferenceUtils.getBoolean(getApplicationContext(), "get_history_data_ing", false)) {
                        // Readings that arrive during a history download are left pending so that
                        // updateWaitUploadReadings revisits them.
                        cgmReading.waitUpload = true;
                    }

                    if (PreferenceUtils.getBoolean(getApplicationContext(), "get_history_data_ing", false)
                            && !PreferenceUtils.getBoolean(getApplicationContext(), "hasGetLast10", false)) {
                        // Until the last ten readings are in, a reading that arrives during a
                        // history download is hidden and gets no trend.
                        cgmReading.isWaitShow = true;
                        cgmReading.isGetInHistory = true;
                    } else {
                        cgmReading.isWaitShow = false;
                        cgmReading.isGetInHistory = false;

                        // abnormal include sensor error
                        if (!cgmReading.isAbnormal) {
                            // The trend is computed before the insert, so the previous reading it
                            // compares with is never this reading itself.
                            cgmReading.trend = computeTrend(CGMService.this, cgmReading);
                        }
                    }
                    ((BgReadingDaoImpl) InfinovoDb.getInstance(CGMService.this).getBgReadingDao()).insertReading(cgmReading);

                    // Alarms, the notification refresh and the reading push run only for a normal,
                    // visible reading on a session that is not buckled; anything else only clears
                    // alarms when it is fresh.
                    if (!cgmReading.isAbnormal
                            && (!PreferenceUtils.getBoolean(getApplicationContext(), "get_history_data_ing", false)
                            || PreferenceUtils.getBoolean(getApplicationContext(), "hasGetLast10", false))
                            && (latest == null || !latest.buckled)) {
                        evaluateAlarms(cgmReading, 0);
                        notificationHelper.resubscribe();
                        notificationHelper.readingSubject.onNext(cgmReading);
                    } else if (System.currentTimeMillis() - cgmReading.time < 1000 * 60 * 6) {
                        Activity activity = MyApplication.instance.currentActivity;
                        if (activity != null && activity instanceof AlarmActivity) {
                            activity.finish();
                        }
                        AlarmTracker.getInstance().stop();
                        dismissSessionAlarms();
                    }
                } else {
                    // An empty BgReading is returned instead of null, because RxJava 2 turns a
                    // null from fromCallable into an error.
                    cgmReading = new BgReading();
                }
                return cgmReading;
            }
        };
        Observable.fromCallable(readingHandler).subscribeOn(ioScheduler)
                .subscribe(new io.reactivex.functions.Consumer() {
                    @Override
                    public void accept(Object value) {
                        // History-export readings are skipped here, and the sync broadcast is sent
                        // on success and on error alike.
                        checkForSensorBuckled(CGMService.this, (BgReading) value, true);
                        sendSyncBroadcast();
                    }
                }, new io.reactivex.functions.Consumer() {
                    @Override
                    public void accept(Object value) {
                        Throwable throwable = (Throwable) value;
                        sendSyncBroadcast();
                        throwable.printStackTrace();
                    }
                }, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer());

        // new Handler() uses the calling thread's looper and throws if that thread has none.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (reading.idWithinSession == 6719)
                    sensorStatusSubject.onNext(SensorStatus.SENSOR_DUE_TO);
            }
        }, 1000L);
        Log.d("devapp", "new record received: " + reading.value + ",  " + reading.byteArray);
    }

    @Override
    public void onOperationAborted(BluetoothDevice device) {
        // Each of these operation callbacks only relays the result as a local broadcast carrying
        // the device and a boolean flag: true for aborted, failed and completed, false for not
        // supported.
        final Intent service = new Intent("no.nordicsemi.android.nrftoolbox.cgms.OPERATION_ABORTED");
        service.putExtra("no.nordicsemi.android.nrftoolbox.EXTRA_DEVICE", bluetoothDevice);
        service.putExtra("no.nordicsemi.android.nrftoolbox.cgms.EXTRA_DATA", true);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(service);
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        super.onDeviceDisconnected(device);
        // Publishes state 0, resets the signal and reports DISCONNECTED. When a transmitter id is
        // stored and the adapter is on, a scan is scheduled 5 seconds later and then repeated.
        connectionStateSubject.onNext(0);

        Log.e("CgmService", "device disconnected");

        notificationHelper.showReadingNotification(getString(R.string.connecting_wait), "");
        signalSubject.onNext(new Pair<>(0, -100));
        sensorStatusSubject.onNext(SensorStatus.DISCONNECTED);

        if (!TextUtils.isEmpty(PreferenceUtils.getString(getApplicationContext(), "transmitter_id_key", ""))
                && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            scheduleReconnect(5000L);
        }
    }

    @Override
    public void onOperationNotSupported(BluetoothDevice device) {
        final Intent service = new Intent("no.nordicsemi.android.nrftoolbox.cgms.OPERATION_NOT_SUPPORTED");
        service.putExtra("no.nordicsemi.android.nrftoolbox.EXTRA_DEVICE", bluetoothDevice);
        service.putExtra("no.nordicsemi.android.nrftoolbox.cgms.EXTRA_DATA", false);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(service);
    }

    @Override
    public void onOperationFailed(BluetoothDevice device) {
        final Intent service = new Intent("no.nordicsemi.android.nrftoolbox.cgms.OPERATION_FAILED");
        service.putExtra("no.nordicsemi.android.nrftoolbox.EXTRA_DEVICE", bluetoothDevice);
        service.putExtra("no.nordicsemi.android.nrftoolbox.cgms.EXTRA_DATA", true);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(service);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Registration order matters. The receivers and notifications are set up first, the
        // foreground notification is posted, and then the scan starts, which needs
        // notificationHelper. The preference listener, dataStore and DFU listener follow.
        // onDestroy unregisters each of them.
        registerReceiver(disconnectReceiver, new IntentFilter("no.nordicsemi.android.nrftoolbox.cgms.ACTION_DISCONNECT"));
        registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        notificationHelper = new AlarmNotifier(this, true);

        Log.e("logDev", "Service created");

        buckledFaultSubject.onNext(
                Pair.create(SensorBuckledFaultNotifyStatus.HIDE_NOTIFY, null)
        );
        int sdkInt = Build.VERSION.SDK_INT;
        // warning notification
        if (sdkInt >= 26) {
            // On API 26 and later the channel must exist before startForeground posts to it;
            // importance 4 is NotificationManager.IMPORTANCE_HIGH.
            NotificationChannel channel = new NotificationChannel("23456", "Glucora", 4);
            channel.setDescription("");
            notificationHelper.notificationManager = notificationHelper.context.getSystemService(NotificationManager.class);
            notificationHelper.notificationManager.createNotificationChannel(channel);
        }
        startForeground(23456,
                notificationHelper.buildNotification(
                        getString(R.string.system_ready),
                        "",
                        R.drawable.ic_reading_24dp,
                        Uri.parse(""),
                        new long[]{0L}));
        // buckled error notification
        alarmNotifier = new SensorBuckledNotifier(this);
        if (sdkInt >= 26) {
            // A second high-importance channel, with the buckled notifier's vibration pattern, is
            // created for the buckled notifications.
            NotificationChannel channel = new NotificationChannel("234569", "Glucora", 4);
            channel.setDescription("");
            channel.enableVibration(true);
            channel.setVibrationPattern(alarmNotifier.buckledVibratePattern);
            alarmNotifier.context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(bondStateReceiver, intentFilter);

        String id = getSharedPreferences("infinovo_sp", MODE_PRIVATE).getString("transmitter_id_key", "");

        // With no stored transmitter id, nothing is scanned and NO_SENSOR is published; a scan
        // starts only once an id is saved and startScan is called.
        if (!id.isEmpty())
            startScan(id, 2);
        else
            sensorStatusSubject.onNext(SensorStatus.NO_SENSOR);

        getSharedPreferences("infinovo_sp", MODE_PRIVATE).registerOnSharedPreferenceChangeListener(preferenceListener);
        dataStore = new RetrofitNetworkGateway(getApplicationContext());

        DfuServiceListenerHelper.registerProgressListener(this, dfuProgressListener);
    }

    @Override
    public void onDestroy() {
        Log.e("logDevapp", "destroy CGM service");
        // Teardown cancels the reconnect timer first, so no scan starts while the receivers and
        // listeners are being removed. Tasks handed to the executor after its shutdown are
        // discarded by its rejection policy.
        timeoutHandler.sendEmptyMessage(100);
        ((NotificationManager) notificationHelper.context.getSystemService(NOTIFICATION_SERVICE)).cancel(229);
        // cancel buckled error notification
        alarmNotifier.cancelNotification();
        unregisterReceiver(disconnectReceiver);
        unregisterReceiver(bluetoothStateReceiver);
        unregisterReceiver(bondStateReceiver);
        dataStore.onSynced();
        AlarmNotifier helper = notificationHelper;
        PreferenceUtils.getPreferences(helper.context).unregisterOnSharedPreferenceChangeListener(helper.preferenceListener);
        getSharedPreferences("infinovo_sp", MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(preferenceListener);
        helper.disposables.clear();
        DfuServiceListenerHelper.unregisterProgressListener(this, dfuProgressListener);
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public void onOperationCompleted(BluetoothDevice device) {
        final Intent service = new Intent("no.nordicsemi.android.nrftoolbox.cgms.OPERATION_COMPLETED");
        service.putExtra("no.nordicsemi.android.nrftoolbox.EXTRA_DEVICE", bluetoothDevice);
        service.putExtra("no.nordicsemi.android.nrftoolbox.cgms.EXTRA_DATA", true);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(service);
    }

    @Override
    public void onLinkLossOccurred(BluetoothDevice device) {
        // Publishes -1, LINK_LOST and a reset signal, then arms the same 5-second reconnect timer
        // as a plain disconnect when an id is stored and the adapter is on.
        super.onLinkLossOccurred(device);
        Log.e("CgmService", "link lost");
        notificationHelper.showReadingNotification(getString(R.string.notification_link_lost), "");
        signalSubject.onNext(new Pair<>(0, -100));
        connectionStateSubject.onNext(-1);
        sensorStatusSubject.onNext(SensorStatus.LINK_LOST);

        if (!TextUtils.isEmpty(PreferenceUtils.getString(getApplicationContext(), "transmitter_id_key", ""))
                && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            scheduleReconnect(5000L);
        }
    }

    @Override
    public BleProfileService.LocalBinder getBinder() {
        return binder;
    }

    /**
     * The GATT callbacks must be set here, before any connect; the scan callback checks for them
     * and throws if they are missing.
     */
    @Override
    public BleLogManager<CgmCallbacks> initializeManager() {
        CgmBleManager manager = new CgmBleManager(this);
        cgmManager = manager;
        manager.setGattCallbacks(this);
        return manager;
    }

    /**
     * A client binding clears both the notification with the given id and the buckled
     * notification.
     */
    @Override
    public void onBindClient() {
        ((NotificationManager) notificationHelper.context.getSystemService(NOTIFICATION_SERVICE)).cancel(229);
        alarmNotifier.cancelNotification();
    }

    /**
     * Parses pairs of hex digits into bytes, ignoring a trailing odd digit. A pair that fails to
     * parse is left as 0 after its stack trace is printed. For example, "0af3" gives {10, -13},
     * "abc" gives {-85}, and "zz12" gives {0, 18}. A null string throws.
     */
    public static byte[] hexStringToBytes(String hexString) {
        int len = hexString.length() / 2;
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            try {
                bytes[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return bytes;
    }

    /**
     * Resets the stored alarm bookkeeping preferences to zero, and marks every undismissed event
     * of the current session as dismissed and snoozed.
     */
    public final void dismissSessionAlarms() {
        long sessionStartTime = PreferenceUtils.getLong(getApplicationContext(), "session_start_time", 0L);
        String transmitterId = PreferenceUtils.getString(getApplicationContext(), "transmitter_id_key", "");
        PreferenceUtils.putInt(getApplicationContext(), "last_alrm_miuts", 0);
        PreferenceUtils.putInt(getApplicationContext(), "alarm_type", 0);
        PreferenceUtils.putLong(getApplicationContext(), "alarm_snooze_mills_second", 0L);
        long startTime = TimeUnit.SECONDS.toMillis(sessionStartTime);
        List<PatientAlarmEvent> alarmList = ((PatientAlarmEventDaoImpl) InfinovoDb.getInstance(getApplicationContext()).getPatientAlarmEventDao())
                .getNonDismissedEvents(transmitterId, startTime);
        for (PatientAlarmEvent item : alarmList) {
            item.isDismissed = true;
            item.isSnoozed = true;
        }
        ((PatientAlarmEventDaoImpl) InfinovoDb.getInstance(getApplicationContext()).getPatientAlarmEventDao()).updateEvents(alarmList);
    }

    public final void handleUnbind() {
    }

    @Override
    public void onSessionStarted(BluetoothDevice device) {
    }

    @Override
    public void onSessionStopped(BluetoothDevice device) {
    }

    @Override
    public void onSensorReady(BluetoothDevice device) {
    }

    @Override
    public void onSensorError(BluetoothDevice device) {
    }

    public final void stopHistoryReceive() {
    }

    /**
     * Stores the name to match and resets hasGetLast10, then scans in low-latency mode for devices
     * advertising the CGM service UUID. The previous scan with the same callback is stopped first,
     * so a repeated call restarts the scan instead of failing because the callback is already
     * registered. With the adapter off, the method only publishes false and leaves restarting to
     * the adapter-state receiver.
     */
    public void startScan(String name, int version) {
        scanTargetName = name;
        PreferenceUtils.putBoolean(this, "hasGetLast10", false);
        Log.w("bleScaner", "scanning for " + name + "...");
        ScanFilter filter;
        if (version == 2) {
            filter = new ScanFilter.Builder()
                    .setServiceUuid(new ParcelUuid(CgmBleManager.CGM_SERVICE_UUID))
                    .build();
        } else {
            filter = new ScanFilter.Builder()
                    .setServiceUuid(new ParcelUuid(CgmBleManager.CGM_SERVICE_UUID))
                    .build();
        }
        ArrayList<ScanFilter> filters = new ArrayList<>();
        filters.add(filter);
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();

        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().stopScan(scanCallback);
            BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().startScan(filters, settings, scanCallback);
            notificationHelper.showReadingNotification(getString(R.string.statues_connecting), "");
            sensorStatusSubject.onNext(SensorStatus.SCANNING);
        } else {
            bluetoothEnabledSubject.onNext(false);
        }
    }

    /**
     * Removes every pending callback and message on mainHandler, stops the scan if the adapter is
     * on (the LE scanner is not available while it is off), and always sends the given local
     * broadcast action.
     */
    public void stopScanAndBroadcast(String broadcastType) {
        mainHandler.removeCallbacksAndMessages(null);
        if (BluetoothAdapter.getDefaultAdapter().isEnabled())
            BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().stopScan(scanCallback);
        Intent intent = new Intent(broadcastType);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Replaces any existing reconnect timer with one whose first run comes after delay
     * milliseconds, then every 15 seconds. With a delay of 5000 the scans start at 5 s, 20 s, 35 s
     * and so on, until a scan match, connection, readiness or onDestroy cancels the timer.
     */
    public void scheduleReconnect(long delay) {
        if (scanTimerTask != null) {
            scanTimerTask.cancel();
            scanTimerTask = null;
        }

        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }

        scanTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Message 0 is not acted on by timeoutHandler; the scan itself is started directly
                // from the timer thread.
                timeoutHandler.sendEmptyMessage(0);
                String id = PreferenceUtils.getString(CGMService.this, "transmitter_id_key", "");
                if (!id.isEmpty()) {
                    startScan(id, 2);
                }
            }
        };
        scanTimer = new Timer();
        scanTimer.schedule(scanTimerTask, delay, 15000L);
        deviceReady = false;
    }

    @Override
    public void onBatteryLevelChanged(BluetoothDevice device, final int batteryLevel) {
        batteryLevelSubject.onNext(batteryLevel);
    }

    @Override
    public void onError(BluetoothDevice device, final String message, final int errorCode) {
        // Any reported error marks the device as not ready, after the base class has handled it.
        super.onError(device, message, errorCode);
        deviceReady = false;
    }

    @Override
    public void onHistoryReadingReceived(BluetoothDevice device, BgReading reading) {
        Log.d("devapp", "new HISTORY record received: " + reading.value + ",  " + reading.byteArray);
    }

    @Override
    public void onDeviceConnecting(final BluetoothDevice device) {
        super.onDeviceConnecting(device);
        Log.e("CgmService", "device connecting");
        notificationHelper.showReadingNotification(getString(R.string.statues_connecting), "");
        // Publishes state 2 and CONNECTING, and shows the connecting notification.
        connectionStateSubject.onNext(2);
        sensorStatusSubject.onNext(SensorStatus.CONNECTING);
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {
        super.onDeviceConnected(device);

        // A successful connection cancels the reconnect timer and the scan before publishing state
        // 1 and CONNECTED.
        timeoutHandler.sendEmptyMessage(100);
        stopScanAndBroadcast("devapp.scanning_canceled");

        connectionStateSubject.onNext(1);

        Log.e("CgmService", "device connected");
        PreferenceUtils.putBoolean(this, "more1Minutes", false);
        sensorStatusSubject.onNext(SensorStatus.CONNECTED);
    }

    @Override
    public void onUnbindClient() {
        handleUnbind();
    }

    /**
     * Hands clients the service itself and a factory for single device commands. createRequest
     * wraps its seven arguments in a CgmCommandCallable. The Observable it returns is cold and
     * runs on the subscriber's thread unless subscribeOn is added.
     */
    public class CgmBinder extends BleProfileService.LocalBinder {
        public final CGMService service = CGMService.this;
        public static final int DEFAULT_CODE = 0;

        public Observable<SessionStartTimePacket> createRequest(int commandInt, int cmd, int value, int commandCount,
                int firstExtra, int secondExtra, int selection) {
            CgmCommandCallable callable = new CgmCommandCallable(cgmManager, commandInt, cmd, value, commandCount,
                    firstExtra, secondExtra, selection);
            return Observable.fromCallable(callable);
        }

        public CgmBinder() {
            super();
        }
    }

    /**
     * This class publishes UNKNOWN, NO_SENSOR, STOPPED, RUNNING, DISCONNECTED, LINK_LOST,
     * CONNECTING, CONNECTED, READY, SCANNING, SCANNING_FAILED and SENSOR_DUE_TO on
     * sensorStatusSubject. WARMING_UP only ever comes out of getSensorStatus's combiner.
     */
    public enum SensorStatus {
        UNKNOWN,
        NO_SENSOR,
        STOPPED,
        RUNNING,
        WARMING_UP,
        CALIBRATION_NEEDED,
        CALIBRATION_RECOMMENDED,
        CALIBRATION_DONE,
        DISCONNECTED,
        LINK_LOST,
        CONNECTING,
        CONNECTED,
        READY,
        SCANNING,
        SCANNING_FAILED,
        SENSOR_DUE_TO,
        SENSOR_UPDATE,
        SENSOR_GET_HISTORY
    }

    /**
     * NONE is the initial value of buckledFaultSubject, and onCreate replaces it with HIDE_NOTIFY.
     */
    public enum SensorBuckledFaultNotifyStatus {
        NONE, SHOW_NOTIFY, HIDE_NOTIFY
    }
}
