/*
 * Reads and writes PatientMedicationEvent rows of patient_medication_events on one RoomDatabase.
 * The constructor prepares the insert, the update by dbId and two shared statements. bindEvent
 * fills the 19 columns for both insert and update, and read maps a row back, so the SQL column
 * lists, bindEvent and read must change together. Writes run inside a transaction and assert they
 * are not called from a suspending transaction. getEventsAfter returns a Flowable that reruns its
 * query whenever the table changes.
 */
package app.alarm.dao;

import melsatro.co.uk.infinivocgm.models.auth.PatientMedicationEvent;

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

/**
 * Data access for the patient_medication_events table, in the form of the other event DAOs.
 */
public final class MedicationEventDao implements MedicationDaoBase {
  public final RoomDatabase database;

  public final EntityInsertionAdapter<PatientMedicationEvent> insertionAdapter;

  public final EntityDeletionOrUpdateAdapter<PatientMedicationEvent> updateAdapter;

  public final SharedSQLiteStatement deleteStatement;

  public final SharedSQLiteStatement updateNoTransmitterIdStatement;

  public MedicationEventDao(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<PatientMedicationEvent>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a dbId of 0 into NULL, so an event not yet stored is inserted without
        // a key of 0. OR ABORT fails the insert on a constraint clash.
        return "INSERT OR ABORT INTO `patient_medication_events`(`dbId`,`timestamp`,`nearestBgValue`,`medicationName`,`amount`,`date`,`id`,`pid`,`type`,`medicationType`,`medicationTypeName`,`synced`,`transmitterId`,`sessionId`,`startTime`,`addOrEditOrDelFlag`,`timeZone`,`startTimeZone`,`dataTimeZone`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PatientMedicationEvent value) {
        bindEvent(stmt, value);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<PatientMedicationEvent>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `patient_medication_events` SET `dbId` = ?,`timestamp` = ?,`nearestBgValue` = ?,`medicationName` = ?,`amount` = ?,`date` = ?,`id` = ?,`pid` = ?,`type` = ?,`medicationType` = ?,`medicationTypeName` = ?,`synced` = ?,`transmitterId` = ?,`sessionId` = ?,`startTime` = ?,`addOrEditOrDelFlag` = ?,`timeZone` = ?,`startTimeZone` = ?,`dataTimeZone` = ? WHERE `dbId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PatientMedicationEvent value) {
        bindEvent(stmt, value);
        // Argument 20 is the WHERE dbId and comes after the 19 SET values. For an event with dbId
        // 7, this sets dbId to 7 again and changes only row 7. An event whose dbId matches no row
        // changes nothing.
        stmt.bindLong(20, value.dbId);
      }
    };
    this.deleteStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Deletes the one row with the bound dbId.
        return "DELETE FROM patient_medication_events  WHERE dbId= ?";
      }
    };
    this.updateNoTransmitterIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Fills in transmitterId and startTime on rows stored before either was known; those rows
        // are picked out by a NULL transmitterId and a startTime of 0.
        return "UPDATE patient_medication_events SET transmitterId=?, startTime = ? WHERE transmitterId is NULL AND startTime=0";
      }
    };
  }

  /** Binds the 19 columns in the order of the INSERT and UPDATE column lists. */
  static void bindEvent(SupportSQLiteStatement stmt, PatientMedicationEvent value) {
    stmt.bindLong(1, value.dbId);
    stmt.bindLong(2, value.timestamp);
    stmt.bindDouble(3, value.nearestBgValue);
    bindString(stmt, 4, value.medicationName);
    stmt.bindDouble(5, value.amount);
    bindString(stmt, 6, value.date);
    bindString(stmt, 7, value.id);
    bindString(stmt, 8, value.pid);
    bindString(stmt, 9, value.type);
    bindString(stmt, 10, value.medicationType);
    bindString(stmt, 11, value.medicationTypeName);
    stmt.bindLong(12, value.synced ? 1 : 0);
    bindString(stmt, 13, value.transmitterId);
    stmt.bindLong(14, value.sessionId);
    stmt.bindLong(15, value.startTime);
    stmt.bindLong(16, value.addOrEditOrDelFlag);
    stmt.bindLong(17, value.timeZone);
    stmt.bindDouble(18, value.startTimeZone);
    stmt.bindDouble(19, value.dataTimeZone);
  }

  /**
   * Android's bindString does not accept null, so a null field is bound as SQL NULL instead. The
   * other DAOs in this package use this helper too.
   */
  static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void markSyncedByIds(List<String> ids) {
    database.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE patient_medication_events SET synced=1 WHERE synced =0 AND id IN (");
    // Adds one placeholder per id, so three ids give IN (?,?,?). An empty list gives IN (), which
    // SQLite accepts and which matches no row.
    StringUtil.appendPlaceholders(_stringBuilder, ids.size());
    _stringBuilder.append(")");
    // The statement is compiled on each call, because its text depends on the number of ids.
    final SupportSQLiteStatement _stmt = database.compileStatement(_stringBuilder.toString());
    int _argIndex = 1;
    for (String _item : ids) {
      // A null id is bound as NULL, and NULL never equals any id, so it marks nothing.
      bindString(_stmt, _argIndex, _item);
      _argIndex++;
    }
    // The update runs in its own transaction. A failure before setTransactionSuccessful makes
    // endTransaction roll it back.
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Flowable<List<PatientMedicationEvent>> getEventsAfter(final long timestamp, final String transmitterId,
      final long startTime) {
    // Only events strictly later than timestamp are returned, so an event at exactly that time is
    // left out. Rows with addOrEditOrDelFlag 2 are skipped, and the rest come oldest first.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM patient_medication_events WHERE timestamp > ? AND transmitterId = ? AND startTime = ? AND addOrEditOrDelFlag <> 2 ORDER BY timestamp ASC", 3);
    _statement.bindLong(1, timestamp);
    if (transmitterId == null) {
      // A null transmitterId binds NULL, and transmitterId = NULL is never true, so the Flowable
      // then emits only empty lists.
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, transmitterId);
    }
    _statement.bindLong(3, startTime);
    // RxRoom reruns this callable each time patient_medication_events changes, always with the
    // same bound arguments.
    return RxRoom.createFlowable(database, new String[]{"patient_medication_events"}, new Callable<List<PatientMedicationEvent>>() {
      @Override
      public List<PatientMedicationEvent> call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
          final List<PatientMedicationEvent> _result = new ArrayList<PatientMedicationEvent>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(read(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is released only when the callable is collected, because each table change
        // reruns the same statement.
        _statement.release();
      }
    });
  }

  /** Maps the cursor's current row, looking each column up by name. */
  static PatientMedicationEvent read(Cursor cursor) {
    // read does not move the cursor; the caller must position it on a row first.
    PatientMedicationEvent item = new PatientMedicationEvent();
    item.dbId = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "dbId"));
    item.timestamp = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "timestamp"));
    item.nearestBgValue = cursor.getDouble(CursorUtil.getColumnIndexOrThrow(cursor, "nearestBgValue"));
    item.medicationName = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "medicationName"));
    item.amount = cursor.getDouble(CursorUtil.getColumnIndexOrThrow(cursor, "amount"));
    item.date = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "date"));
    item.id = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "id"));
    item.pid = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "pid"));
    item.type = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "type"));
    item.medicationType = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "medicationType"));
    item.medicationTypeName = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "medicationTypeName"));
    item.synced = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "synced")) != 0;
    item.transmitterId = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "transmitterId"));
    item.sessionId = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "sessionId"));
    item.startTime = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "startTime"));
    item.addOrEditOrDelFlag = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "addOrEditOrDelFlag"));
    item.timeZone = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "timeZone"));
    item.startTimeZone = cursor.getDouble(CursorUtil.getColumnIndexOrThrow(cursor, "startTimeZone"));
    item.dataTimeZone = cursor.getDouble(CursorUtil.getColumnIndexOrThrow(cursor, "dataTimeZone"));
    return item;
  }

  @Override
  public void update(PatientMedicationEvent event) {
    // handle writes the row whose dbId matches the event. Its count of changed rows is not
    // returned to the caller.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      updateAdapter.handle(event);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
