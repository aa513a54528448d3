package app.cgm.packet;

import android.bluetooth.BluetoothDevice;

import java.util.Arrays;

/**
 * Holds the three bytes at indices 2 to 4 of the packet's byte array.
 */
public class ShortBytesPacket extends j.a.a.a.w0.a {
    public byte[] bytes;

    @Override
    public void a(BluetoothDevice device, j.a.a.a.v0.a data) {
        c = device;
        d = data;
        // copyOfRange throws if the array is shorter than 2 and zero-pads if it is shorter than 5.
        bytes = Arrays.copyOfRange(data.c, 2, 5);
    }
}
