/*
 * Holds a vibration pattern and removes the posted notification with id 234569 through the system
 * NotificationManager, logging the id first.
 */
package app.alarm;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

public class SensorBuckledNotifier {
    /**
     * Alternates off and on durations in milliseconds, starting with a 300 ms wait.
     */
    public final long[] buckledVibratePattern = new long[]{300, 300, 1000, 1000, 2000, 1000, 2000, 1000, 2000, 1000};

    public final Context context;

    public SensorBuckledNotifier(Context context) {
        this.context = context;
    }

    public void cancelNotification() {
        int notifyId = 234569;
        Log.i("NotifySensorBuckled", "cancelNotification notifyId=" + notifyId);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notifyId);
    }

}
