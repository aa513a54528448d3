package app.cgm.ble.task;

import app.util.ServiceHelpers;

import java.util.concurrent.Callable;

import app.cgm.packet.SecondaryIntPacket;
import no.nordicsemi.android.ble.exception.BluetoothDisabledException;
import no.nordicsemi.android.ble.exception.DeviceDisconnectedException;
import no.nordicsemi.android.ble.exception.InvalidRequestException;
import no.nordicsemi.android.ble.exception.RequestFailedException;

/**
 * Queries the record access control point in two rounds and returns the second reply as a
 * SecondaryIntPacket; CgmBleManager.requestRecordCount wraps it in an observable.
 */
public class SessionRecordsCallable implements Callable {
    public final CgmBleManager manager;

    public SessionRecordsCallable(CgmBleManager manager) {
        this.manager = manager;
    }

    @Override
    public Object call() throws InterruptedException, BluetoothDisabledException, DeviceDisconnectedException,
            InvalidRequestException, RequestFailedException {
        // The first empty write is only the trigger of the indication wait. trigger queues it once
        // waiting has begun, so an indication that follows immediately is not lost. The
        // indication's value is discarded after await returns.
        no.nordicsemi.android.ble.WriteRequest emptyWrite = this.manager.writeCharacteristic(this.manager.recordAccessControlPoint, new byte[]{});
        no.nordicsemi.android.ble.WaitForValueChangedRequest waitRequest = this.manager.waitForIndication(this.manager.recordAccessControlPoint);
        waitRequest.trigger(emptyWrite);
        waitRequest.await();
        // A second empty write, passed to awaitResponse, which sends it and waits for the reply
        // that becomes the result; both rounds block the calling thread.
        no.nordicsemi.android.ble.WriteRequest request = this.manager.writeCharacteristic(this.manager.recordAccessControlPoint, new no.nordicsemi.android.ble.data.Data(new byte[]{}));

        return (SecondaryIntPacket) ServiceHelpers.awaitResponse(this.manager, this.manager.recordAccessControlPoint, request,
                SecondaryIntPacket.class);
    }
}
