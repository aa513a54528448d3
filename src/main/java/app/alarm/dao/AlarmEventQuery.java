/*
 * Runs a prepared Room query and turns every result row into a PatientAlarmEvent, returning them
 * as a list. The caller supplies the DAO, whose only use here is its database, and a
 * RoomSQLiteQuery with its arguments already bound. call() opens a cursor, looks up each of the
 * twenty-one column positions once, copies every row field by field into a new object, and closes
 * the cursor whether or not this succeeds. The query object stays held so call() can run again,
 * and it is released in finalize().
 */
package app.alarm.dao;

import melsatro.co.uk.infinivocgm.models.auth.PatientAlarmEvent;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import androidx.room.util.CursorUtil;

/**
 * Wraps the read as a Callable so it can run on whichever thread executes it; each call() runs the
 * query again and builds a new list.
 */
public class AlarmEventQuery implements Callable {
    /**
     * Held for as long as this object lives, so repeated calls reuse the same bound arguments;
     * finalize() is where it is released.
     */
    public final RoomSQLiteQuery query;

    /**
     * Only its database field is read, to open the cursor.
     */
    public final PatientAlarmEventDaoImpl dao;

    public AlarmEventQuery (PatientAlarmEventDaoImpl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public List<PatientAlarmEvent> call() {
        // The try/finally below closes this cursor even when a column lookup or a conversion
        // throws.
        final Cursor _cursor = DBUtil.query(dao.database, query, false);
        try {
            // Positions are found by name once, before the loop. If the result lacks any of these
            // names, getColumnIndexOrThrow throws and no list is returned, so the supplied query
            // must select every column named here.
            final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfBgReading = CursorUtil.getColumnIndexOrThrow(_cursor, "bgReading");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
            final int _cursorIndexOfAlarmType = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmType");
            final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
            final int _cursorIndexOfIsSnoozed = CursorUtil.getColumnIndexOrThrow(_cursor, "isSnoozed");
            final int _cursorIndexOfSnoozeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "snoozeTime");
            final int _cursorIndexOfIsDismissed = CursorUtil.getColumnIndexOrThrow(_cursor, "isDismissed");
            final int _cursorIndexOfAlarmHappenTime = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmHappenTime");
            final int _cursorIndexOfSnoozeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "snoozeDuration");
            final int _cursorIndexOfTransmitterId = CursorUtil.getColumnIndexOrThrow(_cursor, "transmitterId");
            final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
            final int _cursorIndexOfIsHistory = CursorUtil.getColumnIndexOrThrow(_cursor, "isHistory");
            final int _cursorIndexOfIsAlarmed = CursorUtil.getColumnIndexOrThrow(_cursor, "isAlarmed");
            final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZone");
            final int _cursorIndexOfStartTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "startTimeZone");
            final int _cursorIndexOfDataTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "dataTimeZone");
            // Presized to the row count; a query matching no rows gives an empty list, not null.
            final List<PatientAlarmEvent> _result = new ArrayList<PatientAlarmEvent>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits every row exactly once,
            // the first included.
            while(_cursor.moveToNext()) {
                final PatientAlarmEvent _item;
                _item = new PatientAlarmEvent();
                _item.dbId = _cursor.getInt(_cursorIndexOfDbId);
                _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _item.bgReading = _cursor.getDouble(_cursorIndexOfBgReading);
                _item.date = _cursor.getString(_cursorIndexOfDate);
                _item.id = _cursor.getString(_cursorIndexOfId);
                _item.pid = _cursor.getString(_cursorIndexOfPid);
                _item.alarmType = _cursor.getInt(_cursorIndexOfAlarmType);
                // Booleans are stored as integers and any non-zero value reads as true: 1 gives
                // true, 0 gives false. isSnoozed, isDismissed, isHistory and isAlarmed below
                // follow the same rule.
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfSynced);
                _item.synced = _tmp != 0;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsSnoozed);
                _item.isSnoozed = _tmp_1 != 0;
                _item.snoozeTime = _cursor.getLong(_cursorIndexOfSnoozeTime);
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsDismissed);
                _item.isDismissed = _tmp_2 != 0;
                _item.alarmHappenTime = _cursor.getLong(_cursorIndexOfAlarmHappenTime);
                _item.snoozeDuration = _cursor.getLong(_cursorIndexOfSnoozeDuration);
                _item.transmitterId = _cursor.getString(_cursorIndexOfTransmitterId);
                _item.sessionId = _cursor.getInt(_cursorIndexOfSessionId);
                _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsHistory);
                _item.isHistory = _tmp_3 != 0;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsAlarmed);
                _item.isAlarmed = _tmp_4 != 0;
                // timeZone is read as an int, while startTimeZone and dataTimeZone are read as
                // doubles and so keep any fractional part.
                _item.timeZone = _cursor.getInt(_cursorIndexOfTimeZone);
                _item.startTimeZone = _cursor.getDouble(_cursorIndexOfStartTimeZone);
                _item.dataTimeZone = _cursor.getDouble(_cursorIndexOfDataTimeZone);
                _result.add(_item);
            }
            // The finally block still runs after this return, so the cursor is closed before the
            // caller gets the list.
            return _result;
        } finally {
            _cursor.close();
        }
    }

    /**
     * Releases the prepared query only when this object is collected, so no later call() can use a
     * released query.
     */
    @Override
    public void finalize() {
        query.release();
    }
}
