/*
 * Failure callback for the optional CGM Status read in CgmGattCallbacks.initialize. It logs a
 * fixed level-5 message and ignores the error code.
 */
package app.cgm.ble.task;

import android.bluetooth.BluetoothDevice;

public final class CgmStatusReadErrorListener implements no.nordicsemi.android.ble.callback.FailCallback {
    public final CgmGattCallbacks owner;

    public CgmStatusReadErrorListener(CgmGattCallbacks owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onRequestFailed(BluetoothDevice device, int error) {
        CgmGattCallbacks callbacks = this.owner;
        callbacks.manager.log(5, "Could not read CGM Status characteristic");
    }
}
