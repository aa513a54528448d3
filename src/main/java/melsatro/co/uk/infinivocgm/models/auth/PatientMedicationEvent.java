/*
 * Journal entry for medication taken, reported as PATIENT_MEDICATION with amount as its value.
 * Unlike the other event types here, getName returns a real value, the medication name, so a
 * journal can label the entry with it.
 */
package melsatro.co.uk.infinivocgm.models.auth;

import melsatro.co.uk.infinivocgm.models.JournalEvent;

public class PatientMedicationEvent extends JournalEvent {

    public long timestamp;
    public String medicationName;
    public double amount;
    public String medicationType;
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
    public String medicationTypeName;
    public int addOrEditOrDelFlag;//1为新增数据，2为修改，3为删除
    public double nearestBgValue;

    @Override
    public EventType getType() {
        return EventType.PATIENT_MEDICATION;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public double getValue() {
        return amount;
    }

    @Override
    public String getName() {
        // Returns null if medicationName was never set.
        return medicationName;
    }

    @Override
    public long getSnoozeDuration() {
        return 0;
    }
}
