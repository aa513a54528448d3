/*
 * Base BLE manager that sends every log message both to the log session held in logSession, at the
 * level matching its priority, and to Android logcat under the tag BleManager, at that same
 * priority. getGattCallbacks returns the registered callbacks field.
 */
package app.ble.battery;

import android.content.Context;
import android.util.Log;

import no.nordicsemi.android.ble.BleManagerCallbacks;
import no.nordicsemi.android.ble.LegacyBleManager;

import no.nordicsemi.android.log.ILogSession;
import no.nordicsemi.android.log.LogContract;
import no.nordicsemi.android.log.Logger;

public abstract class BleLogManager<T extends BleManagerCallbacks> extends LegacyBleManager<T> {
	public ILogSession logSession;

	public BleLogManager(Context context) {
		super(context);
	}

	@Override
	public void log(final int priority, final String message) {
		Logger.log(logSession, LogContract.Log.Level.fromPriority(priority), message);
		Log.println(priority, "BleManager", message);
	}

	public T getGattCallbacks() {
		return mCallbacks;
	}

}
