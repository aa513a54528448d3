package app.cgm.ble.task;

/**
 * Callback bound to the given GATT callbacks.
 */
public class CalibrationCallbackHolder extends j.a.a.a.u0.a.c.a {
    /**
     * Holds the GATT callbacks passed in; set once in the constructor.
     */
    public final CgmBleManager.CgmGattCallbacks callback;

    public CalibrationCallbackHolder(CgmBleManager.CgmGattCallbacks callback) {
        super();
        this.callback = callback;
    }
}
