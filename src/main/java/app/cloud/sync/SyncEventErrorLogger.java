/*
 * Shared error consumer that logs a fixed message at error level under the cgmlog tag.
 */
package app.cloud.sync;

import android.util.Log;

import io.reactivex.functions.Consumer;

public final class SyncEventErrorLogger implements Consumer {
    public static final SyncEventErrorLogger INSTANCE;

    @Override
    public final void accept(Object throwable) {
        // Input that is not a Throwable throws ClassCastException at this cast.
        Throwable error = (Throwable) throwable;
        Log.e("cgmlog", "Failed to sync event ");
    }

    static {
        SyncEventErrorLogger logger = new SyncEventErrorLogger();
        INSTANCE = logger;
    }
}
