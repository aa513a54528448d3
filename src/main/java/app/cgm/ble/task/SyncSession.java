/*
 * Plain holder for one sync pass: the scan result it started from, its time span, a label and a
 * sensor range packet.
 */
package app.cgm.ble.task;

import app.cgm.packet.SensorRangePacket;
import app.model.BluetoothScanResult;

public class SyncSession {
    public BluetoothScanResult source;

    public long startTime;
    public long endTime;

    public String label;
    public SensorRangePacket range;

    public SyncSession(BluetoothScanResult result) {
        this.source = result;
    }
}
