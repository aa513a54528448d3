package app.cgm.ble.task;

import app.model.BluetoothScanResult;

/**
 * Rx mapping function that wraps each BluetoothScanResult in a new SyncSession; the singleton
 * INSTANCE holds no state.
 */
public final class ReadingMapper implements io.reactivex.functions.Function {
    public static final ReadingMapper INSTANCE = new ReadingMapper();

    @Override
    public final Object apply(Object it) {
        return new SyncSession((BluetoothScanResult)it);
    }
}
