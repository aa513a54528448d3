package app.cgm.core.common.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Process-wide handler for uncaught exceptions: writes the stack trace to crash.log in the app's
 * files folder, then hands the exception on to the handler that was installed before it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static final CrashHandler instance = new CrashHandler();

    public Context context;

    public Thread.UncaughtExceptionHandler defaultHandler;

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("CrashHandler", "uncaught exception in " + thread.getName(), throwable);
        if (context != null) {
            try (PrintWriter writer = new PrintWriter(new FileWriter(new File(context.getFilesDir(), "crash.log"), true))) {
                writer.println(System.currentTimeMillis() + " " + thread.getName());
                throwable.printStackTrace(writer);
            } catch (Exception ignored) {
                // the log is best effort; the previous handler still gets the exception
            }
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
