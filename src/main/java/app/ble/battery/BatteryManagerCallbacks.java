/*
 * Callback set for battery managers: the library's general connection callbacks plus battery level
 * updates.
 */
package app.ble.battery;

import no.nordicsemi.android.ble.BleManagerCallbacks;

public interface BatteryManagerCallbacks extends BleManagerCallbacks, no.nordicsemi.android.ble.common.profile.battery.BatteryLevelCallback {

}
