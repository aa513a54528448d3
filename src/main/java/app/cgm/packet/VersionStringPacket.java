/*
 * Read response that decodes the full payload, from offset zero, as a version string.
 */
package app.cgm.packet;

import android.bluetooth.BluetoothDevice;

public class VersionStringPacket extends no.nordicsemi.android.ble.response.ReadResponse {
    /**
     * Holds "-" until a payload is decoded.
     */
    public String version = "-";

    @Override
    public void onDataReceived(BluetoothDevice device, no.nordicsemi.android.ble.data.Data data) {
        super.onDataReceived(device, data);
        version = data.getStringValue(0);
    }
}
