package app.cgm.packet;

import android.bluetooth.BluetoothDevice;

/**
 * Can be built from a known month or left empty and filled by a().
 */
public class MonthPacket extends j.a.a.a.w0.a {
    public int month;

    @Override
    public void a(BluetoothDevice device, j.a.a.a.v0.a data) {
        c = device;
        d = data;
        month = data.c(17, 2);
    }

    public MonthPacket(int month) {
        this.month = month;
    }

    /**
     * Declaring the int constructor removes Java's implicit no-arg one, so this keeps that form
     * available.
     */
    public MonthPacket() {

    }
}
