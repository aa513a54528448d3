/*
 * Builds and opens the SQLite database behind InfinovoDb. createOpenHelper wraps a CgmMigration
 * callback whose delegate creates twelve data tables plus room_master_table, then hands that
 * callback to the configuration's open-helper factory. When the database opens, the delegate
 * stores the connection in mDatabase and starts the invalidation tracker, which watches the same
 * twelve tables that clearAllTables empties. Each DAO getter builds its implementation on first
 * use, passing this database, and caches it in a volatile field so later calls return that same
 * object.
 */
package melsatro.co.uk.infinivocgm.room_db;

import android.content.Context;

import app.alarm.dao.NoCalibrationBgDao;
import app.alarm.dao.BaseDao;
import app.alarm.dao.BgReadingDaoImpl;
import app.alarm.dao.CarbsEventDao;
import app.alarm.dao.InsulinDaoBase;
import app.alarm.dao.InsulinEventDao;
import app.alarm.dao.MedicationDaoBase;
import app.alarm.dao.MedicationEventDao;
import app.alarm.dao.HiLoUnitDao;
import app.alarm.dao.SportsEventDao;
import app.alarm.dao.HiLoUnitDaoImpl;
import app.alarm.dao.SportsEventDaoImpl;
import app.alarm.dao.StorageMarker;
import app.alarm.dao.SensorSessionDaoImpl;
import app.alarm.dao.DevicePowerLowDao;
import app.alarm.dao.DevicePowerLowDaoImpl;
import app.alarm.dao.AlarmDao;
import app.alarm.dao.PatientAlarmEventDaoImpl;
import app.alarm.dao.AlarmOperateLogDao;
import app.alarm.dao.AlarmOperateLogDaoImpl;
import app.alarm.dao.NoCalibrationBgDaoImpl;
import app.alarm.dao.CarbsEventDaoImpl;
import app.alarm.dao.TransmitterBuckledExceptionDao;
import app.alarm.dao.TransmitterBuckledExceptionDaoImpl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import app.db.migration.CgmMigration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.Set;

public final class InfinovoDb_Impl extends InfinovoDb {
  /**
   * Each DAO field starts null and is set once by its getter below, under a lock on this; volatile
   * lets the unlocked first check see a fully built object published by another thread.
   */
  public volatile BaseDao bgReadingsDao;

  public volatile StorageMarker cgmSessionDao;

  public volatile InsulinDaoBase patientInsulinDao;

  public volatile CarbsEventDao patientCarbsDao;

  public volatile AlarmDao patientAlarmsDao;

  public volatile MedicationDaoBase patientMedicationDao;

  public volatile SportsEventDao patientSportsDao;

  public volatile HiLoUnitDao bgHighLowUnitDao;

  public volatile NoCalibrationBgDao noCalibrationBgDao;

  public volatile AlarmOperateLogDao alarmOperateLogDao;

  public volatile DevicePowerLowDao devicePowerLowDao;

  public volatile TransmitterBuckledExceptionDao transmitterBuckledExceptionDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The anonymous delegate supplies the table creation and open hooks. The first of the two hash
    // strings passed after it is the same literal that createAllTables writes into
    // room_master_table.
    final CgmMigration _openHelper = new CgmMigration(config,
        new CgmMigration.Delegate(16) {
      // Every statement uses IF NOT EXISTS, so a table that is already present keeps its old
      // columns; editing a column list here does not change an existing database.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Readings are keyed by time alone, so two rows with the same time value cannot coexist;
        // what an insert does on such a clash depends on the conflict strategy of the DAO that
        // writes it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bg_readings_table` (`time` INTEGER NOT NULL, `timeString` TEXT, `value` REAL NOT NULL, `id` TEXT, `byteArray` TEXT, `patientId` TEXT, `rawValue` INTEGER NOT NULL, `sensorId` TEXT, `transmitterId` TEXT, `unitsOfMeasure` TEXT, `trend` REAL NOT NULL, `sessionId` INTEGER NOT NULL, `idWithinSession` INTEGER NOT NULL, `readingCurrent` REAL NOT NULL, `isCalibration` INTEGER NOT NULL, `isSynced` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `isAbnormal` INTEGER NOT NULL, `isWaitShow` INTEGER NOT NULL, `isGetInHistory` INTEGER NOT NULL, `timeZone` INTEGER NOT NULL, `startTimeZone` REAL NOT NULL, `dataTimeZone` REAL NOT NULL, `isHistoryExport` INTEGER NOT NULL, `waitUpload` INTEGER NOT NULL, `cv` REAL NOT NULL, `abnormalType` INTEGER NOT NULL, PRIMARY KEY(`time`))");
        // Session ids come from AUTOINCREMENT, so SQLite does not reuse an id even after the
        // highest row is deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cgm_session_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `startTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL, `expectedCalibrationTime` INTEGER NOT NULL, `calibrationTime` INTEGER NOT NULL, `calibrationPerformed` INTEGER NOT NULL, `transmitterId` TEXT, `sensorId` TEXT, `transmitterMac` TEXT, `transmitterFirmwareVersion` TEXT, `transmitterSoftwareVersion` TEXT, `timeZone` INTEGER NOT NULL, `startTimeZone` REAL NOT NULL, `dataTimeZone` REAL NOT NULL, `factoryCode` TEXT, `transmitterSerialNumber` TEXT, `isFault` INTEGER NOT NULL, `abnormalType` INTEGER NOT NULL)");
        // This event table and the insulin, medication, sports and no-calibration tables below
        // share a dbId auto key, a sessionId, a synced flag, an addOrEditOrDelFlag and the three
        // time zone columns; id and pid are separate nullable text columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `patient_carbs_events` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `nearestBgValue` REAL NOT NULL, `carbs` REAL NOT NULL, `date` TEXT, `id` TEXT, `mealType` INTEGER NOT NULL, `mealTypeName` TEXT, `pid` TEXT, `type` TEXT, `synced` INTEGER NOT NULL, `transmitterId` TEXT, `sessionId` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `addOrEditOrDelFlag` INTEGER NOT NULL, `timeZone` INTEGER NOT NULL, `startTimeZone` REAL NOT NULL, `dataTimeZone` REAL NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `patient_insulin_events` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `nearestBgValue` REAL NOT NULL, `date` TEXT, `id` TEXT, `insulinType` TEXT, `insulinTypeName` TEXT, `pid` TEXT, `type` TEXT, `value` REAL NOT NULL, `synced` INTEGER NOT NULL, `transmitterId` TEXT, `sessionId` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `addOrEditOrDelFlag` INTEGER NOT NULL, `timeZone` INTEGER NOT NULL, `startTimeZone` REAL NOT NULL, `dataTimeZone` REAL NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `patient_alarms_events` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `bgReading` REAL NOT NULL, `date` TEXT, `id` TEXT, `pid` TEXT, `alarmType` INTEGER NOT NULL, `synced` INTEGER NOT NULL, `isSnoozed` INTEGER NOT NULL, `snoozeTime` INTEGER NOT NULL, `isDismissed` INTEGER NOT NULL, `alarmHappenTime` INTEGER NOT NULL, `snoozeDuration` INTEGER NOT NULL, `transmitterId` TEXT, `sessionId` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `isHistory` INTEGER NOT NULL, `isAlarmed` INTEGER NOT NULL, `timeZone` INTEGER NOT NULL, `startTimeZone` REAL NOT NULL, `dataTimeZone` REAL NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `patient_medication_events` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `nearestBgValue` REAL NOT NULL, `medicationName` TEXT, `amount` REAL NOT NULL, `date` TEXT, `id` TEXT, `pid` TEXT, `type` TEXT, `medicationType` TEXT, `medicationTypeName` TEXT, `synced` INTEGER NOT NULL, `transmitterId` TEXT, `sessionId` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `addOrEditOrDelFlag` INTEGER NOT NULL, `timeZone` INTEGER NOT NULL, `startTimeZone` REAL NOT NULL, `dataTimeZone` REAL NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `patient_sports_events` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `nearestBgValue` REAL NOT NULL, `steps` INTEGER NOT NULL, `date` TEXT, `id` TEXT, `pid` TEXT, `type` TEXT, `sportType` TEXT, `sportTypeName` TEXT, `synced` INTEGER NOT NULL, `transmitterId` TEXT, `sessionId` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `addOrEditOrDelFlag` INTEGER NOT NULL, `timeZone` INTEGER NOT NULL, `startTimeZone` REAL NOT NULL, `dataTimeZone` REAL NOT NULL)");
        // Threshold rows carry no session, patient or timestamp columns, only the values, a unit
        // code and a synced flag.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bg_readings_high_low_unit_table` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `highThreshold` REAL NOT NULL, `lowThreshold` REAL NOT NULL, `highAlarmValue` REAL NOT NULL, `unitsOfMeasure` INTEGER NOT NULL, `synced` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `no_calibration_bg_events` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `nearestBgValue` REAL NOT NULL, `noCalibrationBgName` TEXT, `amount` REAL NOT NULL, `date` TEXT, `id` TEXT, `pid` TEXT, `type` TEXT, `noCalibrationBgType` TEXT, `noCalibrationBgTypeName` TEXT, `synced` INTEGER NOT NULL, `transmitterId` TEXT, `sessionId` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `addOrEditOrDelFlag` INTEGER NOT NULL, `timeZone` INTEGER NOT NULL, `startTimeZone` REAL NOT NULL, `dataTimeZone` REAL NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `alarm_operate_log_table` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `opDateTime` TEXT, `operate_type` TEXT, `operate_second_type` TEXT, `operate_value` REAL NOT NULL, `synced` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `device_power_low_table` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `transmitterId` TEXT, `startTime` INTEGER NOT NULL, `startTimeString` TEXT, `readTime` TEXT, `country` TEXT, `power` TEXT, `usedDay` INTEGER NOT NULL, `usedHour` INTEGER NOT NULL, `synced` INTEGER NOT NULL)");
        // Unlike the other INTEGER columns in these tables, recordTimestamp and startTimestamp
        // lack NOT NULL, so they may hold null alongside their text forms recordTime and
        // startTime.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `transmitter_buckled_exception_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `idWithSession` INTEGER NOT NULL, `clickType` INTEGER NOT NULL, `idWithSessionUpdate` INTEGER NOT NULL, `idWithSessionLatest` INTEGER NOT NULL, `recordTime` TEXT, `recordTimestamp` INTEGER, `startTime` TEXT, `startTimestamp` INTEGER, `transmitterId` TEXT, `sensorId` TEXT, `isSync` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row with id 42, so rerunning createAllTables overwrites
        // the stored hash instead of failing on the primary key.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '238ecdd4e1919b4241d3f4589328c669')");
      }

      // CgmMigration drops the tables itself before it recreates them.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
      }

      // No rows are seeded after creation; the tables hold nothing until the DAOs write to them.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the opened connection for the base class, then sets up change tracking on it, so
        // observers of the twelve watched tables are notified through this connection.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
      }
    }, "238ecdd4e1919b4241d3f4589328c669", "132a4a11a0fdf872a42240a4671837db");
    final Context context = config.context;
    final String name = config.name;
    // The check runs after CgmMigration is built but before the factory call, so a null context
    // fails with IllegalArgumentException here rather than inside the factory.
    if (context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    // The factory chooses the helper implementation; this class supplies only the name from the
    // configuration and the CgmMigration callback, which receives the create, upgrade and open
    // events.
    return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(context)
        .name(name)
        .callback(_openHelper)
        .build());
  }

  @Override
  public void clearAllTables() {
    // The base-class check throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // All deletes share one transaction: if any DELETE throws, setTransactionSuccessful is skipped
    // and endTransaction in the finally block rolls back every table, so the tables are not left
    // half cleared.
    super.beginTransaction();
    try {
      // Only rows are deleted and the table definitions stay; room_master_table is absent from
      // this list, so the stored identity hash survives. A new table has to be added here, in
      // createAllTables and in createInvalidationTracker together.
      for (String _table : new String[]{"bg_readings_table","cgm_session_table","patient_carbs_events","patient_insulin_events","patient_alarms_events","patient_medication_events","patient_sports_events","bg_readings_high_low_unit_table","no_calibration_bg_events","alarm_operate_log_table","device_power_low_table","transmitter_buckled_exception_table"}) {
        _db.execSQL("DELETE FROM `" + _table + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables and no views, so both maps start empty with capacity 0.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The tracker watches exactly the tables named here, so this list has to match the tables
    // created in createAllTables.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "bg_readings_table","cgm_session_table","patient_carbs_events","patient_insulin_events","patient_alarms_events","patient_medication_events","patient_sports_events","bg_readings_high_low_unit_table","no_calibration_bg_events","alarm_operate_log_table","device_power_low_table","transmitter_buckled_exception_table");
  }

  @Override
  public AlarmOperateLogDao getAlarmOperateLogDao() {
    if (alarmOperateLogDao != null) {
      return alarmOperateLogDao;
    } else {
      synchronized(this) {
        if(alarmOperateLogDao == null) {
          alarmOperateLogDao = new AlarmOperateLogDaoImpl(this);
        }
        return alarmOperateLogDao;
      }
    }
  }

  @Override
  public HiLoUnitDao getHiLoUnitDao() {
    if (bgHighLowUnitDao != null) {
      return bgHighLowUnitDao;
    } else {
      synchronized(this) {
        if(bgHighLowUnitDao == null) {
          bgHighLowUnitDao = new HiLoUnitDaoImpl(this);
        }
        return bgHighLowUnitDao;
      }
    }
  }

  @Override
  public StorageMarker getSensorSessionDao() {
    if (cgmSessionDao != null) {
      return cgmSessionDao;
    } else {
      synchronized(this) {
        if(cgmSessionDao == null) {
          cgmSessionDao = new SensorSessionDaoImpl(this);
        }
        return cgmSessionDao;
      }
    }
  }

  @Override
  public DevicePowerLowDao getDevicePowerLowDao() {
    if (devicePowerLowDao != null) {
      return devicePowerLowDao;
    } else {
      synchronized(this) {
        if(devicePowerLowDao == null) {
          devicePowerLowDao = new DevicePowerLowDaoImpl(this);
        }
        return devicePowerLowDao;
      }
    }
  }

  @Override
  public AlarmDao getPatientAlarmEventDao() {
    if (patientAlarmsDao != null) {
      return patientAlarmsDao;
    } else {
      synchronized(this) {
        if(patientAlarmsDao == null) {
          patientAlarmsDao = new PatientAlarmEventDaoImpl(this);
        }
        return patientAlarmsDao;
      }
    }
  }

  @Override
  public NoCalibrationBgDao getNoCalibrationBgDao() {
    if (noCalibrationBgDao != null) {
      return noCalibrationBgDao;
    } else {
      synchronized(this) {
        if(noCalibrationBgDao == null) {
          noCalibrationBgDao = new NoCalibrationBgDaoImpl(this);
        }
        return noCalibrationBgDao;
      }
    }
  }

  @Override
  public CarbsEventDao getCarbsEventDao() {
    if (patientCarbsDao != null) {
      return patientCarbsDao;
    } else {
      synchronized(this) {
        if(patientCarbsDao == null) {
          patientCarbsDao = new CarbsEventDaoImpl(this);
        }
        return patientCarbsDao;
      }
    }
  }

  @Override
  public InsulinDaoBase getInsulinEventDao() {
    if (patientInsulinDao != null) {
      return patientInsulinDao;
    } else {
      synchronized(this) {
        if(patientInsulinDao == null) {
          patientInsulinDao = new InsulinEventDao(this);
        }
        return patientInsulinDao;
      }
    }
  }

  @Override
  public MedicationDaoBase getMedicationEventDao() {
    if (patientMedicationDao != null) {
      return patientMedicationDao;
    } else {
      synchronized(this) {
        if(patientMedicationDao == null) {
          patientMedicationDao = new MedicationEventDao(this);
        }
        return patientMedicationDao;
      }
    }
  }

  @Override
  public SportsEventDao getSportsEventDao() {
    if (patientSportsDao != null) {
      return patientSportsDao;
    } else {
      synchronized(this) {
        if(patientSportsDao == null) {
          patientSportsDao = new SportsEventDaoImpl(this);
        }
        return patientSportsDao;
      }
    }
  }

  @Override
  public BaseDao getBgReadingDao() {
    if (bgReadingsDao != null) {
      return bgReadingsDao;
    } else {
      synchronized(this) {
        if(bgReadingsDao == null) {
          bgReadingsDao = new BgReadingDaoImpl(this);
        }
        return bgReadingsDao;
      }
    }
  }

  @Override
  public TransmitterBuckledExceptionDao getTransmitterBuckledExceptionDao() {
    if (transmitterBuckledExceptionDao != null) {
      return transmitterBuckledExceptionDao;
    } else {
      synchronized(this) {
        if(transmitterBuckledExceptionDao == null) {
          transmitterBuckledExceptionDao = new TransmitterBuckledExceptionDaoImpl(this);
        }
        return transmitterBuckledExceptionDao;
      }
    }
  }
}
