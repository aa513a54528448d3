package app.cgm.packet;

import android.bluetooth.BluetoothDevice;

/**
 * Holds one integer read from the packet. It stays 0 until a() runs.
 */
public class SensorIntPacket extends j.a.a.a.w0.a {
    public int value;

    @Override
    public void a(BluetoothDevice device, j.a.a.a.v0.a data) {
        c = device;
        d = data;
        // Unboxing throws NullPointerException if the read yields null.
        value = (data.c(17, 1)).intValue();
    }
}
