/*
 * Stores and reads SessionRecord rows of cgm_session_table on one RoomDatabase. bindSession fills
 * the 18 columns shared by insert and update, and read maps them back. Several field names differ
 * from their column names, so both methods must change together with the SQL column lists.
 * getSession is the single lookup, and observeSessions and loadSession wrap it in RxJava.
 * getWearRecords is a LiveData over the whole table that reruns on every change. Each write runs
 * in its own transaction.
 */
package app.alarm.dao;

import app.model.SessionRecord;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Data access for cgm_session_table, in the form of the other DAOs.
 */
public final class SensorSessionDaoImpl implements StorageMarker {
  public final RoomDatabase database;

  public final EntityInsertionAdapter<SessionRecord> insertionAdapter;

  public final EntityDeletionOrUpdateAdapter<SessionRecord> updateAdapter;

  public final SharedSQLiteStatement updateNoTransmitterIdStatement;

  public SensorSessionDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<SessionRecord>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends an id of 0 as NULL, so a new record does not insert a key of 0. OR
        // ABORT fails the insert on a constraint clash.
        return "INSERT OR ABORT INTO `cgm_session_table`(`id`,`startTime`,`endTime`,`expectedCalibrationTime`,`calibrationTime`,`calibrationPerformed`,`transmitterId`,`sensorId`,`transmitterMac`,`transmitterFirmwareVersion`,`transmitterSoftwareVersion`,`timeZone`,`startTimeZone`,`dataTimeZone`,`factoryCode`,`transmitterSerialNumber`,`isFault`,`abnormalType`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SessionRecord value) {
        bindSession(stmt, value);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<SessionRecord>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `cgm_session_table` SET `id` = ?,`startTime` = ?,`endTime` = ?,`expectedCalibrationTime` = ?,`calibrationTime` = ?,`calibrationPerformed` = ?,`transmitterId` = ?,`sensorId` = ?,`transmitterMac` = ?,`transmitterFirmwareVersion` = ?,`transmitterSoftwareVersion` = ?,`timeZone` = ?,`startTimeZone` = ?,`dataTimeZone` = ?,`factoryCode` = ?,`transmitterSerialNumber` = ?,`isFault` = ?,`abnormalType` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SessionRecord value) {
        bindSession(stmt, value);
        // Argument 19 is the WHERE id and comes after the 18 SET values. A record whose id matches
        // no row changes nothing.
        stmt.bindLong(19, value.id);
      }
    };
    this.updateNoTransmitterIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Fills in transmitterId and startTime on rows that have neither; those rows are marked by
        // a NULL transmitterId and a startTime of 0.
        return "UPDATE cgm_session_table SET transmitterId=?, startTime = ? WHERE transmitterId is NULL AND startTime=0";
      }
    };
  }

  /** Binds the 18 columns in the order of the INSERT and UPDATE column lists. */
  static void bindSession(SupportSQLiteStatement stmt, SessionRecord value) {
    stmt.bindLong(1, value.id);
    stmt.bindLong(2, value.startTime);
    stmt.bindLong(3, value.endTime);
    // Field and column names differ: expireTime goes to expectedCalibrationTime, calibrated to
    // calibrationPerformed, factoryId to factoryCode, ownerId to transmitterSerialNumber and
    // buckled to isFault. read makes the same pairings in reverse.
    stmt.bindLong(4, value.expireTime);
    stmt.bindLong(5, value.calibrationTime);
    stmt.bindLong(6, value.calibrated ? 1 : 0);
    MedicationEventDao.bindString(stmt, 7, value.transmitterId);
    MedicationEventDao.bindString(stmt, 8, value.sensorId);
    MedicationEventDao.bindString(stmt, 9, value.mac);
    MedicationEventDao.bindString(stmt, 10, value.firmware);
    MedicationEventDao.bindString(stmt, 11, value.software);
    stmt.bindLong(12, value.timeZone);
    stmt.bindDouble(13, value.startTimeZone);
    stmt.bindDouble(14, value.dataTimeZone);
    MedicationEventDao.bindString(stmt, 15, value.factoryId);
    MedicationEventDao.bindString(stmt, 16, value.ownerId);
    stmt.bindLong(17, value.buckled ? 1 : 0);
    stmt.bindLong(18, value.abnormalType);
  }

  @Override
  public long insert(SessionRecord session) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Returns the row id of the new row, as the insertion adapter reports it.
      long _result = insertionAdapter.insertAndReturnId(session);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void updateSession(SessionRecord session) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // The row is matched by id, and the caller is not told whether any row changed.
      updateAdapter.handle(session);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /** The newest session with this transmitter id and start time, or null. */
  @Override
  public SessionRecord getSession(String transmitterId, long startTime) {
    // When several rows share the same transmitter id and start time, the one with the highest id
    // is returned.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM cgm_session_table WHERE transmitterId = ? AND startTime = ? ORDER BY id DESC LIMIT 1", 2);
    if (transmitterId == null) {
      // A null transmitterId binds NULL, which no row equals, so the result is null.
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, transmitterId);
    }
    _statement.bindLong(2, startTime);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false);
    try {
      if (!_cursor.moveToFirst()) {
        return null;
      }
      return read(_cursor);
    } finally {
      _cursor.close();
      // The statement is released after one use, unlike the observing queries, which keep theirs
      // for reruns.
      _statement.release();
    }
  }
  /** Emits the sessions with this transmitter id and start time again whenever the table changes. */
  public io.reactivex.Observable<java.util.List<SessionRecord>> observeSessions(final String transmitterId, final long startTime) {
    return androidx.room.RxRoom.createObservable(database, new String[]{"cgm_session_table"}, () -> {
      java.util.List<SessionRecord> sessions = new java.util.ArrayList<>();
      // Each emission runs getSession anew, so the list holds zero or one session.
      SessionRecord session = getSession(transmitterId, startTime);
      if (session != null) {
        sessions.add(session);
      }
      return sessions;
    });
  }

  /** The session with this transmitter id and start time, read when subscribed; fails when none is stored. */
  public io.reactivex.Single<SessionRecord> loadSession(final String transmitterId, final long startTime) {
    // A null from getSession is the failure case: RxJava rejects a null returned by fromCallable
    // and signals an error instead of a value.
    return io.reactivex.Single.fromCallable(() -> getSession(transmitterId, startTime));
  }

  /** All sessions, newest start first, read again whenever cgm_session_table changes. */
  @Override
  public LiveData<List<SessionRecord>> getWearRecords() {
    // No arguments are bound, so one statement serves every rerun.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM cgm_session_table ORDER BY startTime DESC", 0);
    // false means the query is not wrapped in a transaction. The callable reruns whenever
    // cgm_session_table changes while the LiveData is observed.
    return database.getInvalidationTracker().createLiveData(new String[]{"cgm_session_table"}, false, new Callable<List<SessionRecord>>() {
      @Override
      public List<SessionRecord> call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
          final List<SessionRecord> _result = new ArrayList<SessionRecord>(_cursor.getCount());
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
        // Release waits for finalization, because every rerun reuses the same statement.
        _statement.release();
      }
    });
  }

  /** Maps the cursor's current row, looking each column up by name. */
  static SessionRecord read(Cursor cursor) {
    // read does not move the cursor; the caller must already have it on a row.
    SessionRecord item = new SessionRecord();
    item.id = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "id"));
    item.startTime = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "startTime"));
    item.endTime = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "endTime"));
    item.expireTime = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "expectedCalibrationTime"));
    item.calibrationTime = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "calibrationTime"));
    item.calibrated = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "calibrationPerformed")) != 0;
    item.transmitterId = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "transmitterId"));
    item.sensorId = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "sensorId"));
    item.mac = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "transmitterMac"));
    item.firmware = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "transmitterFirmwareVersion"));
    item.software = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "transmitterSoftwareVersion"));
    item.timeZone = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "timeZone"));
    item.startTimeZone = cursor.getDouble(CursorUtil.getColumnIndexOrThrow(cursor, "startTimeZone"));
    item.dataTimeZone = cursor.getDouble(CursorUtil.getColumnIndexOrThrow(cursor, "dataTimeZone"));
    item.factoryId = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "factoryCode"));
    item.ownerId = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "transmitterSerialNumber"));
    // isFault is stored as an integer, and any non-zero value reads as true.
    item.buckled = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "isFault")) != 0;
    item.abnormalType = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "abnormalType"));
    return item;
  }
}
