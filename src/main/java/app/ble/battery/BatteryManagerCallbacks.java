package app.ble.battery;

import j.a.a.a.z;

/**
 * Joins two callback types and declares no methods of its own.
 */
public interface BatteryManagerCallbacks extends z, j.a.a.a.u0.b.a.a {

}
