package app.cgm.ble.task;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;

import android.util.Log;

/**
 * Logs status-read errors under the CGMService tag, prints the trace, and swallows the error.
 */
public final class StatusErrorLogger implements g.a.r.e_2 {
    public static final StatusErrorLogger INSTANCE = new StatusErrorLogger();

    @Override
    public final void accept(Object th) {
        Throwable throwable = (Throwable) th;
        Log.e(CGMService.class.getSimpleName(),
                e.a.a.a.a.s("Error while reading status: ").append(throwable.getLocalizedMessage()).toString());
        throwable.printStackTrace();
    }
}
