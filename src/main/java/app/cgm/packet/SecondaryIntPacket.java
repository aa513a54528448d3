package app.cgm.packet;

import android.bluetooth.BluetoothDevice;

/**
 * One integer read from the packet. It stays 0 until a() runs.
 */
public class SecondaryIntPacket extends j.a.a.a.w0.a {
    public int value;

    @Override
    public void a(BluetoothDevice device, j.a.a.a.v0.a data) {
        c = device;
        d = data;
        // Unboxing throws NullPointerException if the read yields null.
        value = (data.c(18, 2)).intValue();
    }
}
