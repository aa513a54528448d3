/*
 * Consumes counter ticks as percentages while the alarm circle is held, drawing progress up to
 * 100. On the first value above 100 it snoozes the alarm: it uploads the event, clears the
 * tracker, stores the snooze length, the alarm type and the snooze end time in preferences, then
 * closes the activity.
 */
package melsatro.co.uk.infinivocgm;

import app.cgm.ble.task.PreferenceUtils;
import app.export.excel.AlarmTracker;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class CountdownConsumer implements Consumer<Long> {
    public final AlarmActivity alarmActivity;
    public final CircleView circleView;

    public CountdownConsumer(AlarmActivity v, CircleView circleView) {
        this.alarmActivity = v;
        this.circleView = circleView;
    }

    @Override
    public void accept(Long aLong) {
        int percentage = aLong.intValue();

        if(percentage <= 100)
            circleView.setPercentage(percentage);
        else{
            // Read before finishing; it is the choice last set through the snooze buttons.
            int snoozeMinutes = (int) alarmActivity.snoozeMinutes;

            AlarmActivity.uploadAlarmEvent(alarmActivity);

            AlarmTracker.getInstance().clearAlarm();

            PreferenceUtils.putInt(alarmActivity.getApplicationContext(), "last_alrm_miuts", snoozeMinutes);

            PreferenceUtils.putInt(alarmActivity.getApplicationContext(), "alarm_type", alarmActivity.alarmEvent.alarmType);

            // End time is now plus the snooze length, so a 5 minute snooze stores now + 300,000
            // ms.
            PreferenceUtils.putLong(
                alarmActivity.getApplicationContext(),
                "alarm_snooze_mills_second",
                (System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(alarmActivity.snoozeMinutes))
            );

            alarmActivity.finish();
        }
    }
}
