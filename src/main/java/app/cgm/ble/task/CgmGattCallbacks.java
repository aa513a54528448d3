/*
 * Connects the Nordic GATT lifecycle to CgmBleManager. On discovery it copies the CGM,
 * device-information and battery characteristics into the manager's fields and decides whether the
 * device is usable. In initialize it attaches the handlers for measurements and control-point
 * indications, then queues the enable, read and battery requests. On invalidation it clears every
 * field it set, so stale characteristics are not reused after a disconnect. The inner-class form
 * ties each instance to one manager, whose fields it writes directly.
 */
package app.cgm.ble.task;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import app.ble.battery.BatteryCharacteristicMissingListener;
import app.ble.battery.BatteryLevelMissingListener;
import app.ble.battery.BatteryManager;
import app.ble.battery.BatteryNotifyEnabledListener;

public class CgmGattCallbacks extends BatteryManager<CgmCallbacks>.BatteryLevelCallbacks {
    public final CgmBleManager manager;

    public CgmGattCallbacks(CgmBleManager manager) {
        // BatteryLevelCallbacks is an inner class of BatteryManager, so the manager must be passed
        // as the enclosing instance to the superclass constructor.
        manager.super();
        this.manager = manager;
    }

    /**
     * Finds the CGM characteristics; the measurement, specific ops and record access points are
     * required.
     */
    @Override
    protected boolean isRequiredServiceSupported(BluetoothGatt gatt) {
        BluetoothGattService service = gatt.getService(CgmBleManager.CGM_SERVICE_UUID);
        // When the CGM service is absent, these fields keep their current values, which are null
        // after onServicesInvalidated. That makes the required check below fail.
        if (service != null) {
            manager.cgmMeasurementCharacteristic = service.getCharacteristic(CgmBleManager.CGM_MEASUREMENT_UUID);
            manager.cgmStatusCharacteristic = service.getCharacteristic(CgmBleManager.CGM_STATUS_UUID);
            manager.sessionStartCharacteristic = service.getCharacteristic(CgmBleManager.CGM_SESSION_START_UUID);
            manager.sessionRunCharacteristic = service.getCharacteristic(CgmBleManager.CGM_SESSION_RUN_UUID);
            manager.recordAccessControlPoint = service.getCharacteristic(CgmBleManager.RECORD_ACCESS_CONTROL_POINT_UUID);
            manager.specificOpsControlPoint = service.getCharacteristic(CgmBleManager.SPECIFIC_OPS_UUID);
            manager.featureCharacteristic = service.getCharacteristic(CgmBleManager.CGM_FEATURE_UUID);
            manager.sensorInfoCharacteristic = service.getCharacteristic(CgmBleManager.SENSOR_INFO_UUID);
        }
        BluetoothGattService info = gatt.getService(CgmBleManager.DEVICE_INFO_UUID);
        if (info != null) {
            manager.softwareCharacteristic = info.getCharacteristic(CgmBleManager.SOFTWARE_REVISION_UUID);
        }
        // Status, session, feature and sensor-info characteristics may be missing without
        // rejecting the device; only these three are mandatory.
        return manager.cgmMeasurementCharacteristic != null && manager.specificOpsControlPoint != null
                && manager.recordAccessControlPoint != null;
    }

    @Override
    protected boolean isOptionalServiceSupported(BluetoothGatt gatt) {
        // A missing battery service only yields false here and does not prevent the connection.
        BluetoothGattService service = gatt.getService(BatteryManager.BATTERY_SERVICE_UUID);
        if (service != null) {
            manager.batteryLevelCharacteristic = service.getCharacteristic(BatteryManager.BATTERY_LEVEL_UUID);
        }
        return manager.batteryLevelCharacteristic != null;
    }

    /**
     * Routes measurements and control-point answers to their handlers, turns their notifications
     * and indications on, and reads the battery level.
     */
    @Override
    protected void initialize() {
        // Handlers are attached before the enable requests are queued, so the first notification
        // or indication after enabling already reaches its handler.
        manager.setNotificationCallback(manager.cgmMeasurementCharacteristic).with(new ReadingReceiver(this));
        manager.setIndicationCallback(manager.specificOpsControlPoint).with(new CalibrationDataHandler(this));
        manager.setIndicationCallback(manager.recordAccessControlPoint).with(new RecordAccessResponseHandler(this));
        manager.enableNotifications(manager.cgmMeasurementCharacteristic).fail(new CgmNotifyErrorListener(this)).enqueue();
        manager.enableIndications(manager.specificOpsControlPoint).fail(new CgmOpsErrorListener(this)).enqueue();
        manager.enableIndications(manager.recordAccessControlPoint).fail(new RacpIndicationErrorListener(this)).enqueue();
        // These reads attach no data callback here; only their failures are logged, and they are
        // skipped when the characteristic was not found.
        if (manager.featureCharacteristic != null) {
            manager.readCharacteristic(manager.featureCharacteristic).fail(new FeatureReadFailureListener(this)).enqueue();
        }
        if (manager.cgmStatusCharacteristic != null) {
            manager.readCharacteristic(manager.cgmStatusCharacteristic).fail(new CgmStatusReadErrorListener(this)).enqueue();
        }
        if (manager.batteryLevelCharacteristic != null) {
            // The same owner callbacks receive both the initial read and later battery
            // notifications.
            manager.readCharacteristic(manager.batteryLevelCharacteristic).with(manager.callbacks)
                    .fail(new BatteryLevelMissingListener(manager)).enqueue();
            manager.setNotificationCallback(manager.batteryLevelCharacteristic).with(manager.callbacks);
            manager.enableNotifications(manager.batteryLevelCharacteristic).done(new BatteryNotifyEnabledListener(manager))
                    .fail(new BatteryCharacteristicMissingListener(manager)).enqueue();
        }
    }

    @Override
    protected void onServicesInvalidated() {
        // Includes the battery characteristic from the optional check, so the next discovery
        // starts from a fully empty state.
        manager.cgmMeasurementCharacteristic = null;
        manager.cgmStatusCharacteristic = null;
        manager.sessionStartCharacteristic = null;
        manager.sessionRunCharacteristic = null;
        manager.recordAccessControlPoint = null;
        manager.specificOpsControlPoint = null;
        manager.featureCharacteristic = null;
        manager.sensorInfoCharacteristic = null;
        manager.softwareCharacteristic = null;
        manager.batteryLevelCharacteristic = null;
    }
}
