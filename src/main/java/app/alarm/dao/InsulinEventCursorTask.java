/*
 * Executes a bound Room query on the database held by an InsulinEventDao and maps each result row
 * into a PatientInsulinEvent, keeping cursor order. Column indexes are resolved once before
 * iterating. Each row becomes a fresh object whose fields are filled one per column, and the
 * cursor is closed in finally. The statement is released to Room's pool only when this task is
 * finalized, so repeated calls reuse the same bound query.
 */
package app.alarm.dao;

import melsatro.co.uk.infinivocgm.models.auth.PatientInsulinEvent;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.room.util.CursorUtil;

public class InsulinEventCursorTask implements Callable<List<PatientInsulinEvent>> {
    /**
     * Read only for its public database field. The task calls no DAO methods.
     */
    public final InsulinEventDao dao;
    public final RoomSQLiteQuery statement;

    @Override
    public List<PatientInsulinEvent> call() throws Exception {
        // If this query throws, no cursor was opened and the try block is never entered.
        Cursor cursor = DBUtil.query(this.dao.database, this.statement, false);
        ArrayList<PatientInsulinEvent> events;
        try {
            // All 18 lookups throw if the result lacks the named column. A query that selects only
            // some of the columns therefore fails here before any row is read.
            int dbIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dbId");
            int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
            int nearestBgValueIndex = CursorUtil.getColumnIndexOrThrow(cursor, "nearestBgValue");
            int dateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date");
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int insulinTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "insulinType");
            int insulinTypeNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "insulinTypeName");
            int pidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pid");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int valueIndex = CursorUtil.getColumnIndexOrThrow(cursor, "value");
            int syncedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "synced");
            int transmitterIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "transmitterId");
            int sessionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sessionId");
            int startTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "startTime");
            int addOrEditOrDelFlagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "addOrEditOrDelFlag");
            int timeZoneIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timeZone");
            int startTimeZoneIndex = CursorUtil.getColumnIndexOrThrow(cursor, "startTimeZone");
            int dataTimeZoneIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dataTimeZone");
            // The count serves only as initial capacity. An empty result returns an empty list,
            // not null.
            events = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Uses the no-argument constructor, then sets every mapped column as a public
                // field.
                PatientInsulinEvent patientInsulinEvent = new PatientInsulinEvent();
                patientInsulinEvent.dbId = cursor.getInt(dbIdIndex);
                patientInsulinEvent.timestamp = cursor.getLong(timestampIndex);
                patientInsulinEvent.nearestBgValue = cursor.getDouble(nearestBgValueIndex);
                patientInsulinEvent.date = cursor.getString(dateIndex);
                patientInsulinEvent.id = cursor.getString(idIndex);
                patientInsulinEvent.insulinType = cursor.getString(insulinTypeIndex);
                patientInsulinEvent.insulinTypeName = cursor.getString(insulinTypeNameIndex);
                patientInsulinEvent.pid = cursor.getString(pidIndex);
                patientInsulinEvent.type = cursor.getString(typeIndex);
                patientInsulinEvent.value = cursor.getDouble(valueIndex);
                // Starts at true and drops to false only for a stored 0, so any non-zero value
                // such as 1 or 5 counts as synced.
                boolean synced = true;
                if (cursor.getInt(syncedIndex) == 0) {
                    synced = false;
                }
                patientInsulinEvent.synced = synced;
                patientInsulinEvent.transmitterId = cursor.getString(transmitterIdIndex);
                patientInsulinEvent.sessionId = cursor.getInt(sessionIdIndex);
                patientInsulinEvent.startTime = cursor.getLong(startTimeIndex);
                patientInsulinEvent.addOrEditOrDelFlag = cursor.getInt(addOrEditOrDelFlagIndex);
                patientInsulinEvent.timeZone = cursor.getInt(timeZoneIndex);
                patientInsulinEvent.startTimeZone = cursor.getDouble(startTimeZoneIndex);
                patientInsulinEvent.dataTimeZone = cursor.getDouble(dataTimeZoneIndex);
                events.add(patientInsulinEvent);
            }
        } finally {
            // Closes the cursor on success and on failure. A thrown exception still propagates
            // after this.
            cursor.close();
        }
        return events;
    }

    public InsulinEventCursorTask(InsulinEventDao dao, RoomSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    public void finalize() {
        // Releases the bound query to Room's pool when the task is collected. Until then the
        // statement belongs to the task.
        this.statement.release();
    }
}
