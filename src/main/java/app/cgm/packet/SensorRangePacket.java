package app.cgm.packet;

import android.bluetooth.BluetoothDevice;

/**
 * Two integers read from the same packet, in order.
 */
public class SensorRangePacket extends j.a.a.a.w0.a {
    public int first, second;

    @Override
    public void a(BluetoothDevice device, j.a.a.a.v0.a data) {
        c = device;
        d = data;

        // Auto-unboxing throws NullPointerException if either read yields null.
        first = data.c(17, 2);
        second = data.c(17, 3);
    }
}
