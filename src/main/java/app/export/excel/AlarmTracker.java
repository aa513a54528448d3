package app.export.excel;

import android.media.Ringtone;
import android.media.RingtoneManager;

import app.cgm.ble.task.PreferenceUtils;

import melsatro.co.uk.infinivocgm.models.auth.PatientAlarmEvent;
import melsatro.co.uk.infinivocgm.util.MyApplication;

/**
 * Keeps the alarm that AlarmNotifier last found due and sounds the alarm tone while the alarm
 * screen shows it. The "alarm_medio_played" setting records that the tone is on: the alarm screen
 * then starts it only once, and the app's start brings that screen back (SingleActivity) until the
 * alarm is snoozed, dismissed or no longer due.
 */
public class AlarmTracker {
    public static AlarmTracker instance;

    /** The alarm found due, or null when none is. */
    public PatientAlarmEvent currentAlarm;
    public Ringtone ringtone;

    public static synchronized AlarmTracker getInstance() {
        if (instance == null) {
            instance = new AlarmTracker();
        }
        return instance;
    }

    /** The newest alarm passed the notifier's rules and is shown. */
    public void onAlarm(PatientAlarmEvent alarm) {
        currentAlarm = alarm;
    }

    /** No alarm is due any more: a tone still sounding stops. */
    public void onNoAlarm() {
        currentAlarm = null;
        silence();
    }

    /** The alarm screen shows this alarm: its tone sounds until the alarm is cleared. */
    public void trackAlarm(PatientAlarmEvent alarm) {
        currentAlarm = alarm;
        if (ringtone == null || !ringtone.isPlaying()) {
            ringtone = RingtoneManager.getRingtone(MyApplication.instance,
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            if (ringtone != null) {
                ringtone.play();
            }
        }
        PreferenceUtils.setBoolean(MyApplication.instance, "alarm_medio_played", true);
    }

    /** The alarm was snoozed or dismissed, or none is left active. */
    public void clearAlarm() {
        currentAlarm = null;
        silence();
    }

    /** A reading in range ends every alarm. */
    public void stop() {
        clearAlarm();
    }

    private void silence() {
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
        PreferenceUtils.setBoolean(MyApplication.instance, "alarm_medio_played", false);
    }
}
