package app.cgm.packet;

import android.bluetooth.BluetoothDevice;

/**
 * The label stays "" until a() has parsed a packet.
 */
public class LabelStringPacket extends j.a.a.a.w0.a {
    public String label = "";

    @Override
    public void a(BluetoothDevice device, j.a.a.a.v0.a data) {
        c = device;
        d = data;

        // Replaces the default on every parse.
        label = data.d(0);
    }
}
