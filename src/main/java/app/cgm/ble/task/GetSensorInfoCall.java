/*
 * Blocking Callable that reads the manager's session start characteristic and returns it as a
 * SessionStartTimePacket, the input type TimeZoneMapper consumes.
 */
package app.cgm.ble.task;

import app.cgm.packet.SessionStartTimePacket;

import java.util.concurrent.Callable;

import no.nordicsemi.android.ble.exception.BluetoothDisabledException;
import no.nordicsemi.android.ble.exception.DeviceDisconnectedException;
import no.nordicsemi.android.ble.exception.InvalidRequestException;
import no.nordicsemi.android.ble.exception.RequestFailedException;

public final class GetSensorInfoCall implements Callable {
    public final CgmBleManager device;

    public GetSensorInfoCall(CgmBleManager cb) {
        this.device = cb;
    }

    @Override
    public final Object call() throws BluetoothDisabledException, DeviceDisconnectedException, InvalidRequestException,
            RequestFailedException {
        CgmBleManager device = this.device;
        // await blocks the calling thread until the read completes or fails. A disconnect,
        // disabled adapter, or invalid or failed request is thrown to the caller as the declared
        // exception.
        return (SessionStartTimePacket) device.readCharacteristic(device.sessionStartCharacteristic)
                .await(SessionStartTimePacket.class);
    }
}
