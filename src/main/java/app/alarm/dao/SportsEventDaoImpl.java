/*
 * Persists and queries patient sports events in patient_sports_events through Room. The
 * constructor compiles reusable holders for five operations: insert, update by dbId, marking all
 * rows synced, deleting by dbId, and filling in transmitterId and startTime on rows that lack
 * them. The write methods shown assert they are off the main thread and run in a transaction that
 * commits only after setTransactionSuccessful. observeEventsSince returns an RxJava Flowable that
 * Room re-queries whenever the table is invalidated. Each cursor row is mapped back into a
 * PatientSportsEvent, with the boolean synced flag stored as the integer 0 or 1.
 */
package app.alarm.dao;

import melsatro.co.uk.infinivocgm.models.auth.PatientSportsEvent;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SportsEventDaoImpl implements SportsEventDao {

  /**
   * SportsEventQuery reads this field to run its own query against the same database.
   */
  public final RoomDatabase database;

  public final EntityInsertionAdapter<PatientSportsEvent> insertionAdapter;

  public final EntityDeletionOrUpdateAdapter<PatientSportsEvent> updateAdapter;

  public final SharedSQLiteStatement __preparedStmtOfMarkAllSynced;

  public final SharedSQLiteStatement deleteStatement;

  public final SharedSQLiteStatement updateNoTransmitterIdStatement;

  public SportsEventDaoImpl(RoomDatabase database) {
    this.database = database;
    // Binds eighteen values in column-list order, and nullif at position 1 sends a dbId of 0 as
    // NULL. Nullable Strings go through bindNull rather than bindString whenever they are null.
    this.insertionAdapter = new EntityInsertionAdapter<PatientSportsEvent>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `patient_sports_events`(`dbId`,`timestamp`,`nearestBgValue`,`steps`,`date`,`id`,`pid`,`type`,`sportType`,`sportTypeName`,`synced`,`transmitterId`,`sessionId`,`startTime`,`addOrEditOrDelFlag`,`timeZone`,`startTimeZone`,`dataTimeZone`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PatientSportsEvent value) {
        stmt.bindLong(1, value.dbId);
        stmt.bindLong(2, value.timestamp);
        stmt.bindDouble(3, value.nearestBgValue);
        stmt.bindLong(4, value.steps);
        if (value.date == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.date);
        }
        if (value.id == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.id);
        }
        if (value.pid == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.pid);
        }
        if (value.type == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.type);
        }
        if (value.sportType == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.sportType);
        }
        if (value.sportTypeName == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.sportTypeName);
        }
        final int _tmp;
        // synced is a boolean, but the column holds an integer: true becomes 1 and false becomes
        // 0. This matches the synced=0 and synced=1 tests in the SQL below.
        _tmp = value.synced ? 1 : 0;
        stmt.bindLong(11, _tmp);
        if (value.transmitterId == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.transmitterId);
        }
        stmt.bindLong(13, value.sessionId);
        stmt.bindLong(14, value.startTime);
        stmt.bindLong(15, value.addOrEditOrDelFlag);
        stmt.bindLong(16, value.timeZone);
        stmt.bindDouble(17, value.startTimeZone);
        stmt.bindDouble(18, value.dataTimeZone);
      }
    };
    // Uses the same eighteen bindings as the insert, plus dbId again at position 19 for the WHERE
    // clause. The row is therefore matched by the model's current dbId, and an id with no matching
    // row updates nothing.
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<PatientSportsEvent>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `patient_sports_events` SET `dbId` = ?,`timestamp` = ?,`nearestBgValue` = ?,`steps` = ?,`date` = ?,`id` = ?,`pid` = ?,`type` = ?,`sportType` = ?,`sportTypeName` = ?,`synced` = ?,`transmitterId` = ?,`sessionId` = ?,`startTime` = ?,`addOrEditOrDelFlag` = ?,`timeZone` = ?,`startTimeZone` = ?,`dataTimeZone` = ? WHERE `dbId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PatientSportsEvent value) {
        stmt.bindLong(1, value.dbId);
        stmt.bindLong(2, value.timestamp);
        stmt.bindDouble(3, value.nearestBgValue);
        stmt.bindLong(4, value.steps);
        if (value.date == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.date);
        }
        if (value.id == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.id);
        }
        if (value.pid == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.pid);
        }
        if (value.type == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.type);
        }
        if (value.sportType == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.sportType);
        }
        if (value.sportTypeName == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.sportTypeName);
        }
        final int _tmp;
        _tmp = value.synced ? 1 : 0;
        stmt.bindLong(11, _tmp);
        if (value.transmitterId == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.transmitterId);
        }
        stmt.bindLong(13, value.sessionId);
        stmt.bindLong(14, value.startTime);
        stmt.bindLong(15, value.addOrEditOrDelFlag);
        stmt.bindLong(16, value.timeZone);
        stmt.bindDouble(17, value.startTimeZone);
        stmt.bindDouble(18, value.dataTimeZone);
        stmt.bindLong(19, value.dbId);
      }
    };
    // Touches only rows still at 0. For example, three rows with synced values 0, 1 and 0 give two
    // changed rows, and all three end at 1.
    this.__preparedStmtOfMarkAllSynced = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE patient_sports_events SET synced=1 where synced=0";
        return _query;
      }
    };
    // Created and discarded; has no effect.
    new AtomicBoolean(false);
    // Removes the rows whose dbId equals the single bound argument.
    this.deleteStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM patient_sports_events  WHERE dbId= ?";
        return _query;
      }
    };
    // Position 1 takes the new transmitterId and position 2 the new startTime. Only rows whose
    // transmitterId is NULL and whose startTime is 0 are changed, so rows already tied to a
    // transmitter keep their values.
    this.updateNoTransmitterIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE patient_sports_events SET transmitterId=?, startTime = ? WHERE transmitterId is NULL AND startTime=0";
        return _query;
      }
    };
  }

  @Override
  public void markSyncedByIds(final List<String> ids) {
    database.assertNotMainThread();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The IN list is built on each call because its length depends on the input: three ids give
    // "id IN (?,?,?)". For the same reason the statement is compiled fresh each time rather than
    // shared.
    _stringBuilder.append("UPDATE patient_sports_events SET synced=1 WHERE synced =0 AND id IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
    int _argIndex = 1;
    // Placeholders are numbered from 1 in list order. A null id is bound as NULL, which never
    // equals any id under SQL comparison, so it marks nothing. A duplicate id repeats a
    // placeholder, but its row is still marked only once.
    for (String _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    database.beginTransaction();
    try {
      // Rows that are already synced, or whose id is not in the list, are left alone.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(final PatientSportsEvent events) {
    database.assertNotMainThread();
    database.beginTransaction();
    try {
      // The returned row count is dropped, so a missing dbId raises no error.
      updateAdapter.handle(events);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Flowable<List<PatientSportsEvent>> observeEventsSince(final long timestamp,
      final String txrId, final long sessionStartTime) {
    // Rows whose addOrEditOrDelFlag is 2 are excluded. A row must match both the transmitter and
    // the session start time exactly, and results come back oldest first.
    final String _sql = "SELECT * FROM patient_sports_events WHERE timestamp > ? AND transmitterId = ? AND startTime = ? AND addOrEditOrDelFlag <> 2 ORDER BY timestamp ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, timestamp);
    _argIndex = 2;
    // A null txrId binds NULL, and transmitterId = NULL is never true in SQL, so the stream then
    // emits only empty lists.
    if (txrId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, txrId);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, sessionStartTime);
    // Room re-runs call each time patient_sports_events is invalidated and reuses the same bound
    // statement on every run. That is why the statement is released in finalize rather than after
    // each query.
    return RxRoom.createFlowable(database, new String[]{"patient_sports_events"}, new Callable<List<PatientSportsEvent>>() {
      @Override
      public List<PatientSportsEvent> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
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
          // The list is sized from the row count so it does not need to grow. An empty result
          // gives an empty list, not null.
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
            // Any nonzero value reads as true, which reverses the 1 and 0 mapping used on write.
            _item.synced = _tmp != 0;
            _item.transmitterId = _cursor.getString(_cursorIndexOfTransmitterId);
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

      @Override
      public void finalize() {
        // Returns the pooled query to Room when the garbage collector finalizes this callable, and
        // not before.
        _statement.release();
      }
    });
  }
}
