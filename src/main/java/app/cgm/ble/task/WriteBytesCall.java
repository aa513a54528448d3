/*
 * Blocking Callable that sends caller-supplied bytes to the specific-ops control point. It copies
 * them into a buffer two bytes longer, runs the manager's CRC step, writes the packet and returns
 * the reply on that characteristic as a ShortBytesPacket.
 */
package app.cgm.ble.task;

import app.util.ServiceHelpers;

import android.bluetooth.BluetoothGattCharacteristic;

import app.cgm.packet.ShortBytesPacket;

import java.util.concurrent.Callable;

import no.nordicsemi.android.ble.exception.BluetoothDisabledException;
import no.nordicsemi.android.ble.exception.DeviceDisconnectedException;
import no.nordicsemi.android.ble.exception.InvalidRequestException;
import no.nordicsemi.android.ble.exception.RequestFailedException;

public final class WriteBytesCall implements Callable {
    public final CgmBleManager device;
    public final byte[] data;

    public WriteBytesCall(CgmBleManager cb, byte[] data) {
        this.device = cb;
        this.data = data;
    }

    @Override
    public final Object call() throws InterruptedException, BluetoothDisabledException, DeviceDisconnectedException,
            InvalidRequestException, RequestFailedException {
        CgmBleManager device = this.device;
        byte[] data = this.data;
        BluetoothGattCharacteristic characteristic = device.specificOpsControlPoint;
        // Two trailing bytes are left free for appendCrc
        byte[] bytes = new byte[data.length + 2];
        // For a 3-byte payload the buffer holds 5 bytes, with indexes 3–4 still zero when applyCrc
        // runs. An empty payload yields 2 bytes, and a null one throws at data.length before any
        // write. The caller's array is copied, not modified.
        System.arraycopy(data, 0, bytes, 0, data.length);
        no.nordicsemi.android.ble.data.MutableData packet = new no.nordicsemi.android.ble.data.MutableData(bytes);
        device.applyCrc(packet, true);
        no.nordicsemi.android.ble.WriteRequest request = device.writeCharacteristic(characteristic, packet);
        return (ShortBytesPacket) ServiceHelpers.awaitResponse(device, device.specificOpsControlPoint, request,
                ShortBytesPacket.class);
    }
}
