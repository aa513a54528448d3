package app.cgm.ble.task;

/**
 * Callback bound to the given GATT callbacks.
 */
public class CalibrationCallbackHolder extends no.nordicsemi.android.ble.callback.profile.ProfileReadResponse {
    /**
     * Holds the GATT callbacks passed in; set once in the constructor.
     */
    public final CgmGattCallbacks callback;

    public CalibrationCallbackHolder(CgmGattCallbacks callback) {
        super();
        this.callback = callback;
    }
}
