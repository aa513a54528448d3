/*
 * Base manager for devices with the standard Bluetooth Battery Service, holding the service and
 * Battery Level characteristic UUIDs, a field for the discovered characteristic and a shared data
 * callback. That callback logs each valid battery level and forwards it to the registered
 * BatteryManagerCallbacks, and logs malformed payloads as warnings, all through BleLogManager.log.
 */
package app.ble.battery;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.util.Log;

import java.util.UUID;

/**
 * 是所有与电池相关的 Profile 的管理任务。
 * 实现电池服务并托管与之交互的回调方法的类。
 */
public abstract class BatteryManager<T extends BatteryManagerCallbacks> extends BleLogManager<T> {
	/** 电池电量服务 UUID */
	public final static UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
	/** 电池电量特征 UUID */
	public static final UUID BATTERY_LEVEL_UUID = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");

	public BluetoothGattCharacteristic batteryLevelCharacteristic;

	public abstract class BatteryLevelCallbacks extends BleManagerGattCallback {
		public BatteryLevelCallbacks() {
			super();
		}
	}
	/**
	 * The library parent decodes each incoming payload and calls one of the two methods below.
	 */
	public no.nordicsemi.android.ble.callback.DataReceivedCallback callbacks = new no.nordicsemi.android.ble.common.callback.battery.BatteryLevelDataCallback() {
		@Override
		public void onBatteryLevelChanged(final BluetoothDevice device, final int batteryLevel) {
			BatteryManager.this.log(10, "Battery Level received: " + batteryLevel + "%");
			((BatteryManagerCallbacks) BatteryManager.this.mCallbacks).onBatteryLevelChanged(device, batteryLevel);
		}

		@Override
		public void onInvalidDataReceived(final BluetoothDevice device,
								   final no.nordicsemi.android.ble.data.Data data) {
			BatteryManager.this.log(Log.WARN, "Invalid Battery Level data received: " + data);
		}
	};

	public BatteryManager(Context context) {

		super(context);
	}
}
