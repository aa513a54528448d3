/*
 * Error handler for a CGM stop sequence: it logs a fixed message under the CgmService tag and
 * prints the throwable's stack trace, keeping no state.
 */
package app.cgm.ble.task;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;

import android.util.Log;

import io.reactivex.functions.Consumer;

/**
 * Logs errors raised while stopping the CGM.
 */
public class ErrorLogConsumer implements Consumer {
    public ErrorLogConsumer(CGMService.CgmBinder owner) {
    }

    @Override
    public void accept(Object o) {
        Throwable e = (Throwable) o;
        Log.e("CgmService", "Error while stopping cgm:");
        e.printStackTrace();
    }
}
