package app.glucose.monitor.core.ble.tasks;

import android.bluetooth.BluetoothAdapter;

import java.util.concurrent.Callable;

/**
 * Supplies whether Bluetooth is on now; CGMService.observeBluetoothEnabled starts with it.
 */
public final class BluetoothStateCallable implements Callable<Boolean> {
    public static final BluetoothStateCallable INSTANCE = new BluetoothStateCallable();

    @Override
    public Boolean call() {
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }
}
