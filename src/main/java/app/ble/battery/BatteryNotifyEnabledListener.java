/*
 * Success callback that, once the request completes, logs at info level through the owning battery
 * manager that Battery Level notifications were enabled.
 */
package app.ble.battery;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import no.nordicsemi.android.ble.callback.SuccessCallback;

public final class BatteryNotifyEnabledListener implements SuccessCallback {

    public final BatteryManager service;

    public BatteryNotifyEnabledListener(BatteryManager service) {
        this.service = service;
    }


    @Override
    public final void onRequestCompleted(final BluetoothDevice device) {
        service.log(Log.INFO, "Battery Level notifications enabled");
    }
}
