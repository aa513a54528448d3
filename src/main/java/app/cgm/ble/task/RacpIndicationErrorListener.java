package app.cgm.ble.task;

import android.bluetooth.BluetoothDevice;

/**
 * Failure callback for enabling Record Access Control Point indications, queued in
 * CgmGattCallbacks.initialize. It logs the error code at level 5 through the manager.
 */
public final class RacpIndicationErrorListener implements no.nordicsemi.android.ble.callback.FailCallback {
    public final CgmGattCallbacks owner;

    public RacpIndicationErrorListener(CgmGattCallbacks owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onRequestFailed(BluetoothDevice device, int error) {
        CgmGattCallbacks callbacks = this.owner;
        String message = "Failed to enabled Record Access Control Point indications (error " + error + ')';
        callbacks.manager.log(5, message);
    }
}
