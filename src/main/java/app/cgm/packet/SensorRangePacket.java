/*
 * Read response that splits two adjacent unsigned bytes of the payload, offsets 2 and 3, into
 * first and second.
 */
package app.cgm.packet;

import android.bluetooth.BluetoothDevice;

public class SensorRangePacket extends no.nordicsemi.android.ble.response.ReadResponse {
    public int first, second;

    @Override
    public void onDataReceived(BluetoothDevice device, no.nordicsemi.android.ble.data.Data data) {
        super.onDataReceived(device, data);

        // Format 17 reads one unsigned byte, so each field holds 0 to 255.
        first = data.getIntValue(17, 2);
        second = data.getIntValue(17, 3);
    }
}
