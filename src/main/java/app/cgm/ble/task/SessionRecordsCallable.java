package app.cgm.ble.task;

import java.util.concurrent.Callable;

import app.cgm.packet.SecondaryIntPacket;
import no.nordicsemi.android.ble.exception.BluetoothDisabledException;
import no.nordicsemi.android.ble.exception.DeviceDisconnectedException;
import no.nordicsemi.android.ble.exception.InvalidRequestException;
import no.nordicsemi.android.ble.exception.RequestFailedException;

public class SessionRecordsCallable implements Callable {
    public final CgmBleManager manager;

    public SessionRecordsCallable(CgmBleManager manager) {
        this.manager = manager;
    }

    @Override
    public Object call() throws InterruptedException, BluetoothDisabledException, DeviceDisconnectedException,
            InvalidRequestException, RequestFailedException {
        j.a.a.a.s0 emptyWrite = j.a.a.a.i0.f(this.manager.recordAccessControlPoint, new byte[]{});
        emptyWrite.a_4 = this.manager;
        j.a.a.a.r0 waitRequest = this.manager.w(this.manager.recordAccessControlPoint);
        waitRequest.o(emptyWrite);
        waitRequest.l();
        j.a.a.a.s0 request = this.manager.x(this.manager.recordAccessControlPoint, new j.a.a.a.v0.a(new byte[]{}));

        return (SecondaryIntPacket) e.a.a.a.a.E(this.manager, this.manager.recordAccessControlPoint, request,
                SecondaryIntPacket.class);
    }
}
