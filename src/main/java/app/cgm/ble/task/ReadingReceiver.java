/*
 * Handles each CGM notification: decrypts the raw bytes with the manager's packet decoder, parses
 * them into a BgReading using the manager's context, and passes it to the registered CgmCallbacks,
 * sending history readings and live readings to separate methods; a null parse is only logged.
 */
package app.cgm.ble.task;

import melsatro.co.uk.infinivocgm.models.auth.BgReading;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

public class ReadingReceiver implements no.nordicsemi.android.ble.callback.DataReceivedCallback {

    public final CgmGattCallbacks owner;

    public ReadingReceiver(CgmGattCallbacks owner) {
        this.owner = owner;
    }

    @Override
    public void onDataReceived(BluetoothDevice bluetoothDevice, no.nordicsemi.android.ble.data.Data data) {
        // Decryption runs first because the parser sees only the decoded bytes, wrapped in a new
        // Data.
        no.nordicsemi.android.ble.data.Data decoded =
                new no.nordicsemi.android.ble.data.Data(
                        owner.
                        manager.
                        packetDecoder.
                        decrypt(data.getValue()));

        CgmBleManager manager = owner.manager;

        BgReading reading = manager.packetParser.parseReading(decoded, manager.context);
        if(reading != null){
            if (reading.isHistory) {
                ((CgmCallbacks) manager.getGattCallbacks()).onHistoryReadingReceived(bluetoothDevice, reading);
            } else {
                ((CgmCallbacks)manager.getGattCallbacks()).onReadingReceived(bluetoothDevice, reading);
            }
        } else {
            Log.w(CgmBleManager.class.getSimpleName(), "invalid reading received");
        }

    }
}
