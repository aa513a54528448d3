/*
 * Turns a measurement packet into a BgReading, or returns null with a logged warning when the
 * packet is rejected. parseReading checks the length byte against the packet size and against the
 * length the flags imply, then verifies an optional CRC. It takes a 12-bit value from bytes 2 and
 * 3 and scales it by a factor chosen from a transmitter software version stored in shared
 * preferences. It then builds the reading with the current time, the 16-bit id at offset 4, a
 * history bit and an optional current.
 */
package app.cgm.ble.task;

import melsatro.co.uk.infinivocgm.models.auth.BgReading;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.export.excel.GlucoseFormatter;

import java.nio.ByteBuffer;

public class CgmReadingParser extends no.nordicsemi.android.ble.callback.profile.ProfileReadResponse {

    @Override
    public void onDataReceived(BluetoothDevice device, no.nordicsemi.android.ble.data.Data data) {

        data.getByte(3).byteValue();
        byte stringValue = (byte) (data.getByte(3) & (byte) 0x0F);

        byte[] tmpBuffer = {stringValue, data.getByte(2)};
        ByteBuffer bb = ByteBuffer.wrap(tmpBuffer);

        short sh = bb.getShort();
    }

    /**
     * CGM Measurement packets are sent from the CGM Transmitter and received
     * represented as byte arrays
     * Size: min. 6 octets
     */
    public BgReading parseReading(no.nordicsemi.android.ble.data.Data data, Context context) {
        if (data.size() < 1) {
            Log.w(CgmReadingParser.class.getSimpleName(), "Cannot parse reading, invalid data: " + data.toString());
            return null;
        }

        BgReading reading = null;
        if (data.size() > 0) {
            int responseCode = data.getIntValue(17, 0);
            boolean response = false;

            // Byte 0 is the packet's own length. It must be at least 6 and no larger than the
            // bytes received.
            if (responseCode >= 6 && responseCode <= data.size() - 0) {
                int flags = data.getIntValue(17, 1);
                // Flag bits 0 and 1 each add two bytes, and bits 5, 6 and 7 each add one. For
                // example, flags 0x21 give 6 + 2 + 1 = 9.
                int bgFilter = (flags & 0x01) != 0 ? 1 : 0;
                int idFilter = (flags & 0x02) != 0 ? 1 : 0;
                int suffixFilter = (flags & 0x20) != 0 ? 1 : 0;
                int temperatureFilter = (flags & 0x40) != 0 ? 1 : 0;

                int badFilter = (flags & 0x80) != 0 ? 1 : 0;

                int length = 6 + (bgFilter != 0 ? 2 : 0) + (idFilter != 0 ? 2 : 0) + suffixFilter + temperatureFilter + badFilter;
                // The declared length must equal the computed length, or exceed it by exactly two
                // for a CRC.
                if (responseCode == length || responseCode == length + 2) {
                    response = true;

                    // The CRC covers only the first length bytes and is stored little-endian right
                    // after them.
                    if ((responseCode == length + 2) && data.getIntValue(18, length + 0).intValue() != no.nordicsemi.android.ble.common.util.CRC16.MCRF4XX(data.getValue(), 0, length)) {
                        Log.w(CgmReadingParser.class.getSimpleName(), "Cannot parse reading, invalid CRC: " + data.toString());
                        return null;
                    } else {
                        // The low nibble of byte 3 becomes the high byte and byte 2 the low byte,
                        // giving 0 to 4095 before the division by 10. For example, bytes 0x2C and
                        // 0x01 give 0x012C = 300, so 30.0.
                        byte[] buff = {(byte) (data.getByte(3) & (byte) 0x0F), data.getByte(2)};
                        ByteBuffer bb = ByteBuffer.wrap(buff);

                        double historicValue = bb.getShort() / 10.0;
                        SharedPreferences sharedPreferences = context.getSharedPreferences("infinovo_sp", Context.MODE_PRIVATE);
                        String transmitterSoftware = sharedPreferences.getString("transmitter_software", "");
                        // A missing, empty or "-" version keeps the single division. Any stored
                        // version other than "1.0.9" divides by 10 again, so 300 ends as 3.0.
                        if (!(transmitterSoftware == null || transmitterSoftware.equals("") || transmitterSoftware.equals("-"))) {
                            if ((transmitterSoftware.equals("1.0.9") ? 0 : 1) != 0) {
                                historicValue /= 10.0;
                            }
                        }


                        int readingId = data.getIntValue(18, 4);
                        // Optional fields follow the 6-byte fixed part in the order suffix,
                        // temperature, bad, SFLOAT glucose, then 16-bit current. The offset
                        // advances only past fields whose flag is set.
                        int offset = 6;

                        if (suffixFilter != 0) {
                            data.getIntValue(17, offset).intValue();
                            ++offset;
                        }
                        if (temperatureFilter != 0) {
                            data.getIntValue(17, offset).intValue();
                            ++offset;
                        }
                        if (badFilter != 0) {
                            data.getIntValue(17, offset).intValue();
                            ++offset;
                        }
                        if (bgFilter != 0) {
                            data.getFloatValue(50, offset);
                            offset += 2;
                        }
                        double readingCurrent = 0.0;
                        if (idFilter != 0) {
                            // Without flag bit 1 the current stays 0.0. With it, the 16-bit value
                            // is divided by 100, so 250 gives 2.5.
                            readingCurrent = data.getIntValue(18, offset).intValue() / 100.0;
                        }
                        double readingValue = GlucoseFormatter.format(historicValue);

                        // The timestamp is the time of parsing, not a time carried in the packet.
                        reading = new BgReading(System.currentTimeMillis(), readingValue);
                        reading.byteArray = data.toString();
                        reading.idWithinSession = readingId;
                        // Bit 6 of the flags byte sets both history fields.
                        reading.isHistory = ((data.getByte(1) >> 6) & 0x01) == 1;
                        reading.isHistoryExport = ((data.getByte(1) >> 6) & 0x01) == 1;
                        reading.readingCurrent = readingCurrent;
                    }

                }

            }
            // A length mismatch logs a warning and returns the reading, which is still null.
            if (!response) {
                Log.w(CgmReadingParser.class.getSimpleName(), "Cannot parse reading, invalid data: " + data.toString());
            }
            return reading;
        }
        return null;
    }

}
