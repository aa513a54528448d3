/*
 * Failure callback for a read request that only logs a warning through the owning callbacks'
 * manager; the device and status arguments are not used.
 */
package app.cgm.ble.task;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

/**
 * Logs a warning when reading the CGM Feature characteristic fails.
 */
public final class FeatureReadFailureListener implements no.nordicsemi.android.ble.callback.FailCallback {

    public final CgmGattCallbacks owner;

    public FeatureReadFailureListener(final CgmGattCallbacks cgmGattCallbacks) {
        owner = cgmGattCallbacks;
    }

    @Override
    public final void onRequestFailed(final BluetoothDevice device, final int status) {
        owner.manager.log(Log.WARN, "Could not read CGM Feature characteristic");
    }
}
