/*
 * Read response that exposes the unsigned 16-bit value at offsets 2 and 3 of the payload as value.
 */
package app.cgm.packet;

import android.bluetooth.BluetoothDevice;

public class SecondaryIntPacket extends no.nordicsemi.android.ble.response.ReadResponse {
    public int value;

    @Override
    public void onDataReceived(BluetoothDevice device, no.nordicsemi.android.ble.data.Data data) {
        super.onDataReceived(device, data);
        // Format 18 is the library's unsigned 16-bit type, read in its default little-endian
        // order.
        value = (data.getIntValue(18, 2)).intValue();
    }
}
