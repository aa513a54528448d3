/*
 * Failure callback for a BLE request: when it fires, it writes a warning through the owning
 * battery manager's log saying the Battery Level characteristic was not found.
 */
package app.ble.battery;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

public final class BatteryCharacteristicMissingListener implements no.nordicsemi.android.ble.callback.FailCallback {

    public final BatteryManager service;

    public BatteryCharacteristicMissingListener(BatteryManager service) {
        this.service = service;
    }


    @Override
    public final void onRequestFailed(final BluetoothDevice device, final int connectionState) {
        service.log(Log.WARN, "Battery Level characteristic not found");
    }
}
