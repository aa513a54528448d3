/*
 * Reads the manager's softwareCharacteristic and parses the value into a LabelStringPacket; as a
 * Callable it can be wrapped with Observable.fromCallable, and any BLE failure surfaces as one of
 * the declared exceptions.
 */
package app.cgm.ble.task;

import java.util.concurrent.Callable;

import app.cgm.packet.LabelStringPacket;
import no.nordicsemi.android.ble.exception.BluetoothDisabledException;
import no.nordicsemi.android.ble.exception.DeviceDisconnectedException;
import no.nordicsemi.android.ble.exception.InvalidRequestException;
import no.nordicsemi.android.ble.exception.RequestFailedException;

public final class GatewayServiceFetcher implements Callable<LabelStringPacket> {
    public final CgmBleManager gateway;

    public GatewayServiceFetcher(final CgmBleManager gateway) {
        this.gateway = gateway;
    }

    @Override
    public final LabelStringPacket call() throws BluetoothDisabledException, DeviceDisconnectedException, InvalidRequestException, RequestFailedException {
        // await blocks the calling thread until the read completes or fails.
        return gateway.readCharacteristic(gateway.softwareCharacteristic).await(LabelStringPacket.class);
    }
}
