package app.ble.battery;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

public final class BatteryCharacteristicMissingListener implements j.a.a.a.t0.d_2 {

    public final BatteryManager service;

    public BatteryCharacteristicMissingListener(BatteryManager service) {
        this.service = service;
    }


    @Override
    public final void a(final BluetoothDevice device, final int connectionState) {
        // Logs the same text as BatteryLevelMissingListener, so the log alone cannot tell the two
        // cases apart.
        service.s(Log.WARN, "Battery Level characteristic not found");
    }
}
