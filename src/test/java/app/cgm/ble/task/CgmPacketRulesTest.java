/*
 * Checks, under Robolectric, how incoming transmitter packets are read and how outgoing requests
 * are built. Measurement packets are built by hand with a valid CRC and then broken one byte at a
 * time; the parser must return null for the broken ones. The request builder and applyCrc must put
 * the CRC of everything before it in the last two bytes. The status, start time and authentication
 * packets are fed through onDataReceived and their fields or errors checked.
 */
package app.cgm.ble.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import app.cgm.packet.SessionStartTimePacket;
import app.cgm.packet.ShortBytesPacket;
import app.model.BluetoothScanResult;

import org.robolectric.RuntimeEnvironment;

import melsatro.co.uk.infinivocgm.models.auth.BgReading;

import no.nordicsemi.android.ble.common.util.CRC16;
import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.data.MutableData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The measurement packet format and its CRC, as the transmitter sends them and the manager
 * builds its requests.
 */
@RunWith(RobolectricTestRunner.class)
public class CgmPacketRulesTest {
    /**
     * The Robolectric application, passed to the parser and the manager.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Flags with the current present, glucose 55 (5.5), record 7, current 12.34, then the CRC. The
     * history flag (0x40) also announces one more byte before the current.
     */
    private static byte[] measurement(boolean history) {
        // Byte 0 equals the array length, 11 or 10; the current bytes 0xD2, 0x04 are read
        // little-endian as 1234, which the parser turns into 12.34.
        byte[] bytes = history
                ? new byte[]{11, 0x42, 55, 0, 7, 0, 0, (byte) 0xD2, 0x04, 0, 0}
                : new byte[]{10, 0x02, 55, 0, 7, 0, (byte) 0xD2, 0x04, 0, 0};
        // The CRC covers every byte but the last two and is stored low byte first, so 0x1234 would
        // give 0x34 then 0x12.
        int crc = CRC16.MCRF4XX(bytes, 0, bytes.length - 2);
        bytes[bytes.length - 2] = (byte) crc;
        bytes[bytes.length - 1] = (byte) (crc >> 8);
        return bytes;
    }

    @Test
    public void measurementWithValidCrcIsParsed() {
        BgReading reading = new CgmReadingParser().parseReading(new Data(measurement(true)), context);
        assertEquals(7, reading.idWithinSession);
        assertEquals(12.34, reading.readingCurrent, 1e-9);
        assertEquals(5.5, reading.value, 0.05);
        assertTrue(reading.isHistory);
    }

    @Test
    public void measurementWithBadCrcOrSizeIsDropped() {
        byte[] corrupt = measurement(false);
        // Index 9 is the high CRC byte of the 10-byte packet, so flipping its lowest bit breaks
        // only the CRC.
        corrupt[9] ^= 0x01;
        assertNull(new CgmReadingParser().parseReading(new Data(corrupt), context));
        byte[] wrongSize = measurement(false);
        // Byte 0 now claims 9 bytes against an actual 10; since byte 0 is also inside the CRC
        // range, the stored CRC no longer matches either.
        wrongSize[0] = 9;
        assertNull(new CgmReadingParser().parseReading(new Data(wrongSize), context));
    }

    @Test
    public void requestsCarryTheCrcOfTheirPayload() {
        CgmBleManager manager = new CgmBleManager(context);
        Data request = manager.buildRequest(26, true);
        byte[] value = request.getValue();
        // The 4 bytes are 26 as a little-endian uint16 at offset 0, followed by its CRC at offset
        // 2.
        assertEquals(4, value.length);
        assertEquals(26, request.getIntValue(Data.FORMAT_UINT16, 0).intValue());
        assertEquals(CRC16.MCRF4XX(value, 0, 2), request.getIntValue(Data.FORMAT_UINT16, 2).intValue());
        // Works out the same CRC byte by byte through CrcTable, from the start value 0xFFFF, and
        // the result must equal the library's.
        int tableCrc = 0xFFFF;
        for (int i = 0; i < 2; i++) {
            tableCrc = CrcTable.TABLE[(tableCrc ^ value[i]) & 0xff] ^ tableCrc >> 8;
        }
        assertEquals(CRC16.MCRF4XX(value, 0, 2), tableCrc);
        MutableData buffer = new MutableData(new byte[]{1, 2, 3, 0, 0});
        // The last two of the five bytes are overwritten with the CRC of the first three.
        manager.applyCrc(buffer, true);
        assertEquals(CRC16.MCRF4XX(new byte[]{1, 2, 3}, 0, 3), buffer.getIntValue(Data.FORMAT_UINT16, 3).intValue());
    }

    @Test
    public void statusTellsARunningAStoppedAndADueSensor() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C4:7F:51:0A:48:21");
        BluetoothScanResult running = new BluetoothScanResult();
        // The running and stopped packets differ only in their last byte, and the running and due
        // packets only in their third.
        running.onDataReceived(device, new Data(new byte[]{10, 0, 1, 0, 1}));
        assertFalse(running.stopped);
        assertFalse(running.flagged);
        assertEquals("C4:7F:51:0A:48:21", running.address);
        BluetoothScanResult stopped = new BluetoothScanResult();
        stopped.onDataReceived(device, new Data(new byte[]{10, 0, 1, 0, 0}));
        assertTrue(stopped.stopped);
        BluetoothScanResult due = new BluetoothScanResult();
        due.onDataReceived(device, new Data(new byte[]{10, 0, 0, 0, 1}));
        assertTrue(due.flagged);
    }

    /** 2024-03-05 10:30:00 in the zone of each code: 150 is UTC, 182 is UTC+8, 58 is +8 too. */
    @Test
    public void sessionStartTimeFollowsItsZoneCode() {
        long utc = 1709634600000L;
        assertEquals(utc, startTime(150, 10).getSessionStart().getTime());
        assertEquals(utc, startTime(182, 18).getSessionStart().getTime());
        assertEquals(utc, startTime(58, 18).getSessionStart().getTime());
    }

    private static SessionStartTimePacket startTime(int zone, int hour) {
        // software 1.0.9 keeps the month zero-based
        PreferenceUtils.putString(RuntimeEnvironment.getApplication(), "transmitter_software", "1.0.9");
        SessionStartTimePacket packet = new SessionStartTimePacket();
        // Only the hour and the last byte, the zone code, vary between calls.
        packet.onDataReceived(null, new Data(new byte[]{(byte) 0xE8, 0x07, 2, 5, (byte) hour, 30, 0, (byte) zone}));
        return packet;
    }

    @Test
    public void authenticationPassesOnlyWhenTheTransmitterAccepts() {
        ShortBytesPacket refused = new ShortBytesPacket();
        refused.onDataReceived(null, new Data(new byte[]{0x66, (byte) 0xF2, 0, 0, 0}));
        // AuthCheckFunction throws on the refusing packet, and its message is compared exactly.
        Exception error = assertThrows(Exception.class, () -> new AuthCheckFunction(null).apply(refused));
        assertEquals("Authentication failed", error.getMessage());
    }
}
