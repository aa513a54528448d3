/*
 * Completes the given Rx emitter when a BLE data callback fires. It logs the received bytes but
 * never passes them downstream, and once the emitter is disposed it does nothing. The manager
 * argument is not kept.
 */
package app.cgm.ble.task;

import android.bluetooth.BluetoothDevice;
import android.util.Log;


public class DataReceivedCallback implements no.nordicsemi.android.ble.callback.DataReceivedCallback {

    public final io.reactivex.ObservableEmitter emitter;

    @Override
    public void onDataReceived(BluetoothDevice device, no.nordicsemi.android.ble.data.Data data) {
        Log.d("jdoe", "dataRec: " + data.toString());

        io.reactivex.ObservableEmitter currEmitter = emitter;
        if (!currEmitter.isDisposed()) {
            currEmitter.onComplete();
        }
    }

    public DataReceivedCallback(CgmBleManager manager, io.reactivex.ObservableEmitter emitter) {
        this.emitter = emitter;
    }
}
