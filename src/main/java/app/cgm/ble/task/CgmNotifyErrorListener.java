package app.cgm.ble.task;

import android.bluetooth.BluetoothDevice;

public final class CgmNotifyErrorListener implements j.a.a.a.t0.d_2 {
    public final CgmGattCallbacks owner;

    public CgmNotifyErrorListener(CgmGattCallbacks owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void a(BluetoothDevice device, int error) {
        CgmGattCallbacks callbacks = this.owner;
        String message = "Failed to enable Continuous Glucose Measurement notifications (" + error + ')';
        callbacks.manager.log(5, message);
    }
}
