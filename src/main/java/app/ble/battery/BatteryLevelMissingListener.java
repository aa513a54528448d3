/*
 * Failure callback that, for any failed request it is attached to, logs a warning through the
 * given battery manager that the Battery Level characteristic was not found.
 */
package app.ble.battery;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

public final class BatteryLevelMissingListener implements no.nordicsemi.android.ble.callback.FailCallback {

    public final BatteryManager service;

    public BatteryLevelMissingListener(BatteryManager service) {
        this.service = service;
    }


    @Override
    public final void onRequestFailed(final BluetoothDevice device, final int connectionState) {
        service.log(Log.WARN, "Battery Level characteristic not found");
    }
}
