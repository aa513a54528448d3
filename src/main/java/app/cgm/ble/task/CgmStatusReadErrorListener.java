package app.cgm.ble.task;

import android.bluetooth.BluetoothDevice;

public final class CgmStatusReadErrorListener implements j.a.a.a.t0.d_2 {
    public final CgmGattCallbacks owner;

    public CgmStatusReadErrorListener(CgmGattCallbacks owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void a(BluetoothDevice device, int error) {
        CgmGattCallbacks callbacks = this.owner;
        callbacks.manager.log(5, "Could not read CGM Status characteristic");
    }
}
