package app.cgm.packet;

import android.bluetooth.BluetoothDevice;

/**
 * Keeps only the device and the raw data. It exposes no parsed field.
 */
public class StatusPacket extends j.a.a.a.w0.a {

    @Override
    public void a(BluetoothDevice device, j.a.a.a.v0.a data) {
        c = device;
        d = data;
        data.c(17, 2).intValue();
    }
}
