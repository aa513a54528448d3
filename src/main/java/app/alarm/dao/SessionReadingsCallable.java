/*
 * Runs the stored query against the DAO's database each time call() is invoked and turns every row
 * into a BgReading, filling all twenty-seven mapped columns by name. Nothing is kept between calls
 * except the dao and the query, so the same instance can be invoked again for a fresh snapshot.
 * The cursor is opened and closed within a single call.
 */
package app.alarm.dao;

import melsatro.co.uk.infinivocgm.models.auth.BgReading;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Reads every row of a bound query on bg_readings_table. The query stays bound, so each call
 * reruns it with the same arguments.
 */
public class SessionReadingsCallable implements Callable<List<BgReading>> {
    public final BgReadingDaoImpl dao;
    public final RoomSQLiteQuery query;

    public SessionReadingsCallable(BgReadingDaoImpl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public List<BgReading> call() {
        // The query runs on dao.database when call() runs, not at construction, so each invocation
        // sees the table as it is at that moment.
        Cursor cursor = DBUtil.query(dao.database, query, false);
        try {
            // Capacity comes from the row count; with no matching rows the loop never runs and an
            // empty list, never null, is returned.
            List<BgReading> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow throws if a column is missing from the result, so the
                // bound query must select every column named below; time and value go through the
                // constructor and the rest are assigned afterwards.
                BgReading item = new BgReading(cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "time")),
                        cursor.getDouble(CursorUtil.getColumnIndexOrThrow(cursor, "value")));
                item.timeString = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "timeString"));
                item.id = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "id"));
                item.byteArray = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "byteArray"));
                item.patientId = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "patientId"));
                item.rawValue = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "rawValue"));
                item.sensorId = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "sensorId"));
                item.transmitterId = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "transmitterId"));
                item.unitsOfMeasure = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "unitsOfMeasure"));
                item.trend = cursor.getDouble(CursorUtil.getColumnIndexOrThrow(cursor, "trend"));
                item.sessionId = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "sessionId"));
                item.idWithinSession = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "idWithinSession"));
                item.readingCurrent = cursor.getDouble(CursorUtil.getColumnIndexOrThrow(cursor, "readingCurrent"));
                // Booleans are stored as integers: any nonzero value reads as true, so 1 or 2
                // gives true and 0 gives false; the same rule holds for every flag below.
                item.isCalibration = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "isCalibration")) != 0;
                item.isSynced = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "isSynced")) != 0;
                item.startTime = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "startTime"));
                item.isAbnormal = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "isAbnormal")) != 0;
                item.isWaitShow = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "isWaitShow")) != 0;
                item.isGetInHistory = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "isGetInHistory")) != 0;
                item.timeZone = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "timeZone"));
                item.startTimeZone = cursor.getDouble(CursorUtil.getColumnIndexOrThrow(cursor, "startTimeZone"));
                item.dataTimeZone = cursor.getDouble(CursorUtil.getColumnIndexOrThrow(cursor, "dataTimeZone"));
                item.isHistoryExport = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "isHistoryExport")) != 0;
                item.waitUpload = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "waitUpload")) != 0;
                item.cv = cursor.getDouble(CursorUtil.getColumnIndexOrThrow(cursor, "cv"));
                item.abnormalType = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "abnormalType"));
                result.add(item);
            }
            return result;
        } finally {
            // Closing in finally releases the cursor even when a column lookup throws partway
            // through the rows.
            cursor.close();
        }
    }
}
