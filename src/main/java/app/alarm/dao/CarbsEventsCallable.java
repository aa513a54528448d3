/*
 * Builds a PatientCarbsEvent from each row of an already bound patient_carbs_events query, reading
 * the columns by name through the CarbsEventDaoImpl's database. Each call opens and closes its own
 * cursor, so the callable can be rerun as often as needed. The bound query is handed back only
 * when the object is finalized.
 */
package app.alarm.dao;

import melsatro.co.uk.infinivocgm.models.auth.PatientCarbsEvent;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Reads every row of a bound query on patient_carbs_events. The query is kept bound, so each call
 * reruns it with the same arguments.
 */
public class CarbsEventsCallable implements Callable<List<PatientCarbsEvent>> {
    public final CarbsEventDaoImpl dao;
    public final RoomSQLiteQuery query;

    public CarbsEventsCallable(CarbsEventDaoImpl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public List<PatientCarbsEvent> call() {
        // The database and query are the same on every call, so each run sees the current rows
        // with unchanged arguments.
        Cursor cursor = DBUtil.query(dao.database, query, false);
        try {
            // A query with no rows gives an empty list with a capacity of 0.
            List<PatientCarbsEvent> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                PatientCarbsEvent item = new PatientCarbsEvent();
                item.dbId = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "dbId"));
                item.timestamp = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "timestamp"));
                item.nearestBgValue = cursor.getDouble(CursorUtil.getColumnIndexOrThrow(cursor, "nearestBgValue"));
                item.carbs = cursor.getDouble(CursorUtil.getColumnIndexOrThrow(cursor, "carbs"));
                item.date = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "date"));
                item.id = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "id"));
                item.mealType = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "mealType"));
                item.mealTypeName = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "mealTypeName"));
                item.pid = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "pid"));
                item.type = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "type"));
                // synced is an integer column; any non-zero value becomes true.
                item.synced = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "synced")) != 0;
                item.transmitterId = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "transmitterId"));
                item.sessionId = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "sessionId"));
                item.startTime = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "startTime"));
                // addOrEditOrDelFlag is copied as a raw integer, with no check of its range.
                item.addOrEditOrDelFlag = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "addOrEditOrDelFlag"));
                item.timeZone = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "timeZone"));
                item.startTimeZone = cursor.getDouble(CursorUtil.getColumnIndexOrThrow(cursor, "startTimeZone"));
                item.dataTimeZone = cursor.getDouble(CursorUtil.getColumnIndexOrThrow(cursor, "dataTimeZone"));
                result.add(item);
            }
            return result;
        } finally {
            // The finally block closes the cursor even when a lookup of a missing column throws.
            cursor.close();
        }
    }

    @Override
    protected void finalize() {
        // Releasing the query here, and not after each call, keeps it bound for the next rerun.
        query.release();
    }
}
