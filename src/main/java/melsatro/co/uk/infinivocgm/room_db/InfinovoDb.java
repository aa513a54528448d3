/*
 * Defines the app's Room database and hands out one shared instance, with a DAO accessor per table
 * group that the Room-generated implementation fills in. getInstance builds the database lazily
 * under double-checked locking and registers a chain of schema migrations, each moving the file
 * from version n to n+1, from 1 up to 16. On open, Room runs only the steps between the version on
 * disk and the version the database declares, in order. For example, a file at version 12 opened
 * by a build declaring 16 runs 12→13, 13→14, 14→15 and 15→16. The 8→9 step lives in a static
 * field, and the rest are anonymous classes built inline.
 */
package melsatro.co.uk.infinivocgm.room_db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.alarm.dao.AlarmDao;
import app.alarm.dao.AlarmOperateLogDao;
import app.alarm.dao.BaseDao;
import app.alarm.dao.CarbsEventDao;
import app.alarm.dao.HiLoUnitDao;
import app.alarm.dao.DevicePowerLowDao;
import app.alarm.dao.InsulinDaoBase;
import app.alarm.dao.MedicationDaoBase;
import app.alarm.dao.NoCalibrationBgDao;
import app.alarm.dao.TransmitterBuckledExceptionDao;
import app.alarm.dao.SportsEventDao;
import app.alarm.dao.StorageMarker;

public abstract class InfinovoDb extends RoomDatabase {
	/**
	 * Volatile so that a thread seeing a non-null value also sees the fully built database; the
	 * unlocked first check in getInstance depends on this.
	 */
	public static volatile InfinovoDb instance;

	/**
	 * Creates the alarm operation log and device low-power tables and adds session, transmitter
	 * and timing columns to the reading, session and event tables; as a static field it is added
	 * to the builder at the 8→9 slot of the chain.
	 */
	public static final Migration migration8To9 = new Migration(8,9)
	{
		@Override
		public void migrate(SupportSQLiteDatabase database)
		{
			SupportSQLiteDatabase frameworkDb = database;
			// After migrating, Room compares each table with the schema it expects from the
			// entity, so column names, types, nullability and primary key here must match the
			// entity class; a mismatch makes opening the database throw.
			frameworkDb.execSQL("CREATE TABLE `alarm_operate_log_table` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
					"`timestamp` INTEGER NOT NULL," +
					"`opDateTime` TEXT, " +
					"`operate_type` TEXT, " +
					"`operate_second_type` TEXT, " +
					"`operate_value` REAL NOT NULL, " +
					"`synced` INTEGER NOT NULL)");

			frameworkDb.execSQL("CREATE TABLE `device_power_low_table` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
					"`transmitterId` TEXT," +
					"`startTime` INTEGER NOT NULL, " +
					"`startTimeString` TEXT, " +
					"`readTime` TEXT, " +
					"`country` TEXT, " +
					"`power` TEXT, " +
					"`usedDay` INTEGER NOT NULL, " +
					"`usedHour` INTEGER NOT NULL, " +
					"`synced` INTEGER NOT NULL)");

			// SQLite accepts ADD COLUMN with NOT NULL only when a non-null default is given, so
			// existing readings take startTime 0 and isAbnormal 0.
			frameworkDb.execSQL("ALTER TABLE 'bg_readings_table'  ADD COLUMN 'startTime' INTEGER NOT NULL DEFAULT 0 ");
			frameworkDb.execSQL("ALTER TABLE 'bg_readings_table'  ADD COLUMN 'isAbnormal' INTEGER NOT NULL DEFAULT 0 ");

			// The alarm table and five other event tables each gain sessionId and startTime,
			// defaulting to 0, plus a transmitterId that stays null on old rows; alarms also get
			// isHistory, while the other five get addOrEditOrDelFlag.
			frameworkDb.execSQL("ALTER TABLE 'patient_alarms_events'  ADD COLUMN 'sessionId' INTEGER NOT NULL DEFAULT 0 ");
			frameworkDb.execSQL("ALTER TABLE 'patient_alarms_events'   ADD COLUMN 'transmitterId' TEXT ");
			frameworkDb.execSQL("ALTER TABLE 'patient_alarms_events'   ADD COLUMN 'startTime' INTEGER NOT NULL DEFAULT 0 ");
			frameworkDb.execSQL("ALTER TABLE 'patient_alarms_events'   ADD COLUMN 'isHistory' INTEGER NOT NULL DEFAULT 0 ");

			frameworkDb.execSQL("ALTER TABLE 'patient_carbs_events'  ADD COLUMN 'sessionId' INTEGER NOT NULL DEFAULT 0 ");
			frameworkDb.execSQL("ALTER TABLE 'patient_carbs_events'   ADD COLUMN 'transmitterId' TEXT ");
			frameworkDb.execSQL("ALTER TABLE 'patient_carbs_events'   ADD COLUMN 'startTime' INTEGER NOT NULL DEFAULT 0 ");
			frameworkDb.execSQL("ALTER TABLE 'patient_carbs_events'   ADD COLUMN 'addOrEditOrDelFlag' INTEGER NOT NULL DEFAULT 0 ");

			frameworkDb.execSQL("ALTER TABLE 'patient_insulin_events'  ADD COLUMN 'sessionId' INTEGER NOT NULL DEFAULT 0 ");
			frameworkDb.execSQL("ALTER TABLE 'patient_insulin_events'   ADD COLUMN 'transmitterId' TEXT ");
			frameworkDb.execSQL("ALTER TABLE 'patient_insulin_events'   ADD COLUMN 'startTime' INTEGER NOT NULL DEFAULT 0 ");
			frameworkDb.execSQL("ALTER TABLE 'patient_insulin_events'   ADD COLUMN 'addOrEditOrDelFlag' INTEGER NOT NULL DEFAULT 0 ");

			frameworkDb.execSQL("ALTER TABLE 'patient_sports_events'  ADD COLUMN 'sessionId' INTEGER NOT NULL DEFAULT 0 ");
			frameworkDb.execSQL("ALTER TABLE 'patient_sports_events'   ADD COLUMN 'transmitterId' TEXT ");
			frameworkDb.execSQL("ALTER TABLE 'patient_sports_events'   ADD COLUMN 'startTime' INTEGER NOT NULL DEFAULT 0 ");
			frameworkDb.execSQL("ALTER TABLE 'patient_sports_events'   ADD COLUMN 'addOrEditOrDelFlag' INTEGER NOT NULL DEFAULT 0 ");

			frameworkDb.execSQL("ALTER TABLE 'patient_medication_events'  ADD COLUMN 'sessionId' INTEGER NOT NULL DEFAULT 0 ");
			frameworkDb.execSQL("ALTER TABLE 'patient_medication_events'   ADD COLUMN 'transmitterId' TEXT ");
			frameworkDb.execSQL("ALTER TABLE 'patient_medication_events'   ADD COLUMN 'startTime' INTEGER NOT NULL DEFAULT 0 ");
			frameworkDb.execSQL("ALTER TABLE 'patient_medication_events'   ADD COLUMN 'addOrEditOrDelFlag' INTEGER NOT NULL DEFAULT 0 ");

			frameworkDb.execSQL("ALTER TABLE 'no_calibration_bg_events'  ADD COLUMN 'sessionId' INTEGER NOT NULL DEFAULT 0 ");
			frameworkDb.execSQL("ALTER TABLE 'no_calibration_bg_events'   ADD COLUMN 'transmitterId' TEXT ");
			frameworkDb.execSQL("ALTER TABLE 'no_calibration_bg_events'   ADD COLUMN 'startTime' INTEGER NOT NULL DEFAULT 0 ");
			frameworkDb.execSQL("ALTER TABLE 'no_calibration_bg_events'   ADD COLUMN 'addOrEditOrDelFlag' INTEGER NOT NULL DEFAULT 0 ");

			// These text columns have no default, so sessions stored before this step read them as
			// null.
			frameworkDb.execSQL("ALTER TABLE 'cgm_session_table'  ADD COLUMN 'transmitterMac' TEXT ");
			frameworkDb.execSQL("ALTER TABLE 'cgm_session_table'  ADD COLUMN 'transmitterFirmwareVersion' TEXT ");
			frameworkDb.execSQL("ALTER TABLE 'cgm_session_table'  ADD COLUMN 'transmitterSoftwareVersion' TEXT ");
		}
	};

	public abstract NoCalibrationBgDao getNoCalibrationBgDao();
	public abstract CarbsEventDao getCarbsEventDao();
	public abstract DevicePowerLowDao getDevicePowerLowDao();
	public abstract HiLoUnitDao getHiLoUnitDao();
	public abstract StorageMarker getSensorSessionDao();
	public abstract AlarmDao getPatientAlarmEventDao();
	public abstract MedicationDaoBase getMedicationEventDao();
	public abstract InsulinDaoBase getInsulinEventDao();
	public abstract AlarmOperateLogDao getAlarmOperateLogDao();
	public abstract BaseDao getBgReadingDao();
	public abstract SportsEventDao getSportsEventDao();
	public abstract TransmitterBuckledExceptionDao getTransmitterBuckledExceptionDao();

	/**
	 * Returns the same instance on every call; the context is used only on the first build, so
	 * contexts passed by later callers are ignored.
	 */
	public static InfinovoDb getInstance(final Context context)
	{
		if (instance == null)
		{
			// The second null check inside the lock stops two threads that both passed the first
			// check from building two databases.
			synchronized (InfinovoDb.class)
			{
				if (instance == null) {
					// The application context is used so the long-lived database refers to the
					// application rather than to the activity or service passed in.
					Context applicationContext = context.getApplicationContext();
					RoomDatabase.Builder<InfinovoDb> builder = Room.databaseBuilder(applicationContext, InfinovoDb.class,
					"infinovo_database");
					// Each addMigrations call registers one step; Room links the steps by their
					// start and end versions, so the order of these calls does not set the order
					// in which they run.
					builder.addMigrations(new Migration(1,2)
					{
						public void migrate(SupportSQLiteDatabase database)
						{
							database.execSQL("CREATE TABLE `patient_alarms_events` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `bgReading` REAL NOT NULL, `date` TEXT, `id` TEXT, `pid` TEXT, `alarmType` INTEGER NOT NULL, `synced` INTEGER NOT NULL, `isSnoozed` INTEGER NOT NULL, `snoozeTime` INTEGER NOT NULL, `isDismissed` INTEGER NOT NULL)");
						}
					});
					builder.addMigrations(new Migration(2,3)
					{
						public void migrate(SupportSQLiteDatabase database)
						{
							// Readings already stored get trend -100.0 rather than a computed
							// value.
							database.execSQL("ALTER TABLE 'bg_readings_table' ADD COLUMN 'trend' DOUBLE NOT NULL DEFAULT -100.0");
						}
					});
					builder.addMigrations(new Migration(3,4)
					{
						public void migrate(SupportSQLiteDatabase database)
						{
							database.execSQL("ALTER TABLE 'bg_readings_table' ADD COLUMN 'readingCurrent' DOUBLE NOT NULL DEFAULT 0");
						}
					});
					builder.addMigrations(new Migration(4,5)
					{
						public void migrate(SupportSQLiteDatabase database)
						{
							SupportSQLiteDatabase frameworkDb = database;
							// Adds the medication and sports event tables; neither has session
							// columns until the 8→9 step or zone columns until the 12→15 steps.
							frameworkDb.execSQL("CREATE TABLE `patient_medication_events` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `nearestBgValue` REAL NOT NULL, `medicationName` TEXT, `amount` REAL NOT NULL, `date` TEXT, `id` TEXT, `pid` TEXT, `type` TEXT, `medicationType` TEXT, `medicationTypeName` TEXT, `synced` INTEGER NOT NULL)");
							frameworkDb.execSQL("CREATE TABLE `patient_sports_events` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `nearestBgValue` REAL NOT NULL, `steps` INTEGER NOT NULL, `date` TEXT, `id` TEXT, `pid` TEXT, `type` TEXT, `sportType` TEXT, `sportTypeName` TEXT, `synced` INTEGER NOT NULL)");
						}
					});
					builder.addMigrations(new Migration(5,6)
					{
						public void migrate(SupportSQLiteDatabase database)
						{
							// Here the defaults sit in the table definition, so inserts that omit
							// unitsOfMeasure or synced also get 0.
							database.execSQL("CREATE TABLE `bg_readings_high_low_unit_table` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `highThreshold` REAL NOT NULL, `lowThreshold` REAL NOT NULL, `unitsOfMeasure` INTEGER  NOT NULL DEFAULT 0, `synced` INTEGER NOT NULL DEFAULT 0)");
						}
					});
					builder.addMigrations(new Migration(6,7)
					{
						public void migrate(SupportSQLiteDatabase database)
						{
							SupportSQLiteDatabase frameworkDb = database;
							// Existing threshold rows get highAlarmValue 0, and existing alarms
							// get alarmHappenTime 0.
							frameworkDb.execSQL("ALTER TABLE 'bg_readings_high_low_unit_table' ADD COLUMN 'highAlarmValue' DOUBLE NOT NULL DEFAULT 0");
							frameworkDb.execSQL("ALTER TABLE 'patient_alarms_events' ADD COLUMN 'alarmHappenTime' INTEGER NOT NULL DEFAULT 0");
						}
					});
					builder.addMigrations(new Migration(7,8)
					{
						public void migrate(SupportSQLiteDatabase database)
						{
							SupportSQLiteDatabase frameworkDb = database;
							// no_calibration_bg_events has the same column layout as the
							// medication table, with its name and type columns renamed; alarms
							// also gain snoozeDuration, defaulting to 0.
							frameworkDb.execSQL("CREATE TABLE `no_calibration_bg_events` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `nearestBgValue` REAL NOT NULL, `noCalibrationBgName` TEXT, `amount` REAL NOT NULL, `date` TEXT, `id` TEXT, `pid` TEXT, `type` TEXT, `noCalibrationBgType` TEXT, `noCalibrationBgTypeName` TEXT, `synced` INTEGER NOT NULL)");
							frameworkDb.execSQL("ALTER TABLE 'patient_alarms_events' ADD COLUMN 'snoozeDuration' INTEGER NOT NULL DEFAULT 0");
						}
					});
					// Without this line the chain would have a gap at 8→9, so any file older than
					// version 9 could not be upgraded past it; with no fallback set on the
					// builder, opening would then fail.
					builder.addMigrations(migration8To9);

					builder.addMigrations(new Migration(9,10)
					{
						@Override
						public void migrate(SupportSQLiteDatabase database)
						{
							// Alarms recorded before this step read as isAlarmed 0.
							database.execSQL("ALTER TABLE 'patient_alarms_events' ADD COLUMN 'isAlarmed' INTEGER NOT NULL DEFAULT 0");
						}
					});

					builder.addMigrations(new Migration(10,11)
					{
						@Override
						public void migrate(SupportSQLiteDatabase database)
						{
							// Existing readings get isWaitShow 0; the next step adds
							// isGetInHistory the same way.
							database.execSQL("ALTER TABLE 'bg_readings_table' ADD COLUMN 'isWaitShow' INTEGER NOT NULL DEFAULT 0");
						}
					});

					builder.addMigrations(new Migration(11,12)
					{
						@Override
						public void migrate(SupportSQLiteDatabase database)
						{
							database.execSQL("ALTER TABLE 'bg_readings_table' ADD COLUMN 'isGetInHistory' INTEGER NOT NULL DEFAULT 0");
						}
					});

					builder.addMigrations(new Migration(12,13)
					{
						@Override
						public void migrate(SupportSQLiteDatabase database)
						{
							SupportSQLiteDatabase frameworkDb = database;
							// Adds an integer timeZone to the session table, the readings table
							// and all six event tables, with -50 for every row already stored; the
							// next two steps add startTimeZone and dataTimeZone to the same eight
							// tables as DOUBLE, with the same -50 default.
							frameworkDb.execSQL("ALTER TABLE 'cgm_session_table' ADD COLUMN 'timeZone' INTEGER NOT NULL DEFAULT -50");
							frameworkDb.execSQL("ALTER TABLE 'bg_readings_table' ADD COLUMN 'timeZone' INTEGER NOT NULL DEFAULT -50");
							frameworkDb.execSQL("ALTER TABLE 'patient_insulin_events' ADD COLUMN 'timeZone' INTEGER NOT NULL DEFAULT -50");

							frameworkDb.execSQL("ALTER TABLE 'patient_carbs_events' ADD COLUMN 'timeZone' INTEGER NOT NULL DEFAULT -50");
							frameworkDb.execSQL("ALTER TABLE 'patient_alarms_events' ADD COLUMN 'timeZone' INTEGER NOT NULL DEFAULT -50");
							frameworkDb.execSQL("ALTER TABLE 'patient_medication_events' ADD COLUMN 'timeZone' INTEGER NOT NULL DEFAULT -50");
							frameworkDb.execSQL("ALTER TABLE 'patient_sports_events' ADD COLUMN 'timeZone' INTEGER NOT NULL DEFAULT -50");
							frameworkDb.execSQL("ALTER TABLE 'no_calibration_bg_events' ADD COLUMN 'timeZone' INTEGER NOT NULL DEFAULT -50");
						}
					});

					builder.addMigrations(new Migration(13,14)
					{
						@Override
						public void migrate(SupportSQLiteDatabase database)
						{
							SupportSQLiteDatabase frameworkDb = database;
							// Same eight tables as the previous step, but declared DOUBLE, so
							// values with a fractional part can be stored.
							frameworkDb.execSQL("ALTER TABLE 'cgm_session_table' ADD COLUMN 'startTimeZone' DOUBLE NOT NULL DEFAULT -50");
							frameworkDb.execSQL("ALTER TABLE 'bg_readings_table' ADD COLUMN 'startTimeZone' DOUBLE NOT NULL DEFAULT -50");
							frameworkDb.execSQL("ALTER TABLE 'patient_insulin_events' ADD COLUMN 'startTimeZone' DOUBLE NOT NULL DEFAULT -50");

							frameworkDb.execSQL("ALTER TABLE 'patient_carbs_events' ADD COLUMN 'startTimeZone' DOUBLE NOT NULL DEFAULT -50");
							frameworkDb.execSQL("ALTER TABLE 'patient_alarms_events' ADD COLUMN 'startTimeZone' DOUBLE NOT NULL DEFAULT -50");
							frameworkDb.execSQL("ALTER TABLE 'patient_medication_events' ADD COLUMN 'startTimeZone' DOUBLE NOT NULL DEFAULT -50");
							frameworkDb.execSQL("ALTER TABLE 'patient_sports_events' ADD COLUMN 'startTimeZone' DOUBLE NOT NULL DEFAULT -50");
							frameworkDb.execSQL("ALTER TABLE 'no_calibration_bg_events' ADD COLUMN 'startTimeZone' DOUBLE NOT NULL DEFAULT -50");
						}
					});

					builder.addMigrations(new Migration(14,15)
					{
						@Override
						public void migrate(SupportSQLiteDatabase database)
						{
							SupportSQLiteDatabase frameworkDb = database;
							frameworkDb.execSQL("ALTER TABLE 'cgm_session_table' ADD COLUMN 'dataTimeZone' DOUBLE NOT NULL DEFAULT -50");
							frameworkDb.execSQL("ALTER TABLE 'bg_readings_table' ADD COLUMN 'dataTimeZone' DOUBLE NOT NULL DEFAULT -50");
							frameworkDb.execSQL("ALTER TABLE 'patient_insulin_events' ADD COLUMN 'dataTimeZone' DOUBLE NOT NULL DEFAULT -50");

							frameworkDb.execSQL("ALTER TABLE 'patient_carbs_events' ADD COLUMN 'dataTimeZone' DOUBLE NOT NULL DEFAULT -50");
							frameworkDb.execSQL("ALTER TABLE 'patient_alarms_events' ADD COLUMN 'dataTimeZone' DOUBLE NOT NULL DEFAULT -50");
							frameworkDb.execSQL("ALTER TABLE 'patient_medication_events' ADD COLUMN 'dataTimeZone' DOUBLE NOT NULL DEFAULT -50");
							frameworkDb.execSQL("ALTER TABLE 'patient_sports_events' ADD COLUMN 'dataTimeZone' DOUBLE NOT NULL DEFAULT -50");
							frameworkDb.execSQL("ALTER TABLE 'no_calibration_bg_events' ADD COLUMN 'dataTimeZone' DOUBLE NOT NULL DEFAULT -50");
						}
					});

					builder.addMigrations(new Migration(15,16)
					{
						@Override
						public void migrate(SupportSQLiteDatabase database)
						{
							SupportSQLiteDatabase frameworkDb = database;
							// Old readings get isHistoryExport 0, waitUpload 0, cv -1 and
							// abnormalType 0.
							frameworkDb.execSQL("ALTER TABLE 'bg_readings_table' ADD COLUMN 'isHistoryExport' INTEGER NOT NULL DEFAULT 0");
							frameworkDb.execSQL("ALTER TABLE 'bg_readings_table' ADD COLUMN 'waitUpload' INTEGER NOT NULL DEFAULT 0");
							frameworkDb.execSQL("ALTER TABLE 'bg_readings_table' ADD COLUMN 'cv' DOUBLE NOT NULL DEFAULT -1");
							frameworkDb.execSQL("ALTER TABLE 'bg_readings_table' ADD COLUMN 'abnormalType' INTEGER NOT NULL DEFAULT 0");

							// factoryCode and transmitterSerialNumber are null on old sessions,
							// while isFault and abnormalType default to 0.
							frameworkDb.execSQL("ALTER TABLE 'cgm_session_table' ADD COLUMN 'factoryCode' TEXT");
							frameworkDb.execSQL("ALTER TABLE 'cgm_session_table' ADD COLUMN 'transmitterSerialNumber' TEXT");
							frameworkDb.execSQL("ALTER TABLE 'cgm_session_table' ADD COLUMN 'isFault' INTEGER NOT NULL DEFAULT 0");
							frameworkDb.execSQL("ALTER TABLE 'cgm_session_table' ADD COLUMN 'abnormalType' INTEGER NOT NULL DEFAULT 0");


							// IF NOT EXISTS lets this statement succeed when the table is already
							// present, unlike the plain CREATE TABLE in earlier steps; the ALTER
							// statements above still fail if their column already exists.
							// recordTimestamp and startTimestamp are the only nullable INTEGER
							// columns in this table.
							frameworkDb.execSQL("CREATE TABLE IF NOT EXISTS `transmitter_buckled_exception_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
									"`idWithSession` INTEGER NOT NULL, " +
									"`idWithSessionUpdate` INTEGER NOT NULL, " +
									"`idWithSessionLatest` INTEGER NOT NULL, " +
									"`clickType` INTEGER NOT NULL, " +
									"`recordTime` TEXT, " +
									"`recordTimestamp` INTEGER, " +
									"`startTime` TEXT, " +
									"`startTimestamp` INTEGER, " +
									"`transmitterId` TEXT, " +
									"`sensorId` TEXT, " +
									"`isSync` INTEGER NOT NULL)");

						}
					});

					// Turns off Room's check that throws when a query runs on the main thread, so
					// DAO calls made there block that thread instead of failing.
					builder.allowMainThreadQueries();
					// Assigned only after build returns, so other threads never see a partly built
					// database through the volatile field.
					instance = (InfinovoDb) builder.build();
				}
			}
		}
		return instance;
	}
}
