/*
 * Read response that keeps four raw bytes of each received payload, offsets 2 through 5, in a
 * public array.
 */
package app.cgm.packet;

import android.bluetooth.BluetoothDevice;

import java.util.Arrays;

public class DeviceBytesPacket extends no.nordicsemi.android.ble.response.ReadResponse {
    public byte[] bytes;

    @Override
    public void onDataReceived(BluetoothDevice device, no.nordicsemi.android.ble.data.Data data) {
        super.onDataReceived(device, data);
        // copyOfRange pads with zeros when the payload is shorter than six bytes, and throws when
        // it has fewer than two.
        bytes = Arrays.copyOfRange(data.getValue(), 2, 6);
    }
}
