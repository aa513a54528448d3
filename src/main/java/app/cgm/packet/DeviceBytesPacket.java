package app.cgm.packet;

import android.bluetooth.BluetoothDevice;

import java.util.Arrays;

/**
 * Holds the four bytes at indices 2 to 5 of the packet's byte array.
 */
public class DeviceBytesPacket extends j.a.a.a.w0.a {
    public byte[] bytes;

    @Override
    public void a(BluetoothDevice device, j.a.a.a.v0.a data) {
        c = device;
        d = data;
        // copyOfRange throws if the array is shorter than 2 and zero-pads if it is shorter than 6.
        bytes = Arrays.copyOfRange(data.c, 2, 6);
    }
}
