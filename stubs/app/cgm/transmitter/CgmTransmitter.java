// Stand-in for the transmitter of the glucose sensor, a device that cannot be had here. It plays the
// transmitter's side of the Bluetooth link the way the app's code speaks it: it advertises the CGM
// service, exposes the GATT services that CgmGattCallbacks looks up, and answers the control-point
// and record-access requests that the app writes with packets computed from the glucose values it
// is given, in the formats that CgmReadingParser, BluetoothScanResult and the app.cgm.packet classes
// parse. Measurements go out AES-encrypted with the shared key of crypto.AesCbcDecryptor and end in
// the MCRF4XX CRC the parser checks; it checks the CRC of what it is sent and the two-round
// authentication (the PIN, phone number and challenge encrypted, then their HMAC) before it takes
// any sensor command. The host's Bluetooth stack hands it the link: attach() wraps the app's GATT
// callback, and every answer arrives later on the main looper, as from the air.
package app.cgm.transmitter;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import app.ble.battery.BatteryManager;
import app.cgm.ble.task.CgmBleManager;
import crypto.AesCbcDecryptor;
import no.nordicsemi.android.ble.common.util.CRC16;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

public class CgmTransmitter {
    /** The software revision it reports; the app picks the two-round authentication for it. */
    public static final String SOFTWARE = "1.0.9";
    public static final String FIRMWARE = "2.0.3";
    public static final int SESSION_DAYS = 15;
    /** Sensor current in nA for a glucose value in mmol/L: slope and background. */
    public static final double SENSITIVITY = 2.0;
    public static final double BACKGROUND = 1.0;

    public final String name;
    public final String address;
    /** Minutes between transmissions and seconds per measurement step, as the app times readings. */
    public int communicationInterval = 1;
    public int measurementInterval = 180;
    public int batteryLevel = 87;
    public int calibrationValue;

    public final BluetoothGattService cgmService = new BluetoothGattService(CgmBleManager.CGM_SERVICE_UUID, 0);
    public final BluetoothGattService infoService = new BluetoothGattService(CgmBleManager.DEVICE_INFO_UUID, 0);
    public final BluetoothGattService batteryService = new BluetoothGattService(BatteryManager.BATTERY_SERVICE_UUID, 0);
    public final BluetoothGattCharacteristic measurement = add(cgmService, CgmBleManager.CGM_MEASUREMENT_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    public final BluetoothGattCharacteristic status = add(cgmService, CgmBleManager.CGM_STATUS_UUID, BluetoothGattCharacteristic.PROPERTY_READ);
    public final BluetoothGattCharacteristic sessionStart = add(cgmService, CgmBleManager.CGM_SESSION_START_UUID, BluetoothGattCharacteristic.PROPERTY_READ);
    public final BluetoothGattCharacteristic recordAccess = add(cgmService, CgmBleManager.RECORD_ACCESS_CONTROL_POINT_UUID,
            BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_INDICATE);
    public final BluetoothGattCharacteristic specificOps = add(cgmService, CgmBleManager.SPECIFIC_OPS_UUID,
            BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_INDICATE);
    public final BluetoothGattCharacteristic sensorInfo = add(cgmService, CgmBleManager.SENSOR_INFO_UUID, BluetoothGattCharacteristic.PROPERTY_READ);
    public final BluetoothGattCharacteristic software = add(infoService, CgmBleManager.SOFTWARE_REVISION_UUID, BluetoothGattCharacteristic.PROPERTY_READ);
    public final BluetoothGattCharacteristic battery = add(batteryService, BatteryManager.BATTERY_LEVEL_UUID,
            BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);

    /** Glucose values in mmol/L of the current session; record n is the n-th value. */
    private final List<Double> records = new ArrayList<>();
    private boolean running;
    private boolean inRange = true;
    /** Session start as the app wrote it: year, month, day, hour, minute, second, zone code. */
    private int[] start = new int[7];
    private long startMillis;
    private final Handler air = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    private Link link;

    public CgmTransmitter(String name, String address) {
        this.name = name;
        this.address = address;
    }

    private static BluetoothGattCharacteristic add(BluetoothGattService service, java.util.UUID uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(CgmBleManager.CLIENT_CONFIG_UUID,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        // the host stack reads the value it holds; the answer itself is computed at read time
        characteristic.setValue(new byte[]{0});
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    public List<BluetoothGattService> services() {
        return Arrays.asList(cgmService, infoService, batteryService);
    }

    public List<BluetoothGattCharacteristic> notifying() {
        return Arrays.asList(measurement, recordAccess, specificOps, battery);
    }

    /** The PIN printed on the transmitter: the first two bytes of the HMAC of its address. */
    public String pin() {
        byte[] digest = AesCbcDecryptor.hmacSha256(hex(address.replace(":", "")));
        return String.format("%02x%02x", digest[0] & 0xFF, digest[1] & 0xFF);
    }

    /** Advertising data: flags, the CGM service UUID and the complete local name. */
    public byte[] advertisement() {
        byte[] nameBytes = name.getBytes();
        long uuid = CgmBleManager.CGM_SERVICE_UUID.getMostSignificantBits() >>> 32;
        byte[] data = new byte[3 + 4 + 2 + nameBytes.length];
        data[0] = 2;
        data[1] = 0x01;
        data[2] = 0x06;
        data[3] = 3;
        data[4] = 0x03;
        data[5] = (byte) uuid;
        data[6] = (byte) (uuid >> 8);
        data[7] = (byte) (nameBytes.length + 1);
        data[8] = 0x09;
        System.arraycopy(nameBytes, 0, data, 9, nameBytes.length);
        return data;
    }

    /**
     * A session that has been running long enough to hold these glucose values (mmol/L), the next
     * reading being due now. Its start is kept in UTC (zone code 150).
     */
    public synchronized void holdSession(double... glucose) {
        long stepSeconds = (long) measurementInterval;
        long elapsed = (glucose.length * (long) communicationInterval + communicationInterval + 42L) * stepSeconds;
        beginSession(System.currentTimeMillis() - TimeUnit.SECONDS.toMillis(elapsed));
        for (double value : glucose) {
            records.add(value);
        }
    }

    /** A new glucose value is measured: it is stored and, with a link up, notified live. */
    public synchronized void measure(double glucose) {
        records.add(glucose);
        int id = records.size() - 1;
        if (link != null && running) {
            link.send(measurement, measurementPacket(id, false));
        }
    }

    public synchronized void setBatteryLevel(int level) {
        batteryLevel = level;
        if (link != null) {
            link.send(battery, new byte[]{(byte) level});
        }
    }

    /** The transmitter goes out of range: the link drops and no connection gets through. */
    public synchronized void loseLink() {
        inRange = false;
        if (link != null) {
            link.drop();
        }
    }

    /** Back in range: the next connection attempt gets through. */
    public synchronized void returnInRange() {
        inRange = true;
    }

    public synchronized boolean isRunning() {
        return running;
    }

    private void beginSession(long millis) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(millis);
        // this firmware keeps the month zero-based, as the app writes it for software 1.0.9
        start = new int[]{utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH),
                utc.get(Calendar.HOUR_OF_DAY), utc.get(Calendar.MINUTE), utc.get(Calendar.SECOND), 150};
        startMillis = millis;
        records.clear();
        running = true;
    }

    /** The app's GATT callback, wrapped: reads are answered now, writes answered over the air. */
    public synchronized BluetoothGattCallback attach(BluetoothGatt gatt, BluetoothGattCallback app) {
        link = new Link(gatt, app);
        return link;
    }

    // ---- what reads return ----

    private synchronized byte[] read(BluetoothGattCharacteristic characteristic) {
        if (characteristic == status) {
            // minutes since the session start, then the status octets: bit 0 of the first stays set
            // while the session is within its life, the third is non-zero while a session runs
            long minutes = running ? TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - startMillis) : 0;
            boolean valid = !running || minutes < TimeUnit.DAYS.toMinutes(SESSION_DAYS);
            return withCrc(new byte[]{(byte) minutes, (byte) (minutes >> 8), (byte) (valid ? 1 : 0), 0, (byte) (running ? 1 : 0), 0, 0});
        } else if (characteristic == sessionStart) {
            return withCrc(new byte[]{(byte) start[0], (byte) (start[0] >> 8), (byte) start[1], (byte) start[2], (byte) start[3],
                    (byte) start[4], (byte) start[5], (byte) start[6], 0, 0, 0});
        } else if (characteristic == software) {
            return SOFTWARE.getBytes();
        } else if (characteristic == sensorInfo) {
            return FIRMWARE.getBytes();
        } else if (characteristic == battery) {
            return new byte[]{(byte) batteryLevel};
        }
        return characteristic.getValue();
    }

    // ---- what writes are answered with ----

    private byte[] frameFirst;
    private byte[] challenge;
    private byte[] phoneNumber;
    private boolean identified;
    private boolean authenticated;

    private synchronized void onControlPoint(byte[] value) {
        if (value.length < 4 || CRC16.MCRF4XX(value, 0, value.length - 2) != ((value[value.length - 2] & 0xFF) | (value[value.length - 1] & 0xFF) << 8)) {
            link.send(specificOps, response(value.length > 0 ? value[0] : 0, 3));
            return;
        }
        int first = value[0] & 0xFF;
        int second = value[1] & 0xFF;
        byte[] operand = Arrays.copyOfRange(value, 1, value.length - 2);
        if (first == 0x62 && second == 0xA4) {
            challenge = new byte[4];
            random.nextBytes(challenge);
            identified = false;
            authenticated = false;
            link.send(specificOps, vendor(first, second, challenge));
        } else if ((first == 0x65 || first == 0x66) && second == 0xF1) {
            frameFirst = Arrays.copyOfRange(value, 2, 18);
            link.send(specificOps, vendor(first, second, new byte[]{1, 0, 0}));
        } else if ((first == 0x65 || first == 0x66) && second == 0xF2 && frameFirst != null) {
            byte[] proof = new byte[32];
            System.arraycopy(frameFirst, 0, proof, 0, 16);
            System.arraycopy(value, 2, proof, 16, 16);
            frameFirst = null;
            boolean accepted = first == 0x65 ? checkIdentity(proof) : checkProof(proof);
            link.send(specificOps, vendor(first, second, new byte[]{(byte) (accepted ? 1 : 0), 0, 0}));
        } else if (!authenticated) {
            link.send(specificOps, response(first, 4));
        } else if (first == 0x62 && second == 0xA2) {
            link.send(specificOps, vendor(first, second, new byte[]{(byte) communicationInterval, (byte) measurementInterval}));
        } else if (first == 0x61 && second == 0xFA) {
            // the session start time the app writes; the write response is the only answer
            int year = (value[2] & 0xFF) | (value[3] & 0xFF) << 8;
            start = new int[]{year, value[4] & 0xFF, value[5] & 0xFF, value[6] & 0xFF, value[7] & 0xFF, value[8] & 0xFF, value[9] & 0xFF};
        } else if (first == 1) {
            communicationInterval = operand[0] & 0xFF;
            link.send(specificOps, response(first, 1));
        } else if (first == 2) {
            link.send(specificOps, withCrc(new byte[]{3, (byte) communicationInterval, 0, 0}));
        } else if (first == 4) {
            int level = (operand[0] & 0xFF) | (operand[1] & 0xFF) << 8;
            boolean inRange = running && level > 0;
            if (inRange) {
                calibrationValue = level;
            }
            link.send(specificOps, response(first, inRange ? 1 : 5));
        } else if (first == 26) {
            beginSession(System.currentTimeMillis());
            link.send(specificOps, response(first, 1));
        } else if (first == 27) {
            boolean wasRunning = running;
            running = false;
            link.send(specificOps, response(first, wasRunning ? 1 : 4));
        } else {
            link.send(specificOps, response(first, 2));
        }
    }

    /** Round one: the PIN, phone number and challenge, AES-encrypted with the shared key. */
    private boolean checkIdentity(byte[] proof) {
        byte[] plain = new AesCbcDecryptor().decrypt(proof);
        byte[] pin = hex(pin());
        identified = plain != null && plain.length == pin.length + 11 + 4
                && Arrays.equals(Arrays.copyOfRange(plain, 0, pin.length), pin)
                && Arrays.equals(Arrays.copyOfRange(plain, pin.length + 11, plain.length), challenge);
        if (identified) {
            phoneNumber = Arrays.copyOfRange(plain, pin.length, pin.length + 11);
        }
        return identified;
    }

    /** Round two: the HMAC of the name, PIN, phone number and challenge. */
    private boolean checkProof(byte[] proof) {
        if (!identified) {
            return false;
        }
        byte[] nameBytes = name.getBytes();
        byte[] pin = hex(pin());
        byte[] plain = new byte[nameBytes.length + pin.length + phoneNumber.length + challenge.length];
        System.arraycopy(nameBytes, 0, plain, 0, nameBytes.length);
        System.arraycopy(pin, 0, plain, nameBytes.length, pin.length);
        System.arraycopy(phoneNumber, 0, plain, nameBytes.length + pin.length, phoneNumber.length);
        System.arraycopy(challenge, 0, plain, nameBytes.length + pin.length + phoneNumber.length, challenge.length);
        authenticated = Arrays.equals(AesCbcDecryptor.hmacSha256(plain), proof);
        return authenticated;
    }

    private synchronized void onRecordAccess(byte[] value) {
        if (value.length == 0 || (value.length == 2 && value[0] == 4)) {
            // number of stored records; an empty write asks for it too
            int count = records.size();
            link.send(recordAccess, new byte[]{5, 0, (byte) count, (byte) (count >> 8)});
        } else if (value.length == 7 && value[0] == 1 && value[1] == 4 && value[2] == 1) {
            int from = (value[3] & 0xFF) | (value[4] & 0xFF) << 8;
            int to = (value[5] & 0xFF) | (value[6] & 0xFF) << 8;
            int sent = 0;
            for (int id = Math.max(from, 0); id <= to && id < records.size(); id++) {
                link.send(measurement, measurementPacket(id, true));
                sent++;
            }
            link.send(recordAccess, new byte[]{6, 0, 1, (byte) (sent > 0 ? 1 : 6)});
        } else {
            link.send(recordAccess, new byte[]{6, 0, value[0], 2});
        }
    }

    /**
     * A measurement as CgmReadingParser reads it: size, flags (0x02 current present, 0x40 history
     * with its extra byte), glucose in tenths of mmol/L over 12 bits, record number, current in
     * hundredths of nA, then the CRC; encrypted.
     */
    private byte[] measurementPacket(int id, boolean history) {
        double glucose = records.get(id);
        int length = 6 + 2 + (history ? 1 : 0);
        byte[] packet = new byte[length + 2];
        packet[0] = (byte) packet.length;
        packet[1] = (byte) (0x02 | (history ? 0x40 : 0));
        int raw = (int) Math.round(glucose * 10);
        packet[2] = (byte) raw;
        packet[3] = (byte) ((raw >> 8) & 0x0F);
        packet[4] = (byte) id;
        packet[5] = (byte) (id >> 8);
        int offset = history ? 7 : 6;
        int current = (int) Math.round((SENSITIVITY * glucose + BACKGROUND) * 100);
        packet[offset] = (byte) current;
        packet[offset + 1] = (byte) (current >> 8);
        return encrypt(withCrc(packet));
    }

    private static byte[] encrypt(byte[] plain) {
        AesCbcDecryptor aes = new AesCbcDecryptor();
        aes.initCipher(aes.defaultKey);
        try {
            aes.cipher.init(Cipher.ENCRYPT_MODE, aes.aesKey, new IvParameterSpec(aes.iv));
            return aes.cipher.doFinal(plain);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Fills the last two bytes with the CRC of the ones before. */
    private static byte[] withCrc(byte[] packet) {
        int crc = CRC16.MCRF4XX(packet, 0, packet.length - 2);
        packet[packet.length - 2] = (byte) crc;
        packet[packet.length - 1] = (byte) (crc >> 8);
        return packet;
    }

    /** A vendor command's answer: its two op-code bytes, the payload, the CRC. */
    private static byte[] vendor(int first, int second, byte[] payload) {
        byte[] packet = new byte[2 + payload.length + 2];
        packet[0] = (byte) first;
        packet[1] = (byte) second;
        System.arraycopy(payload, 0, packet, 2, payload.length);
        return withCrc(packet);
    }

    /** The control point's response code: 1 success, 2 not supported, 3 invalid operand, 4 not completed, 5 out of range. */
    private static byte[] response(int requestOpCode, int code) {
        return withCrc(new byte[]{28, (byte) requestOpCode, (byte) code, 0, 0});
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** One GATT link to the app: passes the host's callbacks on and answers what is written. */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        boolean up;

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
        }

        void send(BluetoothGattCharacteristic characteristic, byte[] value) {
            air.post(() -> {
                BluetoothGattDescriptor config = characteristic.getDescriptor(CgmBleManager.CLIENT_CONFIG_UUID);
                if (up && config.getValue() != null && config.getValue().length > 0 && config.getValue()[0] != 0) {
                    characteristic.setValue(value);
                    app.onCharacteristicChanged(gatt, characteristic, value);
                }
            });
        }

        void drop() {
            air.post(() -> {
                if (up) {
                    onConnectionStateChange(gatt, 8, BluetoothProfile.STATE_DISCONNECTED);
                }
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            synchronized (CgmTransmitter.this) {
                if (newState == BluetoothProfile.STATE_CONNECTED && !inRange) {
                    // out of range the attempt fails as the radio gives up on it (GATT_ERROR)
                    status = 133;
                    newState = BluetoothProfile.STATE_DISCONNECTED;
                }
                up = newState == BluetoothProfile.STATE_CONNECTED;
                if (!up) {
                    authenticated = false;
                    identified = false;
                    for (BluetoothGattCharacteristic characteristic : notifying()) {
                        characteristic.getDescriptor(CgmBleManager.CLIENT_CONFIG_UUID).setValue(new byte[0]);
                    }
                }
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            byte[] answer = read(characteristic);
            characteristic.setValue(answer);
            app.onCharacteristicRead(g, characteristic, answer, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] written = characteristic.getValue();
            app.onCharacteristicWrite(g, characteristic, status);
            if (characteristic == specificOps) {
                onControlPoint(written);
            } else if (characteristic == recordAccess) {
                onRecordAccess(written);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status, byte[] value) {
            app.onDescriptorRead(g, descriptor, status, value);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }

        @Override
        public void onPhyUpdate(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            app.onPhyUpdate(g, txPhy, rxPhy, status);
        }

        @Override
        public void onPhyRead(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            app.onPhyRead(g, txPhy, rxPhy, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt g, int status) {
            app.onReliableWriteCompleted(g, status);
        }

        @Override
        public void onServiceChanged(BluetoothGatt g) {
            app.onServiceChanged(g);
        }
    }
}
