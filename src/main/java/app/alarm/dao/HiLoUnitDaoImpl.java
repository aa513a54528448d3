/*
 * Stores and reads rows in bg_readings_high_low_unit_table, each holding a high threshold, a low
 * threshold, a high alarm value, a unit code and a sync flag, through Room. The constructor builds
 * three reusable statement holders from the shared RoomDatabase: an insert adapter, an update
 * adapter keyed by dbId, and a shared statement that sets every unsynced row to synced. Each write
 * runs in its own transaction, which commits only after setTransactionSuccessful, so an exception
 * leaves the table unchanged. Every method asserts it is off the main thread, and loadAll returns
 * only the first row, or null.
 */
package app.alarm.dao;

import melsatro.co.uk.infinivocgm.models.auth.BgreadingHiLoUnitModel;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class HiLoUnitDaoImpl implements HiLoUnitDao {

  public final RoomDatabase database;

  public final EntityInsertionAdapter<BgreadingHiLoUnitModel> insertionAdapter;

  public final EntityDeletionOrUpdateAdapter<BgreadingHiLoUnitModel> updateAdapter;

  public final SharedSQLiteStatement __preparedStmtOfMarkAllSynced;

  public HiLoUnitDaoImpl(RoomDatabase database) {
    this.database = database;
    // Binds columns one to six in the same order as the column list. nullif turns a dbId of 0 into
    // NULL, so the insert never writes a literal 0 key. OR ABORT makes a constraint conflict throw
    // instead of replacing the row.
    this.insertionAdapter = new EntityInsertionAdapter<BgreadingHiLoUnitModel>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `bg_readings_high_low_unit_table`(`dbId`,`highThreshold`,`lowThreshold`,`highAlarmValue`,`unitsOfMeasure`,`synced`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BgreadingHiLoUnitModel value) {
        stmt.bindLong(1, value.dbId);
        stmt.bindDouble(2, value.highThreshold);
        stmt.bindDouble(3, value.lowThreshold);
        stmt.bindDouble(4, value.highAlarmValue);
        stmt.bindLong(5, value.unitsOfMeasure);
        stmt.bindLong(6, value.synced);
      }
    };
    // dbId is bound twice. Position 1 rewrites the key and position 7 selects the row, so the row
    // is found by the model's current dbId. If no row has that id, nothing changes.
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<BgreadingHiLoUnitModel>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `bg_readings_high_low_unit_table` SET `dbId` = ?,`highThreshold` = ?,`lowThreshold` = ?,`highAlarmValue` = ?,`unitsOfMeasure` = ?,`synced` = ? WHERE `dbId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BgreadingHiLoUnitModel value) {
        stmt.bindLong(1, value.dbId);
        stmt.bindDouble(2, value.highThreshold);
        stmt.bindDouble(3, value.lowThreshold);
        stmt.bindDouble(4, value.highAlarmValue);
        stmt.bindLong(5, value.unitsOfMeasure);
        stmt.bindLong(6, value.synced);
        stmt.bindLong(7, value.dbId);
      }
    };
    // Holds one compiled statement that is reused across calls, so each acquire must be paired
    // with a release.
    this.__preparedStmtOfMarkAllSynced = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE bg_readings_high_low_unit_table SET synced=1 where synced=0";
        return _query;
      }
    };
  }

  @Override
  public long insert(final BgreadingHiLoUnitModel model) {
    database.assertNotMainThread();
    database.beginTransaction();
    try {
      // Returns the new row's rowid. If the insert throws, the finally block ends the transaction
      // without marking it successful, which rolls the insert back.
      final long _result = insertionAdapter.insertAndReturnId(model);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(final BgreadingHiLoUnitModel model) {
    database.assertNotMainThread();
    database.beginTransaction();
    try {
      // The row count that handle returns is discarded, so updating a dbId that does not exist
      // fails silently.
      updateAdapter.handle(model);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void markAllSynced() {
    database.assertNotMainThread();
    // The statement is acquired before the transaction starts and released after it ends, in that
    // order. This returns it to the shared holder even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAllSynced.acquire();
    database.beginTransaction();
    try {
      // For rows with synced values 0, 0 and 1, two rows change and all three end at 1. Rows
      // already synced are not touched.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      __preparedStmtOfMarkAllSynced.release(_stmt);
    }
  }

  @Override
  public BgreadingHiLoUnitModel loadAll() {
    final String _sql = "SELECT * from bg_readings_high_low_unit_table";
    // The query takes zero bind arguments, and the pooled query object is handed back in the
    // finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(database, _statement, false);
    try {
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      final int _cursorIndexOfHighThreshold = CursorUtil.getColumnIndexOrThrow(_cursor, "highThreshold");
      final int _cursorIndexOfLowThreshold = CursorUtil.getColumnIndexOrThrow(_cursor, "lowThreshold");
      final int _cursorIndexOfHighAlarmValue = CursorUtil.getColumnIndexOrThrow(_cursor, "highAlarmValue");
      final int _cursorIndexOfUnitsOfMeasure = CursorUtil.getColumnIndexOrThrow(_cursor, "unitsOfMeasure");
      final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
      final BgreadingHiLoUnitModel _result;
      // Only the first row is read, even when the table holds several. An empty table yields null,
      // so callers must handle null.
      if(_cursor.moveToFirst()) {
        _result = new BgreadingHiLoUnitModel();
        _result.dbId = _cursor.getInt(_cursorIndexOfDbId);
        _result.highThreshold = _cursor.getDouble(_cursorIndexOfHighThreshold);
        _result.lowThreshold = _cursor.getDouble(_cursorIndexOfLowThreshold);
        _result.highAlarmValue = _cursor.getDouble(_cursorIndexOfHighAlarmValue);
        _result.unitsOfMeasure = _cursor.getInt(_cursorIndexOfUnitsOfMeasure);
        _result.synced = _cursor.getInt(_cursorIndexOfSynced);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
