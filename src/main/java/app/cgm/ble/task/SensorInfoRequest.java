package app.cgm.ble.task;

import app.model.BluetoothScanResult;

import java.util.concurrent.Callable;

/**
 * Reads the CGM status characteristic, which tells whether the sensor runs.
 */
public final class SensorInfoRequest implements Callable<BluetoothScanResult> {
    public final CgmBleManager manager;

    public SensorInfoRequest(CgmBleManager manager) {
        this.manager = manager;
    }

    @Override
    public BluetoothScanResult call() throws Exception {
        return manager.readCharacteristic(manager.cgmStatusCharacteristic).await(BluetoothScanResult.class);
    }
}
