/*
 * Blocking Callable that writes a thirteen-byte settings command carrying the given level and mode
 * to the specific-ops control point. It applies the manager's CRC step and returns the reply on
 * that characteristic as a StatusPacket.
 */
package app.cgm.ble.task;

import app.util.ServiceHelpers;

import android.bluetooth.BluetoothGattCharacteristic;

import app.cgm.packet.StatusPacket;

import java.util.concurrent.Callable;

import no.nordicsemi.android.ble.exception.BluetoothDisabledException;
import no.nordicsemi.android.ble.exception.DeviceDisconnectedException;
import no.nordicsemi.android.ble.exception.InvalidRequestException;
import no.nordicsemi.android.ble.exception.RequestFailedException;

public final class WriteSettingsCall implements Callable {
    public final CgmBleManager device;
    public final int level;
    public final int mode;

    public WriteSettingsCall(CgmBleManager cb, int level, int mode) {
        this.device = cb;
        this.level = level;
        this.mode = mode;
    }

    @Override
    public final Object call() throws InterruptedException, BluetoothDisabledException, DeviceDisconnectedException,
            InvalidRequestException, RequestFailedException {
        CgmBleManager device = this.device;
        int level = this.level;
        int mode = this.mode;
        BluetoothGattCharacteristic characteristic = device.specificOpsControlPoint;
        // Formats 17 and 18 write unsigned 8-bit and 16-bit values at the given offsets
        no.nordicsemi.android.ble.data.MutableData packet = new no.nordicsemi.android.ble.data.MutableData(new byte[13]);
        // Byte 0 holds 4, bytes 1–2 hold level, bytes 3–4, 5 and 6–7 hold zero, bytes 8–9 hold
        // mode and byte 10 holds zero; bytes 11–12 are not set here. The 16-bit fields are written
        // low byte first, so level 300 becomes 0x2C then 0x01.
        packet.setValue(4, 17, 0);
        packet.setValue(level, 18, 1);
        packet.setValue(0, 18, 3);
        packet.setValue(0, 17, 5);
        packet.setValue(0, 18, 6);
        packet.setValue(mode, 18, 8);
        packet.setValue(0, 17, 10);
        device.applyCrc(packet, true);
        no.nordicsemi.android.ble.WriteRequest request = device.writeCharacteristic(characteristic, packet);
        return (StatusPacket) ServiceHelpers.awaitResponse(device, device.specificOpsControlPoint, request, StatusPacket.class);
    }
}
