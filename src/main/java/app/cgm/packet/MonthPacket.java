/*
 * Holds a month value that is either passed to the constructor or read from a received payload as
 * the unsigned byte at offset 2.
 */
package app.cgm.packet;

import android.bluetooth.BluetoothDevice;

public class MonthPacket extends no.nordicsemi.android.ble.response.ReadResponse {
    public int month;

    @Override
    public void onDataReceived(BluetoothDevice device, no.nordicsemi.android.ble.data.Data data) {
        super.onDataReceived(device, data);
        month = data.getIntValue(17, 2);
    }

    public MonthPacket(int month) {
        this.month = month;
    }

    /**
     * Leaves month at zero until onDataReceived runs.
     */
    public MonthPacket() {

    }
}
