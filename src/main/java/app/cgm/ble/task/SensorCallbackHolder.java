package app.cgm.ble.task;

/**
 * Callback bound to the given GATT callbacks.
 */
public class SensorCallbackHolder extends j.a.a.a.u0.a.c.c_2 {
    /**
     * Holds the GATT callbacks passed in; set once in the constructor.
     */
    public final CgmBleManager.CgmGattCallbacks callback;

    public SensorCallbackHolder(CgmBleManager.CgmGattCallbacks callback) {
        super();
        this.callback = callback;
    }
}
