/*
 * Base for a service that owns one BLE manager and tracks one device link. onCreate asks the
 * subclass for its manager, and bind and rebind run the client hook and hand out the subclass's
 * binder. The manager's connection callbacks keep the connected flag and the device field up to
 * date, and onDestroy closes the manager and resets them all. The service asks to be restarted if
 * the system kills it.
 */
package melsatro.co.uk.infinivocgm.bg_service.toolbox;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import app.ble.battery.BleLogManager;

import no.nordicsemi.android.ble.BleManagerCallbacks;
import no.nordicsemi.android.log.ILogSession;
import no.nordicsemi.android.log.Logger;

/**
 * Base of the services that hold one BLE link: creates the manager on start, hands the binder to
 * bound clients and keeps the connected device.
 */
public abstract class BleProfileService extends Service implements BleManagerCallbacks {
    /**
     * Null until onCreate and again after onDestroy.
     */
    public BleLogManager<?> bleManager;
    /**
     * Set on connect and kept through a disconnect; only onDestroy clears it.
     */
    public BluetoothDevice bluetoothDevice;
    public String deviceName;
    public ILogSession logSession;
    /**
     * True between onDeviceConnected and the next disconnect, link loss or destroy.
     */
    public boolean connected;

    public class LocalBinder extends Binder {
    }

    public abstract LocalBinder getBinder();

    public abstract BleLogManager<?> initializeManager();

    public void onBindClient() {
    }

    public void onUnbindClient() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bleManager = initializeManager();
    }

    @Override
    public IBinder onBind(Intent intent) {
        onBindClient();
        return getBinder();
    }

    @Override
    public void onRebind(Intent intent) {
        onBindClient();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        onUnbindClient();
        // Returning true makes the system call onRebind, not onBind, for clients that bind again,
        // so both routes run onBindClient.
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY has the system recreate the service after killing it, calling this again
        // with a null intent, which is ignored here.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check covers a destroy after initializeManager returned null.
        if (bleManager != null) {
            bleManager.close();
        }
        bleManager = null;
        bluetoothDevice = null;
        deviceName = null;
        connected = false;
    }

    @Override
    public void onDeviceConnecting(BluetoothDevice device) {
        Logger.d(logSession, "Connecting to " + device.getAddress());
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {
        connected = true;
        bluetoothDevice = device;
        Logger.i(logSession, "Connected to " + device.getAddress());
    }

    @Override
    public void onDeviceDisconnecting(BluetoothDevice device) {
        Logger.d(logSession, "Disconnecting from " + device.getAddress());
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        connected = false;
        Logger.i(logSession, "Disconnected");
    }

    @Override
    public void onLinkLossOccurred(BluetoothDevice device) {
        connected = false;
        Logger.w(logSession, "Link lost");
    }

    @Override
    public void onServicesDiscovered(BluetoothDevice device, boolean optionalServicesFound) {
        Logger.d(logSession, "Services discovered");
    }

    @Override
    public void onDeviceReady(BluetoothDevice device) {
    }

    @Override
    public void onBondingRequired(BluetoothDevice device) {
    }

    @Override
    public void onBonded(BluetoothDevice device) {
    }

    @Override
    public void onBondingFailed(BluetoothDevice device) {
    }

    @Override
    public void onError(BluetoothDevice device, String message, int errorCode) {
        Logger.e(logSession, message + " (" + errorCode + ")");
        // The error goes both to the log session and to the system log under the tag
        // BleProfileService.
        Log.e("BleProfileService", message + " (" + errorCode + ")");
    }

    @Override
    public void onDeviceNotSupported(BluetoothDevice device) {
        Logger.w(logSession, "Device not supported");
    }
}
