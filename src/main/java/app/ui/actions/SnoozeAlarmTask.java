/*
 * Snoozes the alarm shown by the alarm activity. Every non-dismissed event for the activity's
 * transmitter and session start is marked dismissed and snoozed, and the batch is saved. Then the
 * shown event is marked snoozed but not dismissed, given a snooze deadline and duration, and
 * saved.
 */
package app.ui.actions;

import melsatro.co.uk.infinivocgm.AlarmActivity;
import melsatro.co.uk.infinivocgm.models.auth.PatientAlarmEvent;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import app.alarm.dao.PatientAlarmEventDaoImpl;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public final class SnoozeAlarmTask implements Callable<Object> {
    public final AlarmActivity activity;

    public SnoozeAlarmTask(final AlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object call() {
        final AlarmActivity activity = this.activity;
        final List<PatientAlarmEvent> events = ((PatientAlarmEventDaoImpl) InfinovoDb.getInstance(activity).getPatientAlarmEventDao()).getNonDismissedEvents(activity.transmitterId, activity.sessionStartMillis);
        for (final PatientAlarmEvent patientAlarmEvent : events) {
            patientAlarmEvent.isDismissed = true;
            patientAlarmEvent.isSnoozed = true;
        }
        ((PatientAlarmEventDaoImpl) InfinovoDb.getInstance(activity).getPatientAlarmEventDao()).updateEvents(events);
        final PatientAlarmEvent alarmEvent = activity.alarmEvent;
        alarmEvent.isSnoozed = true;
        alarmEvent.isDismissed = false;
        // The deadline is in wall-clock milliseconds: with snoozeMinutes at 15 it is now plus
        // 900000. The duration is kept in minutes.
        alarmEvent.snoozeTime = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(activity.snoozeMinutes);
        activity.alarmEvent.snoozeDuration = activity.snoozeMinutes;
        ((PatientAlarmEventDaoImpl) InfinovoDb.getInstance(activity.getApplicationContext()).getPatientAlarmEventDao()).updateEvent(activity.alarmEvent);
        return new Object();
    }
}
