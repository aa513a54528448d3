/*
 * Turns a pooled Room query over patient_sports_events into a fresh list of PatientSportsEvent
 * objects each time call runs. The database comes from the owning SportsEventDaoImpl. The query
 * object stays alive across repeated calls and goes back to Room's pool only in finalize. The
 * row-to-field mapping matches the one inside SportsEventDaoImpl.observeEventsSince, so a column
 * change there needs the same change here.
 */
package app.alarm.dao;

import melsatro.co.uk.infinivocgm.models.auth.PatientSportsEvent;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Declared as a raw Callable, so code holding it only as a Callable sees the result of call as an
 * Object. The override narrows that result to a List.
 */
public class SportsEventQuery implements Callable {
  /**
   * call never binds arguments, so this query must already be fully bound when the object is
   * built.
   */
  public final RoomSQLiteQuery query;

  /**
   * Only its database field is used, as the connection the query runs on.
   */
  public final SportsEventDaoImpl owner;

  public SportsEventQuery(SportsEventDaoImpl outer, RoomSQLiteQuery query) {
    this.owner = outer;
    this.query = query;
  }

  @Override
  public void finalize() {
    // Releasing here rather than in call lets the same query run many times. Once released, it
    // must not be run again.
    query.release();
  }

  @Override
  public List<PatientSportsEvent> call() throws Exception {
    // Each call opens a new cursor and closes it in the finally block, so a failure while mapping
    // rows still closes it.
    final Cursor _cursor = DBUtil.query(owner.database, query, false);
    try {
      // Column indices are looked up by name once per call, and a missing column throws before any
      // row is read.
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfNearestBgValue = CursorUtil.getColumnIndexOrThrow(_cursor, "nearestBgValue");
      final int _cursorIndexOfSteps = CursorUtil.getColumnIndexOrThrow(_cursor, "steps");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSportType = CursorUtil.getColumnIndexOrThrow(_cursor, "sportType");
      final int _cursorIndexOfSportTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "sportTypeName");
      final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
      final int _cursorIndexOfTransmitterId = CursorUtil.getColumnIndexOrThrow(_cursor, "transmitterId");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
      final int _cursorIndexOfAddOrEditOrDelFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "addOrEditOrDelFlag");
      final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZone");
      final int _cursorIndexOfStartTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "startTimeZone");
      final int _cursorIndexOfDataTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "dataTimeZone");
      // An empty result gives an empty list, never null.
      final List<PatientSportsEvent> _result = new ArrayList<PatientSportsEvent>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PatientSportsEvent _item;
        _item = new PatientSportsEvent();
        _item.dbId = _cursor.getInt(_cursorIndexOfDbId);
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.nearestBgValue = _cursor.getDouble(_cursorIndexOfNearestBgValue);
        _item.steps = _cursor.getInt(_cursorIndexOfSteps);
        _item.date = _cursor.getString(_cursorIndexOfDate);
        _item.id = _cursor.getString(_cursorIndexOfId);
        _item.pid = _cursor.getString(_cursorIndexOfPid);
        _item.type = _cursor.getString(_cursorIndexOfType);
        _item.sportType = _cursor.getString(_cursorIndexOfSportType);
        _item.sportTypeName = _cursor.getString(_cursorIndexOfSportTypeName);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSynced);
        // The column holds an integer, and any nonzero value reads as true.
        _item.synced = _tmp != 0;
        _item.transmitterId = _cursor.getString(_cursorIndexOfTransmitterId);
        // sessionId and timeZone are read as int, while startTime and timestamp are read as long.
        _item.sessionId = _cursor.getInt(_cursorIndexOfSessionId);
        _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.addOrEditOrDelFlag = _cursor.getInt(_cursorIndexOfAddOrEditOrDelFlag);
        _item.timeZone = _cursor.getInt(_cursorIndexOfTimeZone);
        _item.startTimeZone = _cursor.getDouble(_cursorIndexOfStartTimeZone);
        _item.dataTimeZone = _cursor.getDouble(_cursorIndexOfDataTimeZone);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
