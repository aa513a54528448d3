/*
 * Holds two prepared writes for device_power_low_table on one RoomDatabase. One is an insert that
 * binds all ten columns of a DevicePowerLowModel. The other marks every unsynced report as synced.
 * Null strings go through MedicationEventDao.bindString, which binds SQL NULL in their place.
 */
package app.alarm.dao;

import melsatro.co.uk.infinivocgm.models.auth.DevicePowerLowModel;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Data access for device_power_low_table, in the form of the other DAOs.
 */
public final class DevicePowerLowDaoImpl implements DevicePowerLowDao {
  public final RoomDatabase database;

  public final EntityInsertionAdapter<DevicePowerLowModel> insertionAdapter;

  public final SharedSQLiteStatement updateStatement;

  public DevicePowerLowDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<DevicePowerLowModel>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends a dbId of 0 as NULL, so a model that was never stored does not insert
        // a key of 0. OR ABORT fails the insert on a constraint clash.
        return "INSERT OR ABORT INTO `device_power_low_table`(`dbId`,`transmitterId`,`startTime`,`startTimeString`,`readTime`,`country`,`power`,`usedDay`,`usedHour`,`synced`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DevicePowerLowModel value) {
        stmt.bindLong(1, value.dbId);
        MedicationEventDao.bindString(stmt, 2, value.transmitterId);
        stmt.bindLong(3, value.startTime);
        MedicationEventDao.bindString(stmt, 4, value.startTimeString);
        MedicationEventDao.bindString(stmt, 5, value.readTime);
        MedicationEventDao.bindString(stmt, 6, value.country);
        MedicationEventDao.bindString(stmt, 7, value.power);
        stmt.bindLong(8, value.usedDay);
        stmt.bindLong(9, value.usedHour);
        // The boolean is stored as 1 or 0.
        stmt.bindLong(10, value.synced ? 1 : 0);
      }
    };
    this.updateStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // The statement touches only rows with synced=0 and takes no arguments, so running it
        // again after a first run changes nothing more.
        return "UPDATE device_power_low_table SET synced=1 where synced=0";
      }
    };
  }
}
