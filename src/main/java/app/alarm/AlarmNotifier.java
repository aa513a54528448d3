/*
 * Turns stored patient alarm events into alerts for the user. When built for alarms, and again on
 * each resubscribe call, it watches the active alarms of the stored transmitter and session on an
 * I/O thread and handles each emitted list on the main thread. The first event must pass a startup
 * window, an age limit and the patient's high and low switches. If it passes, the code posts a
 * notification, tells AlarmTracker, marks the event alarmed in the database through AlarmSaveTask
 * and opens AlarmActivity. Settings are cached in a field that a preference listener refreshes,
 * and reading and alarm notifications share one notification id.
 */
package app.alarm;

import melsatro.co.uk.infinivocgm.AlarmActivity;
import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.models.auth.PatientAlarmEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientSettings;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import app.alarm.dao.PatientAlarmEventDaoImpl;
import app.cgm.ble.task.PreferenceUtils;
import app.export.excel.AlarmTracker;

import com.infinovo.android.R;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class AlarmNotifier {
    public static final long[] shortVibratePattern = new long[]{3, 10, 15};
    public static final long[] longVibratePattern = new long[]{10, 20, 30};

    public final Context context;

    /**
     * Set only by showAlarmNotification on Android O and later, so it is null until then.
     */
    public NotificationManager notificationManager;

    /**
     * Holds the alarm subscription so that resubscribe can dispose it before it starts another.
     */
    public io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * A BehaviorSubject replays its latest reading to each new subscriber.
     */
    public io.reactivex.subjects.BehaviorSubject<BgReading> readingSubject = io.reactivex.subjects.BehaviorSubject.create();
    /**
     * Loaded in the constructor and replaced by preferenceListener; the alarm handler reads the
     * high and low switches from it when each list arrives.
     */
    public PatientSettings settings;
    public Disposable historySubscription;


    /**
     * Kept in a field because SharedPreferences holds its listeners only weakly, and a listener
     * held nowhere else would be collected and stop refreshing settings.
     */
    public SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Only a change to the patient settings key reloads them; other keys leave the cached
            // copy as it is.
            if (key.equals("patient_settings_key")) {
                settings = PreferenceUtils.getPatientSettings(context);
            }
        }
    };

    /**
     * With isForAlarm false, no alarm subscription exists until resubscribe is called, but the
     * preference listener is registered either way.
     */
    public AlarmNotifier(Context context, boolean isForAlarm) {
        this.context = context;
        settings = PreferenceUtils.getPatientSettings(context);
        context.getSharedPreferences("infinovo_sp", Context.MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(preferenceListener);
        // The session start is treated as seconds here and converted to milliseconds for the alarm
        // query.
        long start = context.getSharedPreferences("infinovo_sp", Context.MODE_PRIVATE)
                .getLong("session_start_time", 0);
        String uid = context.getSharedPreferences("infinovo_sp", Context.MODE_PRIVATE)
                .getString("transmitter_id_key", "");
        if (isForAlarm) {
            this.historySubscription = ((PatientAlarmEventDaoImpl) InfinovoDb
                    .getInstance(context)
                    .getPatientAlarmEventDao())
                    .observeActiveAlarms(uid, TimeUnit.SECONDS.toMillis(start))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(alarmList -> {
                        // While history data is being fetched and hasGetLast10 is not yet set, the
                        // tracker is told there is no alarm and the list is ignored.
                        if (PreferenceUtils.getBoolean(
                                context, "get_history_data_ing", false)
                                && !PreferenceUtils.getBoolean(context,
                                "hasGetLast10", false)) {
                            AlarmTracker.getInstance().onNoAlarm();
                            return;
                        }
                        // An empty list returns without any AlarmTracker call.
                        if (alarmList.size() <= 0) {
                            return;
                        }


                        long interval = PreferenceUtils.getLong(context, "communication_interval", 0L);
                        long duration = PreferenceUtils.getLong(context, "current_measurement_interval", 0L);
                        // Example: interval 5 and duration 10 give 5*60*10 + (5+42)*10 = 3000 +
                        // 470 = 3470, so alarms stay silent until 3470 seconds after the session
                        // start; with both stored as 0 the window ends at the session start
                        // itself.
                        long total = ((interval * 60L) * duration + ((interval + 42L) * duration));
                        long timeline = total + PreferenceUtils.getLong(context, "session_start_time", 0L);

                        // Seconds, so that it compares with timeline.
                        long time = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
                        // Only the first event of the list is considered.
                        PatientAlarmEvent alarm = alarmList.get(0);


                        // There is no alarm unless the window has passed, the event is not
                        // history, its type is not -1 and it happened at most 900000 ms (15
                        // minutes) ago; an event 16 minutes old is reported as no alarm.
                        if (!((time > timeline)
                                && (!alarm.isHistory
                                && alarm.alarmType != -1
                                && System.currentTimeMillis() - alarm.alarmHappenTime <= 900000L))) {
                            AlarmTracker.getInstance().onNoAlarm();
                        } else if (alarm.alarmType == 0
                                || (alarm.alarmType == 2
                                && settings.highalarmAllSwitchStatus == 1)
                                || (alarm.alarmType == 1
                                && settings.lowalarmAllSwitchStatus == 1)) {
                            // Type 0 alerts whatever the settings are, type 2 only when the high
                            // switch is 1, and type 1 only when the low switch is 1; any other
                            // type, 3 included, falls to the last branch as no alarm.
                            showAlarmNotification(alarm);
                            AlarmTracker.getInstance().onAlarm(alarm);
                            // This runs on an I/O thread, so the event's isAlarmed flag is set
                            // after this handler has moved on.
                            saveAlarm(alarm);
                            // NEW_TASK lets the activity start from a context that is not an
                            // activity; SINGLE_TOP with CLEAR_TOP reuses an existing AlarmActivity
                            // and clears the activities above it, instead of stacking another one.
                            context.startActivity(new Intent(context, AlarmActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        } else {
                            AlarmTracker.getInstance().onNoAlarm();
                        }
                    }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.REQUEST_MAX);
            disposables.add(historySubscription);
        }
    }

    /**
     * Builds an ongoing notification on channel 23456, and a null text shows as "null" through
     * String.valueOf; on Android O and later the channel's settings, not the builder's sound and
     * vibration, decide how it alerts.
     */
    public Notification buildNotification(String title, String text, int icon, Uri sound, long[] vibrate) {
        String channelId = "23456";
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, channelId);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setContentTitle(title);

        notificationBuilder.setContentText(String.valueOf(text));
        notificationBuilder.setSmallIcon(icon);
        notificationBuilder.setTicker("BG reading received");

        notificationBuilder.setPriority(0);

        notificationBuilder.setCategory("alarm");

        notificationBuilder.setVisibility(1);

        notificationBuilder.setSound(sound, 4);

        notificationBuilder.setVibrate(vibrate);

        return notificationBuilder
                .build();
    }


    /**
     * Disposes every subscription held in disposables and then subscribes again with the session
     * start and transmitter id read at this moment, so that a new session or transmitter takes
     * effect; each list is handled as in the constructor.
     */
    public void resubscribe() {
        this.disposables.remove(historySubscription);
        this.disposables.clear();
        this.historySubscription = null;
        // Read through PreferenceUtils here, while the constructor reads the infinovo_sp file
        // directly.
        long start = PreferenceUtils.getLong(context, "session_start_time", 0L);
        String uid = PreferenceUtils.getString(context, "transmitter_id_key",
                "");
        this.historySubscription = ((PatientAlarmEventDaoImpl) InfinovoDb
                .getInstance(context)
                .getPatientAlarmEventDao())
                .observeActiveAlarms(uid, TimeUnit.SECONDS.toMillis(start))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(alarmList -> {
                    if (PreferenceUtils.getBoolean(
                            context, "get_history_data_ing", false)
                            && !PreferenceUtils.getBoolean(context,
                            "hasGetLast10", false)) {
                        AlarmTracker.getInstance().onNoAlarm();
                        return;
                    }
                    if (alarmList.size() <= 0) {
                        return;
                    }


                    long interval = PreferenceUtils.getLong(context, "communication_interval", 0L);
                    long duration = PreferenceUtils.getLong(context, "current_measurement_interval", 0L);
                    long total = ((interval * 60L) * duration + ((interval + 42L) * duration));
                    long timeline = total + PreferenceUtils.getLong(context, "session_start_time", 0L);

                    long time = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
                    PatientAlarmEvent alarm = alarmList.get(0);


                    if (!((time > timeline)
                            && (!alarm.isHistory
                            && alarm.alarmType != -1
                            && System.currentTimeMillis() - alarm.alarmHappenTime <= 900000L))) {
                        AlarmTracker.getInstance().onNoAlarm();
                    } else if (alarm.alarmType == 0
                            || (alarm.alarmType == 2
                            && settings.highalarmAllSwitchStatus == 1)
                            || (alarm.alarmType == 1
                            && settings.lowalarmAllSwitchStatus == 1)) {
                        showAlarmNotification(alarm);
                        AlarmTracker.getInstance().onAlarm(alarm);
                        saveAlarm(alarm);
                        context.startActivity(new Intent(context, AlarmActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    } else {
                        AlarmTracker.getInstance().onNoAlarm();
                    }
                }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.REQUEST_MAX);
        this.disposables.add(historySubscription);
    }

    /**
     * Fire and forget: NoOpConsumer drops the result, a failed database update is only printed,
     * and nothing waits for the write.
     */
    public void saveAlarm(
            PatientAlarmEvent alarm){
        AlarmSaveTask saveTask = new AlarmSaveTask(this, alarm);
        (io.reactivex.Observable.fromCallable(saveTask))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(NoOpConsumer.INSTANCE,
                        Throwable::printStackTrace, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    /**
     * Type 0 maps to urgent low, 1 to low, 2 to high and 3 to sensor fault; any other type gets an
     * empty title.
     */
    public void showAlarmNotification(PatientAlarmEvent alarm) {
        String notificationText;
        switch (alarm.alarmType) {
            case 0:
                notificationText = context.getString(R.string.urgent_low_event);
                break;
            case 1:
                notificationText = context.getString(R.string.low_event);
                break;
            case 2:
                notificationText = context.getString(R.string.high_event);
                break;
            case 3:
                notificationText = context.getString(R.string.sensor_fault_notification);
                break;
            default:
                notificationText = "";
        }

        String vibrationChannelId = "234567";
        long[] vibrationPattern = new long[]{};
        // Channel 234567 is deleted and created again on each call, because a channel's sound and
        // vibration cannot change once it exists; it is made with no sound and an empty vibration
        // pattern.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel alarmVibrationChannel = new NotificationChannel(
                    vibrationChannelId, "Glucose Alerts", NotificationManager.IMPORTANCE_HIGH);
            alarmVibrationChannel.setDescription("");
            alarmVibrationChannel.setSound(null, Notification.AUDIO_ATTRIBUTES_DEFAULT);

            alarmVibrationChannel.enableVibration(true);
            alarmVibrationChannel.setVibrationPattern(vibrationPattern);

            notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.deleteNotificationChannel(vibrationChannelId);
            notificationManager.createNotificationChannel(alarmVibrationChannel);
        }
        // Id 23456 is shared with showReadingNotification, so an alarm replaces a posted reading
        // notification, and a reading notification replaces an alarm.
        NotificationManagerCompat.from(context)
                .notify(23456 /* ID of notification */,
                        buildNotification(
                                notificationText,
                                "",
                                R.drawable.ic_alarm,
                                null,
                                new long[]{}));
    }

    /**
     * Posts the reading with an empty sound Uri and a single zero in its vibration pattern, under
     * the same id as alarms.
     */
    public void showReadingNotification(String title, String text) {
        NotificationManagerCompat.from(context)
                .notify(23456 /* ID of notification */,
                        buildNotification(
                                title,
                                text,
                                R.drawable.ic_reading_24dp,
                                Uri.parse(""),
                                new long[]{0}));
    }
}
