/*
 * Journal entry for an insulin dose, reported as PATIENT_INSULIN with the dose as its value and
 * timestamp as its time. The insulin type is a String code with a display name next to it. The
 * entry has the same session, sync, time zone and add, edit or delete fields as the other patient
 * events.
 */
package melsatro.co.uk.infinivocgm.models.auth;

import melsatro.co.uk.infinivocgm.models.JournalEvent;

public class PatientInsulinEvent extends JournalEvent {

    public long timestamp;
    public double value;
    public String insulinType;//0 快 1 长 2其他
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
    public String insulinTypeName;
    public int addOrEditOrDelFlag;//1为新增数据，2为修改，3为删除
    public double nearestBgValue;
    @Override
    public EventType getType() {
        return EventType.PATIENT_INSULIN;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public double getValue() {
        return value;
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
