package app.ble.battery;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import j.a.a.a.t0.i_2;

public final class BatteryNotifyEnabledListener implements i_2 {

    public final BatteryManager service;

    public BatteryNotifyEnabledListener(BatteryManager service) {
        this.service = service;
    }


    @Override
    public final void b(final BluetoothDevice device) {
        // Logs at INFO once notifications are on. No other action follows.
        service.s(Log.INFO, "Battery Level notifications enabled");
    }
}
