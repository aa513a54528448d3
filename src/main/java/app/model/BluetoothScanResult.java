/*
 * Parses a BLE read response: after the library's own handling it derives a flag from bit 0 of the
 * byte at offset 2, keeps three bytes as payload and records the sender's address.
 */
package app.model;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.response.ReadResponse;

import java.util.Arrays;

public class BluetoothScanResult extends ReadResponse {

    public String address;
    public byte[] payload;
    public boolean flagged=false;
    public boolean stopped;

    @Override
    public void onDataReceived(BluetoothDevice device, Data data) {
        super.onDataReceived(device, data);

        // read but not kept
        data.getIntValue(18, 0).intValue();

        // bit 0 of the byte at offset 2
        this.flagged = (data.getByte(2) & 1) == 0;

        // read but not kept
        data.getByte(2).byteValue();

        // Copies the bytes at offsets 2, 3 and 4, so payload[2] is offset 4 and stopped is true
        // when that byte is zero.
        this.payload= Arrays.copyOfRange(data.getValue(),2,5);

        this.stopped = !( this.payload[2]!=0) ;

        address = device.getAddress();
    }

}
