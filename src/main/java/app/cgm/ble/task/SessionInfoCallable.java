/*
 * Sends opcode 27 with a CRC (4 bytes in total) to the specific-ops control point. It then waits
 * through ServiceHelpers.awaitResponse for the device's reply on that same characteristic and
 * parses it as an AckPacket. The call blocks and throws the declared Nordic exceptions on failure.
 */
package app.cgm.ble.task;

import app.util.ServiceHelpers;

import java.util.concurrent.Callable;

import app.cgm.packet.AckPacket;
import no.nordicsemi.android.ble.exception.BluetoothDisabledException;
import no.nordicsemi.android.ble.exception.DeviceDisconnectedException;
import no.nordicsemi.android.ble.exception.InvalidRequestException;
import no.nordicsemi.android.ble.exception.RequestFailedException;

public final class SessionInfoCallable implements Callable {
    public final CgmBleManager manager;

    public SessionInfoCallable(CgmBleManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final Object call() throws InterruptedException, BluetoothDisabledException, DeviceDisconnectedException,
            InvalidRequestException, RequestFailedException {
        no.nordicsemi.android.ble.WriteRequest request;
        request = manager.writeCharacteristic(manager.specificOpsControlPoint, manager.buildRequest(27, true));

        return (AckPacket) ServiceHelpers.awaitResponse(manager, manager.specificOpsControlPoint, request, AckPacket.class);
    }
}
