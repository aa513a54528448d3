package app.cgm.ble.task;

import android.bluetooth.BluetoothGattCharacteristic;

import app.cgm.packet.StatusPacket;

import java.util.concurrent.Callable;

import no.nordicsemi.android.ble.exception.BluetoothDisabledException;
import no.nordicsemi.android.ble.exception.DeviceDisconnectedException;
import no.nordicsemi.android.ble.exception.InvalidRequestException;
import no.nordicsemi.android.ble.exception.RequestFailedException;

/**
 * Writes a 13-byte settings command carrying level and mode, returning the reply as a
 * StatusPacket.
 */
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
        BluetoothGattCharacteristic characteristic = device.controlPointCharacteristic;
        // Formats 17 and 18 write unsigned 8-bit and 16-bit values at the given offsets
        j.a.a.a.v0.d_2 packet = new j.a.a.a.v0.d_2(new byte[13]);
        // Layout: byte 0, 16-bit level at 1, zeros at 3 to 7, 16-bit mode at 8, byte 10; bytes 11
        // and 12 stay for appendCrc.
        packet.j(4, 17, 0);
        packet.j(level, 18, 1);
        packet.j(0, 18, 3);
        packet.j(0, 17, 5);
        packet.j(0, 18, 6);
        packet.j(mode, 18, 8);
        packet.j(0, 17, 10);
        device.appendCrc(packet, true);
        j.a.a.a.s0 request = device.writeCharacteristic(characteristic, packet);
        return (StatusPacket) e.a.a.a.a.E(device, device.controlPointCharacteristic, request, StatusPacket.class);
    }
}
