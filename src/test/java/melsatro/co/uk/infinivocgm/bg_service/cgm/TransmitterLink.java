/*
 * Makes a CgmTransmitter reachable through Robolectric's Bluetooth shadows and gives tests a wait
 * loop for the main looper. install grants the Bluetooth connect and scan permissions and turns
 * the default adapter on. It registers the device under the transmitter's address and name and
 * adds its advertisement as a scan result. Each later GATT connection to that device is wired to
 * the transmitter. await polls a condition while both the looper clock and real time advance.
 */
package melsatro.co.uk.infinivocgm.bg_service.cgm;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import app.cgm.transmitter.CgmTransmitter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test glue: puts the transmitter stand-in in reach of Robolectric's Bluetooth shadows. The
 * adapter is on, the transmitter advertises to every scan, and each GATT connection the app opens
 * to it is handed to the stand-in.
 */
public final class TransmitterLink {
    /**
     * Static members only; never instantiated.
     */
    private TransmitterLink() {
    }

    public static BluetoothDevice install(CgmTransmitter transmitter) {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The device is keyed by the transmitter's address, so connections the app opens to that
        // address reach the interceptor below.
        BluetoothDevice device = adapter.getRemoteDevice(transmitter.address);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(transmitter.name);
        shadowDevice.setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
            // On each connection the transmitter's services become discoverable and its notifying
            // characteristics may be subscribed.
            for (BluetoothGattService service : transmitter.services()) {
                shadowGatt.addDiscoverableService(service);
            }
            for (BluetoothGattCharacteristic characteristic : transmitter.notifying()) {
                shadowGatt.allowCharacteristicNotification(characteristic);
            }
            // The app's callback goes to transmitter.attach, and what it returns replaces it, so
            // GATT events reach the app through that callback.
            shadowGatt.setGattCallback(transmitter.attach(gatt, shadowGatt.getGattCallback()));
            // Posted to the main looper, so the connection is reported on a later looper pass
            // instead of inside the connect call.
            new Handler(Looper.getMainLooper()).post(() -> shadowGatt.notifyConnection(transmitter.address));
        });
        // One result at -60 dBm with timestamp 0; the device is returned for tests that feed scan
        // callbacks themselves.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(transmitter.advertisement()), -60, 0L));
        return device;
    }

    /** Runs the main looper until the condition holds, as the clock goes on. */
    static void await(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        // The deadline uses the monotonic nanoTime clock. A condition already true returns at
        // once, and expiry fails the test with an AssertionError.
        long deadline = System.nanoTime() + timeoutMillis * 1_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > deadline) {
                throw new AssertionError("condition not reached in " + timeoutMillis + " ms");
            }
            // Each round advances looper time 10 ms and sleeps 10 ms, so posted and delayed tasks
            // run and other threads get real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
