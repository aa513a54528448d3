/*
 * Read response that decodes the whole payload, starting at offset zero, as a string and exposes
 * it as label.
 */
package app.cgm.packet;

import android.bluetooth.BluetoothDevice;

public class LabelStringPacket extends no.nordicsemi.android.ble.response.ReadResponse {
    /**
     * Stays the empty string until a payload arrives.
     */
    public String label = "";

    @Override
    public void onDataReceived(BluetoothDevice device, no.nordicsemi.android.ble.data.Data data) {
        super.onDataReceived(device, data);

        label = data.getStringValue(0);
    }
}
