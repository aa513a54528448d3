/*
 * Shared error consumer that logs "Error while reading status: " plus the localized message under
 * the CGMService tag, then prints the stack trace.
 */
package app.cgm.ble.task;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;

import android.util.Log;

public final class StatusErrorLogger implements io.reactivex.functions.Consumer {
    public static final StatusErrorLogger INSTANCE = new StatusErrorLogger();

    @Override
    public final void accept(Object th) {
        Throwable throwable = (Throwable) th;
        Log.e(CGMService.class.getSimpleName(),
                new StringBuilder("Error while reading status: ").append(throwable.getLocalizedMessage()).toString());
        throwable.printStackTrace();
    }
}
