package app.ble.battery;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

public final class BatteryLevelMissingListener implements j.a.a.a.t0.d_2 {

    public final BatteryManager service;

    public BatteryLevelMissingListener(BatteryManager service) {
        this.service = service;
    }


    @Override
    public final void a(final BluetoothDevice device, final int connectionState) {
        // Only logs a warning. The device and connectionState are ignored.
        service.s(Log.WARN, "Battery Level characteristic not found");
    }
}
