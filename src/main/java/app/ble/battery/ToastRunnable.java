/*
 * Runnable that shows the given message as a short Toast, using the service as its Context, so the
 * toast can be queued and run later.
 */
package app.ble.battery;

import melsatro.co.uk.infinivocgm.bg_service.toolbox.BleProfileService;

import android.widget.Toast;

public final class ToastRunnable implements Runnable {

    public final BleProfileService activity;

    public final String message;

    public ToastRunnable(BleProfileService activity, String message){
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        Toast.makeText(activity, this.message, Toast.LENGTH_SHORT).show();
    }
}
