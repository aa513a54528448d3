/*
 * Drives the continuous glucose sensor over BLE on top of BatteryManager, which also supplies
 * battery-level handling. CgmGattCallbacks fills the characteristic fields when services are
 * discovered and clears them when services are invalidated. The task classes in this package read
 * those fields and call the request methods here. Each Rx method wraps a callable or emitter task,
 * and that task runs its blocking write and wait only when subscribed. Outgoing commands get their
 * bytes from buildRequest or applyCrc. Incoming packets are decrypted by packetDecoder and parsed
 * by packetParser inside ReadingMergeCallback.
 */
package app.cgm.ble.task;

import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import app.ble.battery.BatteryManager;
import app.cgm.packet.ShortBytesPacket;
import app.cgm.packet.VersionStringPacket;
import crypto.AesCbcDecryptor;

import java.util.UUID;

public class CgmBleManager extends BatteryManager<CgmCallbacks> {
    /**
     * UUIDs looked up by CgmGattCallbacks; those ending in -0000-1000-8000-00805f9b34fb use the
     * Bluetooth base UUID form, the a1f3… ones are vendor-specific.
     */
    public static final UUID CGM_SERVICE_UUID = UUID.fromString("0000181F-0000-1000-8000-00805f9b34fb");
    public static final UUID CGM_MEASUREMENT_UUID = UUID.fromString("00002AA7-0000-1000-8000-00805f9b34fb");
    public static final UUID CGM_STATUS_UUID = UUID.fromString("00002AA9-0000-1000-8000-00805f9b34fb");
    public static final UUID CGM_SESSION_START_UUID = UUID.fromString("00002AAA-0000-1000-8000-00805f9b34fb");
    public static final UUID CGM_SESSION_RUN_UUID = UUID.fromString("00002AAB-0000-1000-8000-00805f9b34fb");
    public static final UUID RECORD_ACCESS_UUID = UUID.fromString("00002A52-0000-1000-8000-00805f9b34fb");
    public static final UUID RECORD_ACCESS_CONTROL_POINT_UUID = UUID.fromString("00002A52-0000-1000-8000-00805f9b34fb");
    public static final UUID SPECIFIC_OPS_UUID = UUID.fromString("00002AAC-0000-1000-8000-00805f9b34fb");
    public static final UUID CGM_FEATURE_UUID = UUID.fromString("00002AA8-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_LEVEL_UUID = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID SENSOR_INFO_UUID = UUID.fromString("a1f30000-0001-4c3e-9a8b-5d1e6c2b7f90");
    public static final UUID CALIBRATION_UUID = UUID.fromString("a1f30000-0002-4c3e-9a8b-5d1e6c2b7f90");
    public static final UUID DEVICE_INFO_UUID = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb");
    public static final UUID SOFTWARE_REVISION_UUID = UUID.fromString("00002A28-0000-1000-8000-00805f9b34fb");

    public long lastSyncTime;
    public long sessionStartTime;

    public boolean sensorStarted;
    public io.reactivex.subjects.PublishSubject<byte[]> readingStream = io.reactivex.subjects.PublishSubject.create();
    /**
     * Used together with packetDecoder: ReadingMergeCallback decrypts each received packet first
     * and then parses it with the stored context.
     */
    public CgmReadingParser packetParser = new CgmReadingParser();
    public final BatteryManager<CgmCallbacks>.BatteryLevelCallbacks gattCallbacks = new CgmGattCallbacks(this);
    public AesCbcDecryptor packetDecoder = new AesCbcDecryptor();
    /**
     * Set by CgmGattCallbacks.isRequiredServiceSupported and reset to null by
     * onServicesInvalidated. They hold usable values only between discovery and invalidation;
     * characteristics the device lacks stay null.
     */
    public BluetoothGattCharacteristic cgmMeasurementCharacteristic;
    public BluetoothGattCharacteristic cgmStatusCharacteristic;
    public BluetoothGattCharacteristic sessionStartCharacteristic;
    public BluetoothGattCharacteristic sessionRunCharacteristic;
    public BluetoothGattCharacteristic recordAccessControlPoint;
    public BluetoothGattCharacteristic specificOpsControlPoint;
    public BluetoothGattCharacteristic featureCharacteristic;
    public BluetoothGattCharacteristic sensorInfoCharacteristic;
    public BluetoothGattCharacteristic softwareCharacteristic;
    public final Context context;

    public CgmBleManager(Context context) {
        super(context);
        this.context = context;
        new SparseArray<>();
    }

    /**
     * fromCallable defers the work until subscription. Any error from SessionInfoReadCallable
     * turns into a default-constructed VersionStringPacket, so subscribers always get one item and
     * never an error.
     */
    public io.reactivex.Observable<VersionStringPacket> readSessionInfo() {
        io.reactivex.Observable source = io.reactivex.Observable.fromCallable(new SessionInfoReadCallable(this));
        // on failure fall back to an empty packet
        io.reactivex.Observable fallback = io.reactivex.Observable.just(new VersionStringPacket());
        io.reactivex.Observable resumed = source.onErrorResumeNext(fallback);
        return resumed.onErrorReturnItem(new VersionStringPacket());
    }

    /**
     * The RecordRequest emitter runs on the io scheduler and its items are delivered there too, so
     * callers must switch threads themselves before touching UI. The requested range is logged
     * when a subscriber attaches.
     */
    public io.reactivex.Observable<BgReading> requestRecords(final int startIndex, final int endIndex) {
        io.reactivex.Observable source = io.reactivex.Observable.create(new RecordRequest(this, startIndex, endIndex));
        io.reactivex.Scheduler scheduler = io.reactivex.schedulers.Schedulers.io();
        io.reactivex.Observable scheduled = source.subscribeOn(scheduler).observeOn(scheduler);
        io.reactivex.functions.Consumer onSubscribe = new io.reactivex.functions.Consumer() {

            @Override
            public void accept(Object disposable) {
                Log.d("jdoe", "requesting records between " + startIndex + " and " + endIndex);
            }

        };
        return scheduled.doOnSubscribe(onSubscribe);
    }

    /**
     * Wraps WriteBytesCall for the given bytes; nothing is written until the observable is
     * subscribed.
     */
    public io.reactivex.Observable<ShortBytesPacket> readRecords(byte[] data) {

        return io.reactivex.Observable.fromCallable(new WriteBytesCall(this, data));
    }

    /**
     * Mutates the packet in place and returns it. With crcSet true, the last two bytes must be
     * free for the checksum. For example, a 4-byte packet gets the library MCRF4XX CRC computed
     * over bytes 0 and 1, written into bytes 2 and 3. With crcSet false, the packet is returned
     * untouched.
     */
    public final no.nordicsemi.android.ble.data.Data applyCrc(no.nordicsemi.android.ble.data.MutableData packet, boolean crcSet) {

        if (crcSet) {

            int crcOffset = packet.size() - 2;
            int apiRet = no.nordicsemi.android.ble.common.util.CRC16.MCRF4XX(packet.getValue(), 0, crcOffset);
            Log.d("jdoe", "original crc: " + apiRet);

            // table-driven CRC over the payload, only logged for comparison
            byte[] payload = new byte[packet.getValue().length - 2];
            System.arraycopy(packet.getValue(), 0, payload, 0, packet.getValue().length - 2);
            int originCrc = 65535;
            for (int i = 0; i < payload.length; i++) {
                // Starts from 65535 and folds in each payload byte through CrcTable; the result
                // goes only to the log and is not written into the packet.
                originCrc = CrcTable.TABLE[(originCrc ^ payload[i]) & 0xff] ^ originCrc >> 8;
            }
            Log.d("jdoe", "acme crc: " + originCrc);
            // Only the library CRC is written, at offset size-2, over the two-byte slot left by
            // the caller.
            packet.setValue(apiRet, 18, crcOffset);
            Log.d("logJdoe", "dataToSend: " + packet.toString());
        }

        return packet;
    }

    /**
     * Makes a two-byte opcode packet, with two extra bytes when a CRC is wanted. For example,
     * buildRequest(27, true) gives 4 bytes: the opcode at offsets 0–1 and the CRC at 2–3. With
     * false it gives just the 2 opcode bytes.
     */
    public final no.nordicsemi.android.ble.data.Data buildRequest(int opcode, boolean crcSet) {

        no.nordicsemi.android.ble.data.MutableData request = new no.nordicsemi.android.ble.data.MutableData(new byte[2 + (crcSet ? 2 : 0)]);
        request.setValue(opcode, 18, 0);
        this.applyCrc(request, crcSet);
        return request;
    }
    public io.reactivex.Observable<app.cgm.packet.SecondaryIntPacket> requestRecordCount() {
        return io.reactivex.Observable.fromCallable(new SessionRecordsCallable(this));
    }

    /**
     * Returns a new CgmGattCallbacks on every call, a separate object from the gattCallbacks
     * field.
     */
    @Override
    protected BleManagerGattCallback getGattCallback() {
        return new CgmGattCallbacks(this);
    }

    /**
     * These overrides only delegate to super. Declaring them public lets the callables and
     * listeners in this package issue requests on a CgmBleManager reference.
     */
    @Override
    public no.nordicsemi.android.ble.WriteRequest writeCharacteristic(BluetoothGattCharacteristic characteristic, no.nordicsemi.android.ble.data.Data data) {
        return super.writeCharacteristic(characteristic, data);
    }

    @Override
    public no.nordicsemi.android.ble.WriteRequest writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] data) {
        return super.writeCharacteristic(characteristic, data);
    }

    @Override
    public no.nordicsemi.android.ble.ReadRequest readCharacteristic(BluetoothGattCharacteristic characteristic) {
        return super.readCharacteristic(characteristic);
    }

    @Override
    public no.nordicsemi.android.ble.WaitForValueChangedRequest waitForIndication(BluetoothGattCharacteristic characteristic) {
        return super.waitForIndication(characteristic);
    }

    @Override
    public no.nordicsemi.android.ble.WaitForValueChangedRequest waitForNotification(BluetoothGattCharacteristic characteristic) {
        return super.waitForNotification(characteristic);
    }

    @Override
    public no.nordicsemi.android.ble.ValueChangedCallback setNotificationCallback(BluetoothGattCharacteristic characteristic) {
        return super.setNotificationCallback(characteristic);
    }

    @Override
    public no.nordicsemi.android.ble.ValueChangedCallback setIndicationCallback(BluetoothGattCharacteristic characteristic) {
        return super.setIndicationCallback(characteristic);
    }

    @Override
    public no.nordicsemi.android.ble.WriteRequest enableNotifications(BluetoothGattCharacteristic characteristic) {
        return super.enableNotifications(characteristic);
    }

    @Override
    public no.nordicsemi.android.ble.WriteRequest enableIndications(BluetoothGattCharacteristic characteristic) {
        return super.enableIndications(characteristic);
    }

    @Override
    public void readBatteryLevel() {
        super.readBatteryLevel();
    }
}
