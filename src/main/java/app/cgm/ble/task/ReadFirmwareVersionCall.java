/*
 * Blocking Callable that writes a four-byte command to the manager's specific-ops control point
 * and waits on that same characteristic for the reply, returned as a DeviceBytesPacket;
 * DeviceIdMapper runs it after storing the communication interval.
 */
package app.cgm.ble.task;

import app.util.ServiceHelpers;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import app.cgm.packet.DeviceBytesPacket;

import java.util.concurrent.Callable;

import no.nordicsemi.android.ble.exception.BluetoothDisabledException;
import no.nordicsemi.android.ble.exception.DeviceDisconnectedException;
import no.nordicsemi.android.ble.exception.InvalidRequestException;
import no.nordicsemi.android.ble.exception.RequestFailedException;

public final class ReadFirmwareVersionCall implements Callable {
    public final CgmBleManager device;

    public ReadFirmwareVersionCall(CgmBleManager cb) {
        this.device = cb;
    }

    @Override
    public final Object call() throws InterruptedException, BluetoothDisabledException, DeviceDisconnectedException,
            InvalidRequestException, RequestFailedException {
        CgmBleManager device = this.device;
        BluetoothGattCharacteristic characteristic = device.specificOpsControlPoint;
        // Only bytes 0–1 are set here, as one 16-bit value in format 18; bytes 2–3 are not set
        // here.
        no.nordicsemi.android.ble.data.MutableData packet = new no.nordicsemi.android.ble.data.MutableData(new byte[4]);
        packet.setValue(42082, 18, 0);
        device.applyCrc(packet, true);
        Log.i("HEYY16", String.valueOf(packet));
        device.applyCrc(packet, true);
        // In the Nordic library writeCharacteristic does not send anything by itself. The request
        // is handed to ServiceHelpers.awaitResponse along with the characteristic to listen on,
        // and the reply comes back cast to DeviceBytesPacket.
        no.nordicsemi.android.ble.WriteRequest request = device.writeCharacteristic(characteristic, packet);
        return (DeviceBytesPacket) ServiceHelpers.awaitResponse(device, device.specificOpsControlPoint, request,
                DeviceBytesPacket.class);
    }
}
