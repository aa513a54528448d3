/*
 * Journal entry for an alarm, reported as PATIENT_ALARM. The glucose reading that triggered it is
 * its value, and the snooze duration is passed to the journal. alarmType holds one of the four
 * codes below. The flags and times record whether the alarm went off, was snoozed or was
 * dismissed, and when.
 */
package melsatro.co.uk.infinivocgm.models.auth;

import melsatro.co.uk.infinivocgm.models.JournalEvent;

public class PatientAlarmEvent extends JournalEvent {

    public long timestamp;
    public double bgReading;
    public int alarmType;
    public String date;
    public String id;
    public String pid;
    public int dbId;
    public int sessionId;
    public boolean synced;
    public long startTime;
    public String transmitterId;
    public int timeZone;
    public double startTimeZone;
    public double dataTimeZone;
    public boolean isHistory;

    public long snoozeDuration;
    public long snoozeTime;
    public boolean isAlarmed;
    public boolean isDismissed;
    public boolean isSnoozed;
    public long alarmHappenTime;

    /**
     * Codes stored in alarmType, numbered 0 to 3; low alarm and low alert are separate codes.
     */
    public static final int ALARM_LOW = 0;
    public static final int ALERT_LOW = 1;
    public static final int ALERT_HIGH = 2;
    public static final int ALARM_SENSOR_ERROR = 3;

    @Override
    public EventType getType() {
        return EventType.PATIENT_ALARM;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public double getValue() {
        return bgReading;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public long getSnoozeDuration() {
        // Among the event types here, only alarms report a snooze duration that is not fixed at 0.
        return snoozeDuration;
    }
}
