/*
 * Decodes a control-point packet whose first byte is an op code. It builds a readable description
 * of the packet and logs it, forwards the raw bytes to the manager's reading stream, then checks
 * the packet's length and optional CRC. Only responses to request op codes 26 and 27 change shared
 * state, by setting or clearing the manager's sessionStartTime. Packets whose op code or length
 * fit none of the accepted forms go to the parent's onInvalidDataReceived; a CRC mismatch is only
 * logged. The log, the stream and the session time are all reached through the owning
 * CgmGattCallbacks' manager.
 */
package app.cgm.ble.task;

import android.bluetooth.BluetoothDevice;

public class CalibrationDataHandler extends no.nordicsemi.android.ble.callback.profile.ProfileReadResponse {
    /**
     * Source of the shared manager that receives the log line, the raw bytes and the session start
     * time.
     */
    public final CgmGattCallbacks owner;

    @Override
    public void onDataReceived(BluetoothDevice device, no.nordicsemi.android.ble.data.Data data) {
        // Format 17 reads one unsigned byte, 18 a little-endian unsigned 16-bit value and 50 an
        // SFLOAT. The op code at offset 0 picks which fields follow.
        int opCode = data.getIntValue(17, 0);
        StringBuilder description = new StringBuilder();
        description.append(CgmDataParser.parseCgmOpCode(opCode));
        switch (opCode) {
            case 1:
            case 3: {
                // Op codes 1 and 3 carry one unsigned byte at offset 1, shown as a number of
                // minutes.
                int operand = data.getIntValue(17, 1);
                description.append(" to ");
                description.append(operand);
                description.append(" min");
                break;
            }
            case 4: {
                // Calibration record layout: SFLOAT concentration at offsets 1-2, 16-bit time at
                // 3-4, type/location byte at 5 and 16-bit next calibration time at 6-7.
                float concentration = data.getFloatValue(50, 1);
                int time = data.getIntValue(18, 3);
                int typeAndLocation = data.getIntValue(17, 5);
                // The high nibble is the sample location and the low nibble the type. For example,
                // byte 0x21 gives location 2 and type 1.
                int sampleLocation = (typeAndLocation & 0xf0) >> 4;
                int nextCalibrationTime = data.getIntValue(18, 6);
                description.append(" to:\n");
                description.append("Glucose Concentration of Calibration: ");
                description.append(concentration);
                description.append(" mg/dL\n");
                description.append("Time: ");
                description.append(time);
                description.append(" min\n");
                description.append("Type: ");
                description.append(CgmDataParser.parseSampleType(typeAndLocation & 0xf));
                description.append("\n");
                description.append("Sample Location: ");
                description.append(CgmDataParser.parseSampleLocation(sampleLocation));
                description.append("\n");
                description.append("Next Calibration Time: ");
                description.append(CgmDataParser.parseCalibrationTime(nextCalibrationTime));
                description.append(" min\n");
                break;
            }
            case 5: {
                int recordNumber = data.getIntValue(18, 1);
                description.append(": ");
                // 65535, the all-ones 16-bit value, is shown as the last calibration record
                // instead of as a number.
                description.append(recordNumber == 65535 ? "Last Calibration Data" : String.valueOf(recordNumber));
                break;
            }
            case 6: {
                float concentration = data.getFloatValue(50, 1);
                int time = data.getIntValue(18, 3);
                int typeAndLocation = data.getIntValue(17, 5);
                int sampleType = typeAndLocation & 0xf;
                int sampleLocation = (typeAndLocation & 0xf0) >> 4;
                int nextCalibrationTime = data.getIntValue(18, 6);
                // Same layout as op code 4, extended with a 16-bit record number at offsets 8-9
                // and a status bit field at offset 10.
                int recordNumber = data.getIntValue(18, 8);
                int status = data.getIntValue(17, 10);
                description.append(":\n");
                // The record number is unsigned, so zero is the only value that fails this test.
                // It appends only the no-data text.
                if (recordNumber > 0) {
                    description.append("Glucose Concentration of Calibration: ");
                    description.append(concentration);
                    description.append(" mg/dL\n");
                    description.append("Time: ");
                    description.append(time);
                    description.append(" min\n");
                    description.append("Type: ");
                    description.append(CgmDataParser.parseSampleType(sampleType));
                    description.append("\n");
                    description.append("Sample Location: ");
                    description.append(CgmDataParser.parseSampleLocation(sampleLocation));
                    description.append("\n");
                    description.append("Next Calibration Time: ");
                    description.append(CgmDataParser.parseCalibrationTime(nextCalibrationTime));
                    description.append("\n");
                    description.append("Data Record Number: ");
                    description.append(recordNumber);
                    // A status of zero adds no status section, so the description ends at the
                    // record number.
                    if (status == 0) {
                        break;
                    }
                    description.append("\nStatus:\n");
                    // Bits 0 to 2 each append their own text. Any bit inside 0xf8 appends the
                    // whole status value in parentheses.
                    if ((status & 1) > 0) {
                        description.append("- Calibration Data rejected");
                    }
                    if ((status & 2) > 0) {
                        description.append("- Calibration Data out of range");
                    }
                    if ((status & 4) > 0) {
                        description.append("- Calibration Process pending");
                    }
                    if ((status & 0xf8) > 0) {
                        description.append("- Reserved for future use (");
                        description.append(status);
                        description.append(")");
                    }
                    break;
                }
                description.append("No Calibration Data Stored");
                break;
            }
            case 7:
            case 10:
            case 13:
            case 16: {
                // These op codes carry one SFLOAT level at offset 1 in mg/dL. This group uses "
                // to: " and the next group uses ": ".
                float level = data.getFloatValue(50, 1);
                description.append(" to: ");
                description.append(level);
                description.append(" mg/dL");
                break;
            }
            case 9:
            case 12:
            case 15:
            case 18: {
                float level = data.getFloatValue(50, 1);
                description.append(": ");
                description.append(level);
                description.append(" mg/dL");
                break;
            }
            case 19:
            case 22: {
                // Rate op codes read the same SFLOAT at offset 1 but label it mg/dL/min.
                float rate = data.getFloatValue(50, 1);
                description.append(" to: ");
                description.append(rate);
                description.append(" mg/dL/min");
                break;
            }
            case 21:
            case 24: {
                float rate = data.getFloatValue(50, 1);
                description.append(": ");
                description.append(rate);
                description.append(" mg/dL/min");
                break;
            }
            case 28: {
                // Op code 28 is a response. Byte 1 names the request op code it answers and byte 2
                // is the result code; unknown result codes are shown with their number.
                int requestOpCode = data.getIntValue(17, 1);
                int responseCode = data.getIntValue(17, 2);
                description.append(" to ");
                description.append(CgmDataParser.parseCgmOpCode(requestOpCode));
                description.append(": ");
                String result;
                switch (responseCode) {
                    case 1:
                        result = "Success";
                        break;
                    case 2:
                        result = "Op Code not supported";
                        break;
                    case 3:
                        result = "Invalid Operand";
                        break;
                    case 4:
                        result = "Procedure not completed";
                        break;
                    case 5:
                        result = "Parameter out of range";
                        break;
                    default:
                        result = "Reserved for future use (" + responseCode + ")";
                        break;
                }
                description.append(result);
                break;
            }
            default:
                break;
        }
        // Level 10 is logged before any validation, so the description is logged even for packets
        // rejected below.
        owner.manager.log(10, "\"" + description + "\" received");
        // Every packet, valid or not, is emitted on the reading stream as its raw byte array.
        owner.manager.readingStream.onNext(data.getValue());

        // Validate the response and track the session start/stop results.
        super.onDataReceived(device, data);
        // Packets shorter than two bytes skip all checks and are reported as invalid.
        if (data.size() >= 2) {
            int responseOpCode = data.getIntValue(17, 0);
            int expectedSize;
            // expectedSize is the payload length after the op code. Only op codes 3, 6, 9, 12, 15,
            // 18, 21, 24 and 28 are accepted; any other, including 1 or 4 described above, is
            // invalid.
            if (responseOpCode == 3) {
                expectedSize = 1;
            } else if (responseOpCode == 6) {
                expectedSize = 10;
            } else if (responseOpCode == 9 || responseOpCode == 12 || responseOpCode == 15 || responseOpCode == 18
                    || responseOpCode == 21 || responseOpCode == 24 || responseOpCode == 28) {
                expectedSize = 2;
            } else {
                onInvalidDataReceived(device, data);
                return;
            }
            // Adding the op code byte gives the full length without CRC. For example, op code 6
            // needs 10 + 1 = 11 bytes, or 13 with a CRC.
            expectedSize++;
            if (data.size() == expectedSize || data.size() == expectedSize + 2) {
                // The two extra bytes are read as a little-endian 16-bit value. It must equal the
                // MCRF4XX CRC-16 of the first expectedSize bytes.
                if (data.size() == expectedSize + 2
                        && data.getIntValue(18, expectedSize).intValue() != no.nordicsemi.android.ble.common.util.CRC16.MCRF4XX(data.getValue(), 0, expectedSize)) {
                    // A CRC mismatch logs at level 6 and returns without calling
                    // onInvalidDataReceived.
                    owner.manager.log(6, "Request failed: CRC error");
                    return;
                }
                if (responseOpCode == 3) {
                    data.getIntValue(17, 1).intValue();
                    return;
                }
                if (responseOpCode == 6) {
                    data.getFloatValue(50, 1).floatValue();
                    data.getIntValue(18, 3).intValue();
                    data.getIntValue(17, 5).intValue();
                    data.getIntValue(18, 6).intValue();
                    data.getIntValue(18, 8).intValue();
                    data.getIntValue(17, 10).intValue();
                    return;
                }
                if (responseOpCode != 28) {
                    data.getFloatValue(50, 1).floatValue();
                    return;
                }
                int requestOpCode = data.getIntValue(17, 1);
                int responseCode = data.getIntValue(17, 2);
                // On result code 1, request 26 stamps sessionStartTime with the current wall-clock
                // time and request 27 resets it to 0. Other requests leave it unchanged.
                if (responseCode == 1) {
                    if (requestOpCode == 26) {
                        owner.manager.sessionStartTime = System.currentTimeMillis();
                    } else if (requestOpCode == 27) {
                        owner.manager.sessionStartTime = 0L;
                    }
                    return;
                }
                // Under any other result code, a request 26 or 27 also clears sessionStartTime to
                // 0.
                if (requestOpCode == 26 || requestOpCode == 27) {
                    owner.manager.sessionStartTime = 0L;
                }
                return;
            }
        }
        // Reached when the packet is under two bytes, or its length is neither expectedSize nor
        // expectedSize plus two.
        onInvalidDataReceived(device, data);
    }

    /**
     * The callbacks object must be non-null, because each packet dereferences owner.manager.
     */
    public CalibrationDataHandler(CgmGattCallbacks callbacks) {
        owner = callbacks;
    }
}
