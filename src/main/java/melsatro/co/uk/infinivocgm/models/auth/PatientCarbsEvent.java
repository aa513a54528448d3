/*
 * Journal entry for carbohydrate intake, reported as PATIENT_CARBS with carbs as its value and
 * timestamp as its time. It also carries meal type, session, sync and time zone fields.
 * addOrEditOrDelFlag says whether a change adds, edits or deletes the entry.
 */
package melsatro.co.uk.infinivocgm.models.auth;

import melsatro.co.uk.infinivocgm.models.JournalEvent;

public class PatientCarbsEvent extends JournalEvent {

    public long timestamp;
    public double carbs;
    public int mealType;
    public String mealTypeName;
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
    public int addOrEditOrDelFlag;//1为新增数据，2为修改，3为删除
    public double nearestBgValue;

    @Override
    public EventType getType() {
        return EventType.PATIENT_CARBS;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public double getValue() {
        // Returns carbs exactly as stored; no unit conversion happens here.
        return carbs;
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
