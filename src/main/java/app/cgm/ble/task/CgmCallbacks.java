/*
 * Events the CGM manager can report to its owner: live and history readings, session start and
 * stop, sensor readiness or error, and the outcome of control-point operations. Battery events
 * come through the inherited BatteryManagerCallbacks.
 */
package app.cgm.ble.task;

import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import android.bluetooth.BluetoothDevice;
import app.ble.battery.BatteryManagerCallbacks;

public interface CgmCallbacks extends BatteryManagerCallbacks {

    void onReadingReceived(final BluetoothDevice device, final BgReading reading);

    void onSessionStarted(final BluetoothDevice device);

    void onSessionStopped(final BluetoothDevice device);

    void onHistoryReadingReceived(final BluetoothDevice device, final BgReading reading);

    void onSensorReady(final BluetoothDevice device);

    void onSensorError(final BluetoothDevice device);

    void onOperationCompleted(final BluetoothDevice device);

    void onOperationAborted(final BluetoothDevice device);

    void onOperationNotSupported(final BluetoothDevice device);

    void onOperationFailed(final BluetoothDevice device);
}
