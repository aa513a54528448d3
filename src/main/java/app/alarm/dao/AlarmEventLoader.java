package app.alarm.dao;

import melsatro.co.uk.infinivocgm.models.auth.PatientAlarmEvent;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Reads every row of the query into PatientAlarmEvent objects. As a Callable it can be run off the
 * calling thread.
 */
public class AlarmEventLoader implements Callable<List<PatientAlarmEvent>> {
    public final d.u.i_2 query;
    public final PatientAlarmEventDaoImpl database;

    @Override
    public List<PatientAlarmEvent> call() {

        // The cursor is closed in the finally block, whether mapping succeeds or throws.
        Cursor c = d.u.p.a.a(database.database, this.query, false);
        try {
            // Column positions are looked up by name once, before the loop, so each row is read by
            // position.
            int columnIndexDbId = d.o.i0.d_2.i(c, "dbId");
            int columnIndexTimestamp = d.o.i0.d_2.i(c, "timestamp");
            int columnIndexBgReading = d.o.i0.d_2.i(c, "bgReading");
            int columnIndexDate = d.o.i0.d_2.i(c, "date");
            int indexId = d.o.i0.d_2.i(c, "id");
            int indexPid = d.o.i0.d_2.i(c, "pid");
            int indexAlarmType = d.o.i0.d_2.i(c, "alarmType");
            int indexSynced = d.o.i0.d_2.i(c, "synced");
            int indexIsSnoozed = d.o.i0.d_2.i(c, "isSnoozed");
            int indexSnoozeTime = d.o.i0.d_2.i(c, "snoozeTime");
            int indexIsDismissed = d.o.i0.d_2.i(c, "isDismissed");
            int indexAlarmHappenTime = d.o.i0.d_2.i(c, "alarmHappenTime");
            int indexSnoozeDuration = d.o.i0.d_2.i(c, "snoozeDuration");
            int indexTransmitterId = d.o.i0.d_2.i(c, "transmitterId");
            int indexSessionId = d.o.i0.d_2.i(c, "sessionId");
            int indexStartTime = d.o.i0.d_2.i(c, "startTime");
            int indexIsHistory = d.o.i0.d_2.i(c, "isHistory");
            int indexIsAlarmed = d.o.i0.d_2.i(c, "isAlarmed");
            int indexTimeZone = d.o.i0.d_2.i(c, "timeZone");
            int indexStartTimeZone = d.o.i0.d_2.i(c, "startTimeZone");
            int indexDataTimeZone = d.o.i0.d_2.i(c, "dataTimeZone");
            // The capacity is the row count. A query with no rows gives an empty list, not null.
            List<PatientAlarmEvent> result = new ArrayList<>(c.getCount());
            while (c.moveToNext()) {
                final PatientAlarmEvent item;
                item = new PatientAlarmEvent();
                item.dbId = c.getInt(columnIndexDbId);
                item.timestamp = c.getLong(columnIndexTimestamp);
                item.bgReading = c.getDouble(columnIndexBgReading);
                item.date = c.getString(columnIndexDate);
                item.id = c.getString(indexId);
                item.pid = c.getString(indexPid);
                item.alarmType = c.getInt(indexAlarmType);
                // Booleans are stored as integers, and any nonzero value reads as true.
                item.synced = c.getInt(indexSynced) != 0;
                item.isSnoozed = c.getInt(indexIsSnoozed) != 0;
                item.snoozeTime = c.getLong(indexSnoozeTime);
                item.isDismissed = c.getInt(indexIsDismissed) != 0;
                item.alarmHappenTime = c.getLong(indexAlarmHappenTime);
                item.snoozeDuration = c.getLong(indexSnoozeDuration);
                item.transmitterId = c.getString(indexTransmitterId);
                item.sessionId = c.getInt(indexSessionId);
                item.startTime = c.getLong(indexStartTime);
                item.isHistory = c.getInt(indexIsHistory) != 0;
                item.isAlarmed = c.getInt(indexIsAlarmed) != 0;
                item.timeZone = c.getInt(indexTimeZone);
                // The two zone columns below are read as doubles, while timeZone above is read as
                // an int.
                item.startTimeZone = c.getDouble(indexStartTimeZone);
                item.dataTimeZone = c.getDouble(indexDataTimeZone);
                result.add(item);
            }
            // The list is complete before the finally block closes the cursor, so nothing reads
            // the cursor after it is closed.
            return result;
        } finally {
            c.close();
        }
    }

    public AlarmEventLoader(PatientAlarmEventDaoImpl database, d.u.i_2 query) {
        this.database = database;
        this.query = query;
    }

    // Releases the query once this loader is collected.
    @Override
    public void finalize() {
        query.p();
    }
}
