/*
 * Runs a prepared Room query and turns each result row into a PatientAlarmEvent. The DAO
 * implementation supplies the Room database through its database field. The loader keeps hold of
 * the query for its whole life: call() only reads and closes the cursor, and finalize() releases
 * the query. Each call() builds a new list from a fresh cursor.
 */
package app.alarm.dao;

import melsatro.co.uk.infinivocgm.models.auth.PatientAlarmEvent;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.room.util.CursorUtil;

public class AlarmEventLoader implements Callable<List<PatientAlarmEvent>> {
    /**
     * Prepared statement with its bound arguments. call() does not release it, so it stays usable
     * for further calls until finalize().
     */
    public final RoomSQLiteQuery query;
    /**
     * DAO implementation whose database field is the Room database that the query runs on.
     */
    public final PatientAlarmEventDaoImpl database;

    @Override
    public List<PatientAlarmEvent> call() {

        // With false, Room returns the cursor as it is rather than possibly copying it, so the
        // cursor stays open until the finally block closes it.
        Cursor c = DBUtil.query(database.database, this.query, false);
        try {
            // Each column index is looked up once by name before the loop. A missing column throws
            // here, before any row is read, instead of failing partway through the rows.
            int columnIndexDbId = CursorUtil.getColumnIndexOrThrow(c, "dbId");
            int columnIndexTimestamp = CursorUtil.getColumnIndexOrThrow(c, "timestamp");
            int columnIndexBgReading = CursorUtil.getColumnIndexOrThrow(c, "bgReading");
            int columnIndexDate = CursorUtil.getColumnIndexOrThrow(c, "date");
            int indexId = CursorUtil.getColumnIndexOrThrow(c, "id");
            int indexPid = CursorUtil.getColumnIndexOrThrow(c, "pid");
            int indexAlarmType = CursorUtil.getColumnIndexOrThrow(c, "alarmType");
            int indexSynced = CursorUtil.getColumnIndexOrThrow(c, "synced");
            int indexIsSnoozed = CursorUtil.getColumnIndexOrThrow(c, "isSnoozed");
            int indexSnoozeTime = CursorUtil.getColumnIndexOrThrow(c, "snoozeTime");
            int indexIsDismissed = CursorUtil.getColumnIndexOrThrow(c, "isDismissed");
            int indexAlarmHappenTime = CursorUtil.getColumnIndexOrThrow(c, "alarmHappenTime");
            int indexSnoozeDuration = CursorUtil.getColumnIndexOrThrow(c, "snoozeDuration");
            int indexTransmitterId = CursorUtil.getColumnIndexOrThrow(c, "transmitterId");
            int indexSessionId = CursorUtil.getColumnIndexOrThrow(c, "sessionId");
            int indexStartTime = CursorUtil.getColumnIndexOrThrow(c, "startTime");
            int indexIsHistory = CursorUtil.getColumnIndexOrThrow(c, "isHistory");
            int indexIsAlarmed = CursorUtil.getColumnIndexOrThrow(c, "isAlarmed");
            int indexTimeZone = CursorUtil.getColumnIndexOrThrow(c, "timeZone");
            int indexStartTimeZone = CursorUtil.getColumnIndexOrThrow(c, "startTimeZone");
            int indexDataTimeZone = CursorUtil.getColumnIndexOrThrow(c, "dataTimeZone");
            // Sized from the row count. A query that matches no rows gives an empty list, not
            // null.
            List<PatientAlarmEvent> result = new ArrayList<>(c.getCount());
            // The cursor starts before the first row, so moveToNext() both advances and ends the
            // loop: with three rows the body runs three times.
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
                // Booleans are stored as integers and any non-zero value reads as true, so 1 gives
                // true and 0 gives false. isSnoozed, isDismissed, isHistory and isAlarmed follow
                // the same rule.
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
                item.startTimeZone = c.getDouble(indexStartTimeZone);
                item.dataTimeZone = c.getDouble(indexDataTimeZone);
                result.add(item);
            }
            return result;
        } finally {
            // Closing in finally frees the cursor whether the loop finishes or a lookup or read
            // throws.
            c.close();
        }
    }

    public AlarmEventLoader(PatientAlarmEventDaoImpl database, RoomSQLiteQuery query) {
        this.database = database;
        this.query = query;
    }

    // Releases the query once this loader is collected.
    @Override
    public void finalize() {
        query.release();
    }
}
