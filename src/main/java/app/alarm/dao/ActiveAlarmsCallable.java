/*
 * Turns each row of an already bound patient_alarms_events query into a PatientAlarmEvent, reading
 * every column by name through the database of the DAO it holds. The same callable can be run many
 * times, for example by an observer that reruns it on table changes. For that reason it opens and
 * closes a fresh cursor on each call, and it gives the query back only when the object is
 * finalized.
 */
package app.alarm.dao;

import melsatro.co.uk.infinivocgm.models.auth.PatientAlarmEvent;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Reads every row of a bound query on patient_alarms_events. The query stays bound, so each call
 * reruns it with the same arguments.
 */
public class ActiveAlarmsCallable implements Callable<List<PatientAlarmEvent>> {
    /**
     * Supplies the RoomDatabase that the query runs against; only its database field is read here.
     */
    public final PatientAlarmEventDaoImpl dao;
    public final RoomSQLiteQuery query;

    public ActiveAlarmsCallable(PatientAlarmEventDaoImpl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public List<PatientAlarmEvent> call() {
        // Runs the bound query with no cancellation signal. If a column is missing,
        // getColumnIndexOrThrow throws below instead of reading a wrong index.
        Cursor cursor = DBUtil.query(dao.database, query, false);
        try {
            // The list is sized to the row count, so a query with no rows returns an empty list,
            // never null.
            List<PatientAlarmEvent> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                PatientAlarmEvent event = new PatientAlarmEvent();
                event.dbId = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "dbId"));
                event.timestamp = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "timestamp"));
                event.bgReading = cursor.getDouble(CursorUtil.getColumnIndexOrThrow(cursor, "bgReading"));
                event.date = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "date"));
                event.id = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "id"));
                event.pid = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "pid"));
                event.alarmType = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "alarmType"));
                // Flags are stored as integers. Any non-zero value reads as true, so 1 and 2 both
                // give true and 0 gives false.
                event.synced = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "synced")) != 0;
                event.isSnoozed = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "isSnoozed")) != 0;
                event.snoozeTime = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "snoozeTime"));
                event.isDismissed = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "isDismissed")) != 0;
                event.alarmHappenTime = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "alarmHappenTime"));
                event.snoozeDuration = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "snoozeDuration"));
                event.transmitterId = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "transmitterId"));
                event.sessionId = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "sessionId"));
                event.startTime = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "startTime"));
                event.isHistory = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "isHistory")) != 0;
                event.isAlarmed = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "isAlarmed")) != 0;
                event.timeZone = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "timeZone"));
                event.startTimeZone = cursor.getDouble(CursorUtil.getColumnIndexOrThrow(cursor, "startTimeZone"));
                event.dataTimeZone = cursor.getDouble(CursorUtil.getColumnIndexOrThrow(cursor, "dataTimeZone"));
                result.add(event);
            }
            return result;
        } finally {
            // Closing in finally frees the cursor even when a column lookup throws partway through
            // a row.
            cursor.close();
        }
    }

    @Override
    protected void finalize() {
        // The query is released here and not after each call, because a later call reruns the same
        // bound query with the same arguments.
        query.release();
    }
}
