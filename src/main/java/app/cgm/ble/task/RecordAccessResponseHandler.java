/*
 * Handles responses on a record access control point. It first builds and logs a readable
 * description from the op code, operator and operands, then validates the packet and reports the
 * outcome to the manager's gatt callbacks cast to CgmCallbacks. Only op codes 5 and 6 with
 * operator byte 0 are accepted. An op code 5 result ends without a callback, while a four-byte op
 * code 6 response maps its result code to completed, aborted, not supported or failed. Anything
 * else goes to onInvalidDataReceived.
 */
package app.cgm.ble.task;

import android.bluetooth.BluetoothDevice;

public class RecordAccessResponseHandler extends no.nordicsemi.android.ble.callback.profile.ProfileReadResponse {

    /**
     * Supplies the manager used for logging and for the callbacks notified of results.
     */
    public final CgmGattCallbacks owner;

    @Override
    public void onDataReceived(BluetoothDevice device, no.nordicsemi.android.ble.data.Data data) {
        StringBuilder description = new StringBuilder();
        int opCode = data.getIntValue(17, 0);
        // Byte 1 is the operator. The second switch below describes it independently of the op
        // code.
        int operator = data.getIntValue(17, 1);
        switch (opCode) {
            case 1:
            case 2:
            case 3:
            case 4:
                description.append(CgmDataParser.parseRacpOpCode(opCode));
                description.append("\n");
                break;
            case 5:
                description.append(CgmDataParser.parseRacpOpCode(opCode));
                description.append(": ");
                // Op code 5 shows the 16-bit value at offset 2.
                description.append(data.getIntValue(18, 2).intValue());
                description.append("\n");
                break;
            case 6: {
                description.append(CgmDataParser.parseRacpOpCode(opCode));
                description.append(" for ");
                // Op code 6 names the request op code from byte 2 and maps the result code in byte
                // 3 to text. Codes outside 1 to 9 get a generic text without their number.
                description.append(CgmDataParser.parseRacpOpCode(data.getIntValue(17, 2).intValue()));
                description.append(": ");
                String result;
                switch (data.getIntValue(17, 3)) {
                    case 1:
                        result = "Success";
                        break;
                    case 2:
                        result = "Operation not supported";
                        break;
                    case 3:
                        result = "Invalid operator";
                        break;
                    case 4:
                        result = "Operator not supported";
                        break;
                    case 5:
                        result = "Invalid operand";
                        break;
                    case 6:
                        result = "No records found";
                        break;
                    case 7:
                        result = "Abort unsuccessful";
                        break;
                    case 8:
                        result = "Procedure not completed";
                        break;
                    case 9:
                        result = "Operand not supported";
                        break;
                    default:
                        result = "Reserved for future use";
                        break;
                }
                description.append(result);
                description.append("\n");
                break;
            }
            default:
                break;
        }
        switch (operator) {
            case 1:
            case 5:
            case 6:
                description.append("Operator: ");
                description.append(CgmDataParser.parseRacpOperator(operator));
                description.append("\n");
                break;
            case 2:
            case 3: {
                // Operators 2 and 3 take a filter-type byte at offset 2 and one 16-bit value at
                // offset 3.
                int filterType = data.getIntValue(17, 2);
                int value = data.getIntValue(18, 3);
                description.append("Operator: ");
                description.append(CgmDataParser.parseRacpOperator(operator));
                description.append(" ");
                description.append(value);
                description.append(" (filter: ");
                description.append(filterType);
                description.append(")\n");
                break;
            }
            case 4: {
                int filterType = data.getIntValue(17, 2);
                // Operator 4 reads a second 16-bit value at offset 5, and the two values are shown
                // as a min-max range.
                int minValue = data.getIntValue(18, 3);
                int maxValue = data.getIntValue(18, 5);
                description.append("Operator: ");
                description.append(CgmDataParser.parseRacpOperator(operator));
                description.append(" ");
                description.append(minValue);
                description.append("-");
                description.append(maxValue);
                description.append(" (filter: ");
                description.append(filterType);
                description.append(")\n");
                break;
            }
            default:
                break;
        }
        // Drop the trailing line break
        if (description.length() > 0) {
            // Every branch that appends text ends it with a newline, so removing one character
            // drops only that. If no branch matched, the builder is empty and nothing is removed.
            description.setLength(description.length() - 1);
        }
        owner.manager.log(10, "\"" + description + "\" received");

        // Validate the response and notify the callbacks about the operation result.
        super.onDataReceived(device, data);
        // Responses shorter than three bytes are invalid.
        if (data.size() >= 3) {
            int responseOpCode = data.getIntValue(17, 0);
            // A nonzero operator byte makes an op code 5 or 6 packet invalid.
            if ((responseOpCode == 5 || responseOpCode == 6) && data.getIntValue(17, 1).intValue() == 0) {
                if (responseOpCode == 5) {
                    // The payload after the op code and operator may be 1, 2 or 4 bytes, read as
                    // an unsigned 8-, 16- or 32-bit value; any other size is invalid. For example,
                    // a 4-byte packet has size 2.
                    int size = data.size() - 2;
                    if (size == 1) {
                        data.getIntValue(17, 2).intValue();
                        return;
                    }
                    if (size == 2) {
                        data.getIntValue(18, 2).intValue();
                        return;
                    }
                    if (size == 4) {
                        data.getIntValue(20, 2).intValue();
                        return;
                    }
                } else if (data.size() == 4) {
                    int requestOpCode = data.getIntValue(17, 2);
                    int responseCode = data.getIntValue(17, 3);
                    // Success reports a completed operation, except for request op code 3, which
                    // is reported as aborted.
                    if (responseCode == 1) {
                        if (requestOpCode != 3) {
                            ((CgmCallbacks) owner.manager.getGattCallbacks()).onOperationCompleted(device);
                            return;
                        }
                        ((CgmCallbacks) owner.manager.getGattCallbacks()).onOperationAborted(device);
                        return;
                    }
                    // Result 6 is reported as a completed operation, not as a failure.
                    if (responseCode == 6) {
                        ((CgmCallbacks) owner.manager.getGattCallbacks()).onOperationCompleted(device);
                        return;
                    }
                    // Remaining result codes log at level 5. Code 2 maps to not supported and
                    // every other code to failed.
                    owner.manager.log(5, "Record Access operation failed (error " + responseCode + ")");
                    if (responseCode == 2) {
                        ((CgmCallbacks) owner.manager.getGattCallbacks()).onOperationNotSupported(device);
                        return;
                    }
                    ((CgmCallbacks) owner.manager.getGattCallbacks()).onOperationFailed(device);
                    return;
                }
            }
        }
        onInvalidDataReceived(device, data);
    }

    public RecordAccessResponseHandler(CgmGattCallbacks callbacks) {
        owner = callbacks;
    }
}
