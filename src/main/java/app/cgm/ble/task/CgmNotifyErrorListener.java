/*
 * Failure callback for enabling notifications on the CGM measurement characteristic, queued in
 * CgmGattCallbacks.initialize. It only writes a level-5 log line with the error code and changes
 * no state.
 */
package app.cgm.ble.task;

import android.bluetooth.BluetoothDevice;

public final class CgmNotifyErrorListener implements no.nordicsemi.android.ble.callback.FailCallback {
    public final CgmGattCallbacks owner;

    public CgmNotifyErrorListener(CgmGattCallbacks owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onRequestFailed(BluetoothDevice device, int error) {
        CgmGattCallbacks callbacks = this.owner;
        String message = "Failed to enable Continuous Glucose Measurement notifications (" + error + ')';
        callbacks.manager.log(5, message);
    }
}
