package app.cgm.ble.task;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import io.reactivex.internal.disposables.DisposableHelper;

public class DataReceivedCallback implements j.a.a.a.t0.b_2 {

    public final g.a.h_2 emitter;

    @Override
    public void a(BluetoothDevice device, j.a.a.a.v0.a data) {
        Log.d("jdoe", "dataRec: " + data.toString());

        g.a.s.e.c.d_2.a currEmitter = ((g.a.s.e.c.d_2.a) emitter);
        if (!currEmitter.a()) {
            try {
                (currEmitter).c.onComplete();
            } finally {
                DisposableHelper.dispose(currEmitter);
            }
        }
    }

    public DataReceivedCallback(CgmBleManager manager, g.a.h_2 emitter) {
        this.emitter = emitter;
    }
}
