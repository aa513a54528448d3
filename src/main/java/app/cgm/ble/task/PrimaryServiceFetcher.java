/*
 * Writes a request built by buildRequest(2, true) to the specific ops control point and waits,
 * through ServiceHelpers.awaitResponse, for the reply on that same characteristic, returning it as
 * a SensorIntPacket. As a Callable it can be wrapped with Observable.fromCallable, and BLE
 * failures or interruption surface as the declared exceptions.
 */
package app.cgm.ble.task;

import java.util.concurrent.Callable;

import app.cgm.packet.SensorIntPacket;
import app.util.ServiceHelpers;
import no.nordicsemi.android.ble.exception.BluetoothDisabledException;
import no.nordicsemi.android.ble.exception.DeviceDisconnectedException;
import no.nordicsemi.android.ble.exception.InvalidRequestException;
import no.nordicsemi.android.ble.exception.RequestFailedException;

public final class PrimaryServiceFetcher implements Callable<SensorIntPacket> {
    public final CgmBleManager gateway;

    public PrimaryServiceFetcher(final CgmBleManager gateway) {
        this.gateway = gateway;
    }

    @Override
    public final SensorIntPacket call() throws InterruptedException, BluetoothDisabledException, DeviceDisconnectedException, InvalidRequestException, RequestFailedException {
        no.nordicsemi.android.ble.WriteRequest request = gateway.writeCharacteristic(gateway.specificOpsControlPoint, gateway.buildRequest(2, true));
        return (SensorIntPacket) ServiceHelpers.awaitResponse(gateway, gateway.specificOpsControlPoint, request, SensorIntPacket.class);
    }
}
