package app.cgm.ble.task;

import melsatro.co.uk.infinivocgm.models.auth.BgReading;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

/**
 * Decodes each raw notification, parses it into a BgReading and sends it to either the history or
 * the live callback.
 */
public class ReadingReceiver implements j.a.a.a.t0.b_2 {

    public final CgmGattCallbacks owner;

    public ReadingReceiver(CgmGattCallbacks owner) {
        this.owner = owner;
    }

    @Override
    public void a(BluetoothDevice bluetoothDevice, j.a.a.a.v0.a data) {
        j.a.a.a.v0.a decoded =
                new j.a.a.a.v0.a(
                        owner.
                        manager.
                        packetDecoder.
                        decode(data.c));

        CgmBleManager manager = owner.manager;

        BgReading reading = manager.packetParser.parseReading(decoded, manager.parseContext);
        // A null result means the packet did not parse. It is logged and dropped, and no callback
        // fires.
        if(reading != null){
            if (reading.isHistory) {
                ((CgmCallbacks) manager.g_3).onHistoryReceived(bluetoothDevice, reading);
            } else {
                ((CgmCallbacks)manager.g_3).onReadingReceived(bluetoothDevice, reading);
            }
        } else {
            Log.w(CgmBleManager.class.getSimpleName(), "invalid reading received");
        }

    }
}
