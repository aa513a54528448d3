/*
 * Journal entry for exercise, reported as PATIENT_SPORTS with the step count as its value and
 * timestamp as its time. It has the same session, sync, time zone and add, edit or delete fields
 * as the other patient events.
 */
package melsatro.co.uk.infinivocgm.models.auth;

import melsatro.co.uk.infinivocgm.models.JournalEvent;

public class PatientSportsEvent extends JournalEvent {

    public long timestamp;
    public int steps;
    public String sportType;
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
    public String type;
    public String sportTypeName;
    public int addOrEditOrDelFlag;//1为新增数据，2为修改，3为删除
    public double nearestBgValue;

    @Override
    public EventType getType() {
        return EventType.PATIENT_SPORTS;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public double getValue() {
        // The int step count widens to double, so 4500 steps reads back as 4500.0.
        return steps;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public long getSnoozeDuration() {
        return 0;
    }
}
