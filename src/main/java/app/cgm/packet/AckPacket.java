/*
 * Read response that lets the BLE base class keep the payload, then reads byte 2 as an unsigned
 * 8-bit value.
 */
package app.cgm.packet;

import android.bluetooth.BluetoothDevice;

public class AckPacket extends no.nordicsemi.android.ble.response.ReadResponse {
    @Override
    public void onDataReceived(BluetoothDevice device, no.nordicsemi.android.ble.data.Data data) {
        super.onDataReceived(device, data);
        data.getIntValue(17, 2).intValue();
    }
}
