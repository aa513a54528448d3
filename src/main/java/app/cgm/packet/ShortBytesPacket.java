/*
 * Read response that keeps three raw bytes of each payload, offsets 2 through 4, in a public
 * array.
 */
package app.cgm.packet;

import android.bluetooth.BluetoothDevice;

import java.util.Arrays;

public class ShortBytesPacket extends no.nordicsemi.android.ble.response.ReadResponse {
    public byte[] bytes;

    @Override
    public void onDataReceived(BluetoothDevice device, no.nordicsemi.android.ble.data.Data data) {
        super.onDataReceived(device, data);
        // copyOfRange zero-pads shorter payloads and throws when there are fewer than two bytes.
        bytes = Arrays.copyOfRange(data.getValue(), 2, 5);
    }
}
