/*
 * Blocking Callable that writes a six-byte command to the specific-ops control point, with two
 * 16-bit values at offsets 0 and 2. It applies the manager's CRC step and returns the reply on
 * that characteristic as a MonthPacket.
 */
package app.cgm.ble.task;

import app.util.ServiceHelpers;

import android.bluetooth.BluetoothGattCharacteristic;

import app.cgm.packet.MonthPacket;

import java.util.concurrent.Callable;

import no.nordicsemi.android.ble.exception.BluetoothDisabledException;
import no.nordicsemi.android.ble.exception.DeviceDisconnectedException;
import no.nordicsemi.android.ble.exception.InvalidRequestException;
import no.nordicsemi.android.ble.exception.RequestFailedException;

public final class ResetSensorCall implements Callable {
    public final CgmBleManager device;

    public ResetSensorCall(CgmBleManager cb) {
        this.device = cb;
    }

    @Override
    public final Object call() throws InterruptedException, BluetoothDisabledException, DeviceDisconnectedException,
            InvalidRequestException, RequestFailedException {
        CgmBleManager device = this.device;
        BluetoothGattCharacteristic characteristic = device.specificOpsControlPoint;
        // Format 18 writes an unsigned 16-bit value at the given offset
        no.nordicsemi.android.ble.data.MutableData packet = new no.nordicsemi.android.ble.data.MutableData(new byte[6]);
        // Bytes 4–5 are left untouched by these setValue calls. Adding a field means enlarging the
        // array, since setValue does not write past its end.
        packet.setValue(25084, 18, 0);
        packet.setValue(768, 18, 2);
        device.applyCrc(packet, true);
        no.nordicsemi.android.ble.WriteRequest request = device.writeCharacteristic(characteristic, packet);
        return (MonthPacket) ServiceHelpers.awaitResponse(device, device.specificOpsControlPoint, request, MonthPacket.class);
    }
}
