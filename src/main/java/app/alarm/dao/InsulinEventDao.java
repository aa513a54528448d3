/*
 * Implements InsulinDaoBase over Room for the patient_insulin_events table. The constructor builds
 * the insert and update adapters and three reusable SQL statements, all tied to one database, and
 * the public methods work through them. markSynced sets the synced flag for a chosen list of event
 * ids in one transaction. update rewrites a whole row located by its dbId. getEventsAfter returns
 * a Flowable that re-runs its query as the table changes and maps each row into a
 * PatientInsulinEvent. Both write methods commit only after setTransactionSuccessful, so a
 * statement that throws leaves the table unchanged.
 */
package app.alarm.dao;

import melsatro.co.uk.infinivocgm.models.auth.PatientInsulinEvent;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.room.util.CursorUtil;
import io.reactivex.Flowable;

public final class InsulinEventDao implements InsulinDaoBase {
  /**
   * Public so InsulinEventCursorTask can query through it. All adapters and statements below are
   * built against this same instance.
   */
  public final RoomDatabase database;

  /**
   * Inserts one event across all 18 columns. The column order in its SQL must match the bind
   * positions used in bind().
   */
  public final EntityInsertionAdapter insertionAdapter;

  /**
   * Updates a whole row matched by dbId. It binds the same 18 values plus the key.
   */
  public final EntityDeletionOrUpdateAdapter updateAdapter;

  /**
   * Room compiles this once and hands the same statement out on each acquire. It carries no
   * parameters.
   */
  public final SharedSQLiteStatement __preparedStmtOfMarkAllSynced;

  /**
   * Its single placeholder takes the dbId of the row to remove.
   */
  public final SharedSQLiteStatement deleteStatement;

  /**
   * Takes a transmitterId and a startTime, in that order, as its two placeholders.
   */
  public final SharedSQLiteStatement updateNoTransmitterIdStatement;

  public InsulinEventDao(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores NULL in place of a dbId of 0, so an event whose dbId is still 0
        // leaves the key to the table's definition. OR ABORT makes a constraint violation fail
        // this statement and undo its change.
        return "INSERT OR ABORT INTO `patient_insulin_events`(`dbId`,`timestamp`,`nearestBgValue`,`date`,`id`,`insulinType`,`insulinTypeName`,`pid`,`type`,`value`,`synced`,`transmitterId`,`sessionId`,`startTime`,`addOrEditOrDelFlag`,`timeZone`,`startTimeZone`,`dataTimeZone`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Object item) {
        // Positions 1 to 18 follow the column list in the SQL. Each nullable string is bound as
        // NULL instead of being passed to bindString.
        final PatientInsulinEvent value = (PatientInsulinEvent) item;
        stmt.bindLong(1, value.dbId);
        stmt.bindLong(2, value.timestamp);
        stmt.bindDouble(3, value.nearestBgValue);
        if (value.date == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.date);
        }
        if (value.id == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.id);
        }
        if (value.insulinType == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.insulinType);
        }
        if (value.insulinTypeName == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.insulinTypeName);
        }
        if (value.pid == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.pid);
        }
        if (value.type == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.type);
        }
        stmt.bindDouble(10, value.value);
        final int _tmp;
        // Stored as 1 for true and 0 for false, matching the != 0 decoding on read.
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
    this.updateAdapter = new EntityDeletionOrUpdateAdapter(database) {
      @Override
      public String createQuery() {
        // The WHERE clause uses the 19th placeholder, so the target row is found by dbId, and dbId
        // itself is written back with the same value.
        return "UPDATE OR ABORT `patient_insulin_events` SET `dbId` = ?,`timestamp` = ?,`nearestBgValue` = ?,`date` = ?,`id` = ?,`insulinType` = ?,`insulinTypeName` = ?,`pid` = ?,`type` = ?,`value` = ?,`synced` = ?,`transmitterId` = ?,`sessionId` = ?,`startTime` = ?,`addOrEditOrDelFlag` = ?,`timeZone` = ?,`startTimeZone` = ?,`dataTimeZone` = ? WHERE `dbId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Object item) {
        final PatientInsulinEvent value = (PatientInsulinEvent) item;
        // Same 18 bindings as the insert, in the same order, so both adapters write identical
        // column values.
        stmt.bindLong(1, value.dbId);
        stmt.bindLong(2, value.timestamp);
        stmt.bindDouble(3, value.nearestBgValue);
        if (value.date == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.date);
        }
        if (value.id == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.id);
        }
        if (value.insulinType == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.insulinType);
        }
        if (value.insulinTypeName == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.insulinTypeName);
        }
        if (value.pid == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.pid);
        }
        if (value.type == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.type);
        }
        stmt.bindDouble(10, value.value);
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
        // Binds dbId a second time, this time for the WHERE clause.
        stmt.bindLong(19, value.dbId);
      }
    };
    this.__preparedStmtOfMarkAllSynced = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Has no id filter, so every row still at 0 is set to 1. Rows already at 1 are not
        // rewritten.
        final String _query = "UPDATE patient_insulin_events SET synced=1 where synced=0";
        return _query;
      }
    };
    new AtomicBoolean(false);
    this.deleteStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM patient_insulin_events  WHERE dbId= ?";
        return _query;
      }
    };
    this.updateNoTransmitterIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Touches only rows whose transmitterId is NULL and whose startTime is 0, filling both
        // columns in one step.
        final String _query = "UPDATE patient_insulin_events SET transmitterId=?, startTime = ? WHERE transmitterId is NULL AND startTime=0";
        return _query;
      }
    };
  }


  @Override
  public void markSynced(List<String> eventIds) {
    // Room's check that this blocking write is not issued from inside a suspending transaction.
    database.assertNotSuspendingTransaction();

    StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("UPDATE patient_insulin_events SET synced=1 WHERE synced =0 AND id IN (");
    final int _inputSize = eventIds.size();
    // Adds one placeholder per id, so three ids give IN (?,?,?). The SQL is rebuilt and compiled
    // on every call because its length depends on the list size.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();

    final SupportSQLiteStatement statement = database.compileStatement(_sql);

    int _argIndex = 1;
    for (String eventId: eventIds) {
      // A null id binds NULL. Since id IN (NULL) is never true in SQL, such an entry marks
      // nothing.
      if (eventId == null) {
        statement.bindNull(_argIndex);
      } else {
        statement.bindString(_argIndex, eventId);
      }
      _argIndex ++;
    }
    // The update commits only once setTransactionSuccessful runs. If executeUpdateDelete throws,
    // that call is skipped and endTransaction rolls the change back.
    database.beginTransaction();
    try {
      statement.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Flowable<List<PatientInsulinEvent>> getEventsAfter(final long timestamp,
      final String transmitterId, final long startTime) {
    // Matches rows strictly later than timestamp, so an event at exactly that time is excluded.
    // Rows must also match both transmitterId and startTime. Rows whose addOrEditOrDelFlag is 2
    // are dropped, and results come oldest first.
    final String _sql = "SELECT * FROM patient_insulin_events WHERE timestamp > ? AND transmitterId = ? AND startTime = ? AND addOrEditOrDelFlag <> 2 ORDER BY timestamp ASC";
    // Acquires a pooled query with three argument slots. It is released only when the callable
    // below is finalized, because the Flowable re-runs this same bound query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, timestamp);
    _argIndex = 2;
    // A null transmitterId binds NULL. Because transmitterId = NULL matches no row, the Flowable
    // then emits only empty lists.
    if (transmitterId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, transmitterId);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, startTime);
    // RxRoom re-runs the callable whenever a write invalidates patient_insulin_events, emitting a
    // fresh list each time.
    return RxRoom.createFlowable(database, new String[]{"patient_insulin_events"}, new Callable<List<PatientInsulinEvent>>() {
      @Override
      public List<PatientInsulinEvent> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
          // Each lookup throws if the SELECT * result lacks the named column, which stops that
          // emission before any row is mapped.
          final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfNearestBgValue = CursorUtil.getColumnIndexOrThrow(_cursor, "nearestBgValue");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfInsulinType = CursorUtil.getColumnIndexOrThrow(_cursor, "insulinType");
          final int _cursorIndexOfInsulinTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "insulinTypeName");
          final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
          final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
          final int _cursorIndexOfTransmitterId = CursorUtil.getColumnIndexOrThrow(_cursor, "transmitterId");
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
          final int _cursorIndexOfAddOrEditOrDelFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "addOrEditOrDelFlag");
          final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZone");
          final int _cursorIndexOfStartTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "startTimeZone");
          final int _cursorIndexOfDataTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "dataTimeZone");
          // Starts with the row count as capacity. An empty match emits an empty list.
          final List<PatientInsulinEvent> _result = new ArrayList<PatientInsulinEvent>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PatientInsulinEvent _item;
            _item = new PatientInsulinEvent();
            _item.dbId = _cursor.getInt(_cursorIndexOfDbId);
            _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            _item.nearestBgValue = _cursor.getDouble(_cursorIndexOfNearestBgValue);
            _item.date = _cursor.getString(_cursorIndexOfDate);
            _item.id = _cursor.getString(_cursorIndexOfId);
            _item.insulinType = _cursor.getString(_cursorIndexOfInsulinType);
            _item.insulinTypeName = _cursor.getString(_cursorIndexOfInsulinTypeName);
            _item.pid = _cursor.getString(_cursorIndexOfPid);
            _item.type = _cursor.getString(_cursorIndexOfType);
            _item.value = _cursor.getDouble(_cursorIndexOfValue);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSynced);
            // Any non-zero stored value maps to true.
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
          // The list is built before finally closes the cursor. It holds plain objects that do not
          // depend on the cursor afterwards.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // Hands the three-slot query back to Room's pool once the callable is collected.
        _statement.release();
      }
    });
  }

  @Override
  public void update(final PatientInsulinEvent event) {
    // Same check as in markSynced: this blocking write must not run inside a suspending
    // transaction.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Binds the event through updateAdapter and runs the UPDATE. If no row has the event's dbId,
      // nothing changes and no error is raised.
      updateAdapter.handle(event);
      // Without this call, endTransaction would roll the update back.
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
