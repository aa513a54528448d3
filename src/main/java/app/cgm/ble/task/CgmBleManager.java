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
    public static final UUID CGM_SERVICE_UUID = UUID.fromString("");
    public static final UUID CGM_MEASUREMENT_UUID = UUID.fromString("");
    public static final UUID CGM_STATUS_UUID = UUID.fromString("");
    public static final UUID CGM_SESSION_START_UUID = UUID.fromString("");
    public static final UUID CGM_SESSION_RUN_UUID = UUID.fromString("");
    public static final UUID RECORD_ACCESS_UUID = UUID.fromString("");
    public static final UUID RECORD_ACCESS_CONTROL_POINT_UUID = UUID.fromString("");
    public static final UUID SPECIFIC_OPS_UUID = UUID.fromString("");
    public static final UUID CGM_FEATURE_UUID = UUID.fromString("");
    public static final UUID BATTERY_LEVEL_UUID = UUID.fromString("");
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("");
    public static final UUID SENSOR_INFO_UUID = UUID.fromString("");
    public static final UUID CALIBRATION_UUID = UUID.fromString("");
    public static final UUID DEVICE_INFO_UUID = UUID.fromString("");

    public long lastSyncTime;

    public boolean sensorStarted;
    public g.a.w.b_2<byte[]> readingStream = new g.a.w.b_2<>();
    public PacketParser packetParser = new PacketParser();
    public final BatteryManager<CgmCallbacks>.BatteryLevelCallbacks gattCallbacks = new CgmGattCallbacks(this);
    public AesCbcDecryptor packetDecoder = new AesCbcDecryptor();
    public BluetoothGattCharacteristic cgmMeasurementCharacteristic;
    public BluetoothGattCharacteristic cgmStatusCharacteristic;
    public BluetoothGattCharacteristic sessionStartCharacteristic;
    public BluetoothGattCharacteristic sessionRunCharacteristic;
    public BluetoothGattCharacteristic recordAccessControlPoint;
    public BluetoothGattCharacteristic specificOpsControlPoint;
    public BluetoothGattCharacteristic featureCharacteristic;
    public BluetoothGattCharacteristic sensorInfoCharacteristic;

    public CgmBleManager(Context context) {
        super(context);
        new SparseArray<>();
    }

    public g.a.g_2<VersionStringPacket> readSessionInfo() {
        g.a.s.e.c.p source = new g.a.s.e.c.p<>(new SessionInfoReadCallable(this));
        // on failure fall back to an empty packet
        g.a.s.e.c.x fallback = new g.a.s.e.c.x<>(new VersionStringPacket());
        g.a.s.e.c.a0 resumed = new g.a.s.e.c.a0<>(source, new g.a.s.b.a.k_2<>(fallback), false);
        return new g.a.s.e.c.b0<>(resumed, new g.a.s.b.a.k_2<>(new VersionStringPacket()));
    }

    public g.a.g_2<BgReading> requestRecords(final int startIndex, final int endIndex) {
        g.a.g_2 source = new g.a.s.e.c.d_2<>(new RecordRangeSource(this, startIndex, endIndex));
        g.a.l_2 scheduler = g.a.v.a.c;
        g.a.g_2 scheduled = source.s(scheduler).n(scheduler);
        g.a.r.e_2 onSubscribe = new g.a.r.e_2() {

            @Override
            public void accept(Object disposable) {
                Log.d("jdoe", "requesting records between " + startIndex + " and " + endIndex);
            }

        };
        return new g.a.s.e.c.h_2<>(scheduled, onSubscribe, g.a.s.b.a.c);
    }

    public g.a.g_2<ShortBytesPacket> readRecords(byte[] data) {

        return new g.a.s.e.c.p<>(new WriteBytesCall(this, data));
    }

    public final j.a.a.a.v0.a applyCrc(j.a.a.a.v0.d_2 packet, boolean crcSet) {

        if (crcSet) {

            int crcOffset = packet.e() - 2;
            int apiRet = g.a.u.a.a(packet.c, 0, crcOffset);
            Log.d("jdoe", "original crc: " + apiRet);

            // table-driven CRC over the payload, only logged for comparison
            byte[] payload = new byte[packet.c.length - 2];
            System.arraycopy(packet.c, 0, payload, 0, packet.c.length - 2);
            int originCrc = 65535;
            for (int i = 0; i < payload.length; i++) {
                originCrc = CrcTable.TABLE[(originCrc ^ payload[i]) & 0xff] ^ originCrc >> 8;
            }
            Log.d("jdoe", "acme crc: " + originCrc);
            packet.j(apiRet, 18, crcOffset);
            Log.d("logJdoe", "dataToSend: " + packet.toString());
        }

        return packet;
    }

    public final j.a.a.a.v0.a buildRequest(int opcode, boolean crcSet) {

        j.a.a.a.v0.d_2 request = new j.a.a.a.v0.d_2(new byte[2 + (crcSet ? 2 : 0)]);
        request.j(opcode, 18, 0);
        this.applyCrc(request, crcSet);
        return request;
    }
}
