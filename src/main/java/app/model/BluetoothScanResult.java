package app.model;

import android.bluetooth.BluetoothDevice;

import java.util.Arrays;

public class BluetoothScanResult extends j.a.a.a.w0.a {

    public String address;
    public byte[] payload;
    public boolean flagged=false;
    public boolean stopped;

    @Override
    public void a(BluetoothDevice device, j.a.a.a.v0.a data) {
        this.c=device;
        this.d=data;

        // read but not kept
        data.c(18, 0).intValue();

        // bit 0 of the byte at offset 2
        this.flagged = (data.a(2) & 1) == 0;

        // read but not kept
        data.a(2).byteValue();

        // Copies raw bytes 2 to 4; a shorter array is padded with zeros instead of throwing.
        this.payload= Arrays.copyOfRange(data.c,2,5);

        // stopped is true when the last payload byte, raw offset 4, is zero.
        this.stopped = !( this.payload[2]!=0) ;

        address = device.getAddress();
    }

}
