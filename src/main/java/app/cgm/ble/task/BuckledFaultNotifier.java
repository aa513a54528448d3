/*
 * Reacts to each buckled-fault status and reading pair that CGMService passes in, keeping the
 * sensor-buckled notification and the service's buckledFaultSubject in step. When no transmitter
 * id is stored, it publishes HIDE_NOTIFY with a null reading and cancels the notification,
 * whatever status arrived. Otherwise SHOW_NOTIFY with a reading posts an ongoing notification at
 * most once per reading id, and HIDE_NOTIFY cancels it. Any status other than NONE is then
 * forwarded on the subject. The last notified reading id lives in shared preferences, so it
 * survives service restarts.
 */
package app.cgm.ble.task;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.models.auth.BgReading;

import android.app.Notification;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import app.alarm.SensorBuckledNotifier;
import com.infinovo.android.R;

public class BuckledFaultNotifier implements io.reactivex.functions.Consumer {

    public final CGMService service;
    @Override
    public void accept(Object value) {
        Pair<CGMService.SensorBuckledFaultNotifyStatus, BgReading> pair = (Pair<CGMService.SensorBuckledFaultNotifyStatus, BgReading>)value;
        // TextUtils.isEmpty is true for both null and zero length, so a missing transmitter id
        // counts as no sensor and overrides the incoming status.
        if (TextUtils.isEmpty(PreferenceUtils.getTransmitterId(service.getApplicationContext()))) {
            service.buckledFaultSubject.onNext(Pair.create(CGMService.SensorBuckledFaultNotifyStatus.HIDE_NOTIFY, null));
            service.alarmNotifier.cancelNotification();
        } else {
            CGMService.SensorBuckledFaultNotifyStatus notify = pair.first;
            if (notify == CGMService.SensorBuckledFaultNotifyStatus.SHOW_NOTIFY) {
                if (pair.second != null) {
                    // A default of -1 means the first reading with an id of 0 or more always
                    // notifies. For example, with 12 stored, reading 13 notifies and stores 13,
                    // and a second pair carrying 13 or 12 is skipped.
                    long lastNotifyIdWithSession = service.getApplicationContext().getSharedPreferences("infinovo_sp", 0).getLong("session_buckled_fault_notify_id_with_session", -1L);
                    long idWithSession = pair.second.idWithinSession;
                    // notify only once per reading of the session
                    if (idWithSession > lastNotifyIdWithSession) {
                        // The id is stored before the enabled check below. A reading that arrives
                        // while notifications are turned off is therefore marked as handled and
                        // never shown later.
                        PreferenceUtils.putLong(service.getApplicationContext(), "session_buckled_fault_notify_id_with_session", idWithSession);
                        SensorBuckledNotifier notifier = service.alarmNotifier;
                        BgReading reading = pair.second;
                        Log.i("NotifySensorBuckled", String.format("notifySensorBuckledFaultCheck notify idWithSession=%s",
                                reading != null ? Integer.valueOf(reading.idWithinSession) : null));
                        Context context = notifier.context;
                        androidx.core.app.NotificationManagerCompat notificationManager = androidx.core.app.NotificationManagerCompat.from(context);
                        // When the user has disabled the app's notifications, nothing is built or
                        // posted.
                        if (notificationManager.areNotificationsEnabled()) {
                            String message = notifier.context.getString(R.string.sensor_buckled_fault_notify_message);
                            Uri sound = Uri.parse("");
                            long[] vibrationPattern = notifier.buckledVibratePattern;
                            androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(notifier.context, "234569");
                            // Ongoing, so the user cannot swipe it away; it goes only through
                            // cancelNotification on HIDE_NOTIFY or when the transmitter id is
                            // empty.
                            builder.setOngoing(true);
                            builder.setContentTitle(message);
                            builder.setContentText("");
                            builder.setSmallIcon(R.drawable.ic_reading_24dp);
                            builder.setTicker("BG reading received");
                            builder.setPriority(0);
                            builder.setCategory("alarm");
                            builder.setVisibility(1);
                            builder.setSound(sound, 4);
                            builder.setVibrate(vibrationPattern);
                            builder.setGroup("NOTIFY_SENSOR_BUCKLED_FAULT_CHECK");
                            // Posting with the same fixed id replaces any earlier buckled-fault
                            // notification, so at most one is shown.
                            notificationManager.notify(234569, builder.build());
                        }
                    }

                    // Logged for every SHOW_NOTIFY with a reading, whether it was notified or
                    // skipped as already seen.
                    Log.i("CgmService", String.format("checkForSensorBuckled notify idWithSession=%s, lastNotifyIdWithSession=%s", new Object[] { idWithSession, lastNotifyIdWithSession }));

                }
            } else if (notify == CGMService.SensorBuckledFaultNotifyStatus.HIDE_NOTIFY) {
                service.alarmNotifier.cancelNotification();
            }

            // NONE is swallowed here, so subscribers of buckledFaultSubject see only SHOW_NOTIFY
            // and HIDE_NOTIFY.
            if (notify != CGMService.SensorBuckledFaultNotifyStatus.NONE) {
                service.buckledFaultSubject.onNext(pair);
            }
        }
    }

    public BuckledFaultNotifier(CGMService service) {
        this.service = service;
    }
}
