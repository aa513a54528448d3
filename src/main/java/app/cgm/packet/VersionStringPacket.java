package app.cgm.packet;

import android.bluetooth.BluetoothDevice;

/**
 * The version reads "-" until a() has parsed a packet.
 */
public class VersionStringPacket extends j.a.a.a.w0.a {
    public String version = "-";

    @Override
    public void a(BluetoothDevice device, j.a.a.a.v0.a data) {
        c = device;
        d = data;
        // Replaces the default on every parse.
        version = data.d(0);
    }
}
