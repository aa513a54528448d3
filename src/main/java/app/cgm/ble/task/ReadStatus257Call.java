/*
 * Blocking Callable that writes the request built by buildRequest(257, true) to the specific-ops
 * control point and returns the reply received on that characteristic as a MonthPacket.
 */
package app.cgm.ble.task;

import app.util.ServiceHelpers;

import app.cgm.packet.MonthPacket;

import java.util.concurrent.Callable;

import no.nordicsemi.android.ble.exception.BluetoothDisabledException;
import no.nordicsemi.android.ble.exception.DeviceDisconnectedException;
import no.nordicsemi.android.ble.exception.InvalidRequestException;
import no.nordicsemi.android.ble.exception.RequestFailedException;

public final class ReadStatus257Call implements Callable {
    public final CgmBleManager device;

    public ReadStatus257Call(CgmBleManager cb) {
        this.device = cb;
    }

    @Override
    public final Object call() throws InterruptedException, BluetoothDisabledException, DeviceDisconnectedException,
            InvalidRequestException, RequestFailedException {
        CgmBleManager device = this.device;
        // The same characteristic is both the write target and the one awaitResponse listens on.
        // BLE failures from either step are thrown to the caller as the declared exceptions.
        no.nordicsemi.android.ble.WriteRequest request = device.writeCharacteristic(device.specificOpsControlPoint,
                device.buildRequest(257, true));
        return (MonthPacket) ServiceHelpers.awaitResponse(device, device.specificOpsControlPoint, request, MonthPacket.class);
    }
}
