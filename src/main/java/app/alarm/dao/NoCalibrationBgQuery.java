/*
 * Runs a prepared Room query on a NoCalibrationBgDaoImpl's database and maps each returned row
 * into a PatientNoCalibrationBg, collecting them in result order. call() finds the nineteen column
 * positions by name before reading any row, converts the stored integer flag back to a boolean,
 * and closes the cursor in a finally block. The supplied query is held for the life of this object
 * so it can be run again, and finalize() releases it.
 */
package app.alarm.dao;

import melsatro.co.uk.infinivocgm.models.auth.PatientNoCalibrationBg;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import androidx.room.util.CursorUtil;

/**
 * Each call() runs the held query anew and returns a fresh list, so repeated calls see the table's
 * current rows.
 */
public class NoCalibrationBgQuery implements Callable {
    /**
     * Carries the caller's bound arguments; released only in finalize().
     */
    public final RoomSQLiteQuery query;

    /**
     * Used only for its database, from which the cursor is opened.
     */
    public final NoCalibrationBgDaoImpl dao;

    public NoCalibrationBgQuery(NoCalibrationBgDaoImpl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<PatientNoCalibrationBg> call() {
        // Closed in the finally block below whatever happens while mapping.
        final Cursor _cursor = DBUtil.query(this.dao.database, query, false);
        try {
            // Lookups happen once, outside the loop. A missing column name makes
            // getColumnIndexOrThrow throw before any row is read, so the query has to return all
            // nineteen names used here.
            final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfNearestBgValue = CursorUtil.getColumnIndexOrThrow(_cursor, "nearestBgValue");
            final int _cursorIndexOfNoCalibrationBgName = CursorUtil.getColumnIndexOrThrow(_cursor, "noCalibrationBgName");
            final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfNoCalibrationBgType = CursorUtil.getColumnIndexOrThrow(_cursor, "noCalibrationBgType");
            final int _cursorIndexOfNoCalibrationBgTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "noCalibrationBgTypeName");
            final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
            final int _cursorIndexOfTransmitterId = CursorUtil.getColumnIndexOrThrow(_cursor, "transmitterId");
            final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
            final int _cursorIndexOfAddOrEditOrDelFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "addOrEditOrDelFlag");
            final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZone");
            final int _cursorIndexOfStartTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "startTimeZone");
            final int _cursorIndexOfDataTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "dataTimeZone");
            // Capacity comes from the row count; with no rows the result is an empty list, not
            // null.
            final List<PatientNoCalibrationBg> _result = new ArrayList<PatientNoCalibrationBg>(_cursor.getCount());
            // Starting before the first row, moveToNext steps through each row once and stops
            // after the last.
            while (_cursor.moveToNext()) {
                final PatientNoCalibrationBg _item;
                _item = new PatientNoCalibrationBg();
                _item.dbId = _cursor.getInt(_cursorIndexOfDbId);
                _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _item.nearestBgValue = _cursor.getDouble(_cursorIndexOfNearestBgValue);
                _item.noCalibrationBgName = _cursor.getString(_cursorIndexOfNoCalibrationBgName);
                _item.amount = _cursor.getDouble(_cursorIndexOfAmount);
                _item.date = _cursor.getString(_cursorIndexOfDate);
                _item.id = _cursor.getString(_cursorIndexOfId);
                _item.pid = _cursor.getString(_cursorIndexOfPid);
                _item.type = _cursor.getString(_cursorIndexOfType);
                _item.noCalibrationBgType = _cursor.getString(_cursorIndexOfNoCalibrationBgType);
                _item.noCalibrationBgTypeName = _cursor.getString(_cursorIndexOfNoCalibrationBgTypeName);
                // Any non-zero stored value becomes true and 0 becomes false, matching the 1L or
                // 0L the DAO binds for synced.
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfSynced);
                _item.synced = _tmp != 0;
                _item.transmitterId = _cursor.getString(_cursorIndexOfTransmitterId);
                _item.sessionId = _cursor.getInt(_cursorIndexOfSessionId);
                _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
                _item.addOrEditOrDelFlag = _cursor.getInt(_cursorIndexOfAddOrEditOrDelFlag);
                // timeZone comes back as an int, while startTimeZone and dataTimeZone come back as
                // doubles, mirroring how the DAO binds them.
                _item.timeZone = _cursor.getInt(_cursorIndexOfTimeZone);
                _item.startTimeZone = _cursor.getDouble(_cursorIndexOfStartTimeZone);
                _item.dataTimeZone = _cursor.getDouble(_cursorIndexOfDataTimeZone);
                _result.add(_item);
            }
            // The cursor is closed by the finally block before the caller receives this list.
            return _result;
        } finally {
            _cursor.close();
        }
    }

    /**
     * Releasing here, and not after call(), lets the same query run as many times as needed while
     * this object is reachable.
     */
    @Override
    public void finalize() {
        query.release();
    }
}
