/*
 * Builds one insertion adapter over the given database; its SQL and bind method together map a
 * TransmitterBuckledExceptionModel onto the table's twelve columns. String fields go through
 * MedicationEventDao.bindString and the two boxed timestamps through bindLong.
 */
package app.alarm.dao;

import melsatro.co.uk.infinivocgm.models.auth.TransmitterBuckledExceptionModel;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Data access for transmitter_buckled_exception_table, in the form of the other DAOs.
 */
public final class TransmitterBuckledExceptionDaoImpl implements TransmitterBuckledExceptionDao {
  public final RoomDatabase database;

  public final EntityInsertionAdapter<TransmitterBuckledExceptionModel> insertionAdapter;

  public TransmitterBuckledExceptionDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<TransmitterBuckledExceptionModel>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores a bound id of 0 as NULL, so a model whose id is 0 is inserted
        // without an explicit id; OR ABORT makes a constraint conflict fail the statement.
        return "INSERT OR ABORT INTO `transmitter_buckled_exception_table`(`id`,`idWithSession`,`clickType`,`idWithSessionUpdate`,`idWithSessionLatest`,`recordTime`,`recordTimestamp`,`startTime`,`startTimestamp`,`transmitterId`,`sensorId`,`isSync`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TransmitterBuckledExceptionModel value) {
        // Indexes 1 to 12 must follow the column order in createQuery; shifting one would write
        // values into the wrong columns.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getIdWithSession());
        stmt.bindLong(3, value.getClickType());
        stmt.bindLong(4, value.getIdWithSessionUpdate());
        stmt.bindLong(5, value.getIdWithSessionLatest());
        MedicationEventDao.bindString(stmt, 6, value.getRecordTime());
        // The timestamps are boxed Longs, so they use bindLong here rather than stmt.bindLong,
        // which would need unboxing.
        bindLong(stmt, 7, value.getRecordTimestamp());
        MedicationEventDao.bindString(stmt, 8, value.getStartTime());
        bindLong(stmt, 9, value.getStartTimestamp());
        MedicationEventDao.bindString(stmt, 10, value.getTransmitterId());
        MedicationEventDao.bindString(stmt, 11, value.getSensorId());
        stmt.bindLong(12, value.getIsSync());
      }
    };
  }

  /**
   * Binds NULL for a null Long instead of unboxing it, which would throw a NullPointerException.
   */
  static void bindLong(SupportSQLiteStatement stmt, int index, Long value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindLong(index, value);
    }
  }
}
