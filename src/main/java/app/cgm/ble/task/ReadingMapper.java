package app.cgm.ble.task;

import app.model.BluetoothScanResult;

public final class ReadingMapper implements g.a.r.j_2 {
    public static final ReadingMapper INSTANCE = new ReadingMapper();

    @Override
    public final Object apply(Object it) {
        return new ScanReadingHolder((BluetoothScanResult)it);
    }
}
