/*
 * Stores and reads carbohydrate events in the patient_carbs_events table through Room. The
 * constructor builds every statement object up front against one RoomDatabase: adapters that bind
 * a PatientCarbsEvent's 18 columns in a fixed order, and shared statements for bulk changes.
 * updateEvent and setSyncedByIds each run inside a transaction they open and end themselves, so a
 * throw rolls their change back. getEventsAfter instead returns a Flowable that reruns its query
 * whenever the table changes, keeping one bound query until its callable is collected.
 */
package app.alarm.dao;

import melsatro.co.uk.infinivocgm.models.auth.PatientCarbsEvent;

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

/**
 * Suppresses the unchecked warnings that come from the raw EntityInsertionAdapter and
 * EntityDeletionOrUpdateAdapter types below.
 */
@SuppressWarnings("unchecked")
public final class CarbsEventDaoImpl implements CarbsEventDao {
  /**
   * Every statement and query here is built on this database, and every transaction here begins
   * and ends on it.
   */
  public final RoomDatabase database;

  /**
   * Raw-typed, so bind() receives Object and casts it; anything but a PatientCarbsEvent fails with
   * ClassCastException.
   */
  public final EntityInsertionAdapter insertionAdapter;

  /**
   * Matches rows by dbId only: an event whose dbId has no row changes nothing and raises no error.
   */
  public final EntityDeletionOrUpdateAdapter updateAdapter;

  /**
   * Marks every unsynced row in the table as synced, with no other filter; setSyncedByIds is the
   * narrower form.
   */
  public final SharedSQLiteStatement setSyncedStatement;

  /**
   * Takes one argument and removes the rows whose dbId equals it.
   */
  public final SharedSQLiteStatement deleteStatement;

  /**
   * Binds transmitterId at position 1 and startTime at 2, and changes only rows where startTime is
   * 0 and transmitterId is NULL, so rows that already have either value keep it.
   */
  public final SharedSQLiteStatement updateNoTransmitterIdStatement;

  public CarbsEventDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a dbId of 0 into NULL instead of storing 0, and OR ABORT makes a
        // constraint clash fail this insert with an exception rather than replace a row.
        return "INSERT OR ABORT INTO `patient_carbs_events`(`dbId`,`timestamp`,`nearestBgValue`,`carbs`,`date`,`id`,`mealType`,`mealTypeName`,`pid`,`type`,`synced`,`transmitterId`,`sessionId`,`startTime`,`addOrEditOrDelFlag`,`timeZone`,`startTimeZone`,`dataTimeZone`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Object o) {
        PatientCarbsEvent value = (PatientCarbsEvent) o;
        // Positions 1 to 18 follow the column list in the INSERT text exactly, so a column added
        // or moved must change in both places together.
        stmt.bindLong(1, value.dbId);
        stmt.bindLong(2, value.timestamp);
        stmt.bindDouble(3, value.nearestBgValue);
        stmt.bindDouble(4, value.carbs);
        // A null string field is stored as SQL NULL through bindNull; bindString is given only
        // non-null values.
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
        stmt.bindLong(7, value.mealType);
        if (value.mealTypeName == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.mealTypeName);
        }
        if (value.pid == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.pid);
        }
        if (value.type == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.type);
        }
        final int _tmp;
        // Stored as 1 for true and 0 for false, which is what the synced=0 and synced=1 tests in
        // the statements below compare against.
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
        return "UPDATE OR ABORT `patient_carbs_events` SET `dbId` = ?,`timestamp` = ?,`nearestBgValue` = ?,`carbs` = ?,`date` = ?,`id` = ?,`mealType` = ?,`mealTypeName` = ?,`pid` = ?,`type` = ?,`synced` = ?,`transmitterId` = ?,`sessionId` = ?,`startTime` = ?,`addOrEditOrDelFlag` = ?,`timeZone` = ?,`startTimeZone` = ?,`dataTimeZone` = ? WHERE `dbId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Object o) {
        PatientCarbsEvent value = (PatientCarbsEvent) o;
        stmt.bindLong(1, value.dbId);
        stmt.bindLong(2, value.timestamp);
        stmt.bindDouble(3, value.nearestBgValue);
        stmt.bindDouble(4, value.carbs);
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
        stmt.bindLong(7, value.mealType);
        if (value.mealTypeName == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.mealTypeName);
        }
        if (value.pid == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.pid);
        }
        if (value.type == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.type);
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
        // Position 19 fills the WHERE clause with the same dbId as position 1, so an update never
        // moves a row to a different dbId.
        stmt.bindLong(19, value.dbId);
      }
    };
    this.setSyncedStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE patient_carbs_events SET synced=1 where synced=0";
        return _query;
      }
    };
    // Created but not kept
    new AtomicBoolean(false);
    this.deleteStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM patient_carbs_events  WHERE dbId= ?";
        return _query;
      }
    };
    this.updateNoTransmitterIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE patient_carbs_events SET transmitterId=?, startTime = ? WHERE startTime=0 AND transmitterId is NULL";
        return _query;
      }
    };
  }

  /**
   * Updates the row whose dbId matches the event, inside its own transaction: if handle throws,
   * endTransaction runs without setTransactionSuccessful and the change is rolled back.
   */
  public void updateEvent(PatientCarbsEvent event) {
    // Room's check that this blocking call is not made from inside a suspending transaction.
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      this.updateAdapter.handle(event);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  /**
   * Marks rows with these ids as synced, skipping those already synced. Ids are bound at positions
   * 1 to ids.size(), so the text appended by StringUtil.appendPlaceholders must hold exactly that many placeholders.
   */
  public void setSyncedByIds(List<String> ids) {
    this.database.assertNotSuspendingTransaction();
    // For a list of two ids the text becomes id IN (?,?), and the loop below binds positions 1 and
    // 2.
    StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("UPDATE patient_carbs_events SET synced=1 WHERE synced =0 AND id IN (");
    // An empty list gives an empty IN list, which SQLite accepts and which matches no row.
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled fresh on every call because the number of placeholders depends on the list size,
    // which a fixed SharedSQLiteStatement cannot follow.
    final SupportSQLiteStatement _stmt = this.database.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : ids) {
      // A null id is bound as NULL, which an IN test never matches, so that entry updates nothing.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Only the execution runs inside the transaction; compiling and binding happen before it
    // opens.
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  /**
   * Emits the matching events at once and again after each write to patient_carbs_events, oldest
   * first. A row needs a timestamp strictly greater than the first argument, so a timestamp equal
   * to it is left out, plus equal transmitterId and startTime and an addOrEditOrDelFlag other than
   * 2.
   */
  public Flowable<List<PatientCarbsEvent>> getEventsAfter(final long minutes, final String transmitterId,
      final long startTime) {
    final String _sql = "SELECT * FROM patient_carbs_events WHERE timestamp > ? AND transmitterId = ? AND startTime = ?  AND addOrEditOrDelFlag <> 2 ORDER BY timestamp ASC";
    // Taken from Room's pool with room for three arguments; it stays bound for the Flowable's
    // whole life and goes back only in the callable's finalize().
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, minutes);
    _argIndex = 2;
    // A null transmitterId binds NULL, and transmitterId = NULL is never true in SQL, so the
    // Flowable then emits only empty lists.
    if (transmitterId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, transmitterId);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, startTime);
    // Room watches only the tables named here, so a change to any other table does not rerun
    // call().
    return RxRoom.createFlowable(database, new String[]{"patient_carbs_events"}, new Callable<List<PatientCarbsEvent>>() {
      @Override
      public List<PatientCarbsEvent> call() {
        // Runs once per emission on the same bound statement, and the cursor is closed each time
        // in finally.
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
          // Indexes are resolved by name on every run, so the column order of SELECT * does not
          // matter, but a missing column throws.
          final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfNearestBgValue = CursorUtil.getColumnIndexOrThrow(_cursor, "nearestBgValue");
          final int _cursorIndexOfCarbs = CursorUtil.getColumnIndexOrThrow(_cursor, "carbs");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMealType = CursorUtil.getColumnIndexOrThrow(_cursor, "mealType");
          final int _cursorIndexOfMealTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "mealTypeName");
          final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
          final int _cursorIndexOfTransmitterId = CursorUtil.getColumnIndexOrThrow(_cursor, "transmitterId");
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
          final int _cursorIndexOfAddOrEditOrDelFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "addOrEditOrDelFlag");
          final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZone");
          final int _cursorIndexOfStartTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "startTimeZone");
          final int _cursorIndexOfDataTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "dataTimeZone");
          // Sized from the row count; no match gives an empty list, not null.
          final List<PatientCarbsEvent> _result = new ArrayList<PatientCarbsEvent>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PatientCarbsEvent _item;
            // Built with the no-argument constructor, then filled field by field from the row.
            _item = new PatientCarbsEvent();
            final int _tmpDbId;
            _tmpDbId = _cursor.getInt(_cursorIndexOfDbId);
            _item.dbId = _tmpDbId;
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            _item.timestamp = _tmpTimestamp;
            final double _tmpNearestBgValue;
            _tmpNearestBgValue = _cursor.getDouble(_cursorIndexOfNearestBgValue);
            _item.nearestBgValue = _tmpNearestBgValue;
            final double _tmpCarbs;
            _tmpCarbs = _cursor.getDouble(_cursorIndexOfCarbs);
            _item.carbs = _tmpCarbs;
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            _item.date = _tmpDate;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _item.id = _tmpId;
            final int _tmpMealType;
            _tmpMealType = _cursor.getInt(_cursorIndexOfMealType);
            _item.mealType = _tmpMealType;
            final String _tmpMealTypeName;
            _tmpMealTypeName = _cursor.getString(_cursorIndexOfMealTypeName);
            _item.mealTypeName = _tmpMealTypeName;
            final String _tmpPid;
            _tmpPid = _cursor.getString(_cursorIndexOfPid);
            _item.pid = _tmpPid;
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            _item.type = _tmpType;
            final boolean _tmpSynced;
            final int _tmp;
            // Any nonzero synced value reads as true, matching the 1 that the adapters and the
            // synced statements write.
            _tmp = _cursor.getInt(_cursorIndexOfSynced);
            _tmpSynced = _tmp != 0;
            _item.synced = _tmpSynced;
            final String _tmpTransmitterId;
            _tmpTransmitterId = _cursor.getString(_cursorIndexOfTransmitterId);
            _item.transmitterId = _tmpTransmitterId;
            final int _tmpSessionId;
            _tmpSessionId = _cursor.getInt(_cursorIndexOfSessionId);
            _item.sessionId = _tmpSessionId;
            final long _tmpStartTime;
            _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
            _item.startTime = _tmpStartTime;
            final int _tmpAddOrEditOrDelFlag;
            _tmpAddOrEditOrDelFlag = _cursor.getInt(_cursorIndexOfAddOrEditOrDelFlag);
            _item.addOrEditOrDelFlag = _tmpAddOrEditOrDelFlag;
            final int _tmpTimeZone;
            _tmpTimeZone = _cursor.getInt(_cursorIndexOfTimeZone);
            _item.timeZone = _tmpTimeZone;
            final double _tmpStartTimeZone;
            _tmpStartTimeZone = _cursor.getDouble(_cursorIndexOfStartTimeZone);
            _item.startTimeZone = _tmpStartTimeZone;
            final double _tmpDataTimeZone;
            _tmpDataTimeZone = _cursor.getDouble(_cursorIndexOfDataTimeZone);
            _item.dataTimeZone = _tmpDataTimeZone;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Tied to garbage collection of the callable rather than to a single call, because the
      // Flowable may run call() many times on this statement.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }
}
