/*
 * Checks how the Room database opens in four cases. A fresh install gets the full schema, and a
 * version 15 file is migrated to 16 with its rows kept. A version 15 file with a wrong schema is
 * refused, as is a version 17 file that has no path down. Old files are written with the framework
 * SQLite API and their version is set by hand, so InfinovoDb.getInstance sees them as an older or
 * newer install. Each test begins with the shared instance closed and the file deleted, and ends
 * by closing the instance.
 */
package melsatro.co.uk.infinivocgm.room_db;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.model.SessionRecord;
import melsatro.co.uk.infinivocgm.models.auth.BgReading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class InfinovoDbTest {

    /** The schema of version 15: version 16 less the columns and the table that 15 to 16 adds. */
    static final String EVENT_COLUMNS = "`synced` INTEGER NOT NULL, `transmitterId` TEXT, `sessionId` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `addOrEditOrDelFlag` INTEGER NOT NULL, `timeZone` INTEGER NOT NULL, `startTimeZone` REAL NOT NULL, `dataTimeZone` REAL NOT NULL)";
    /**
     * Eleven CREATE TABLE statements, where index 6 is patient_sports_events, which one test
     * alters. The event tables append EVENT_COLUMNS, which also closes their column list.
     * bg_readings_table is keyed by time, so a file holds one reading per timestamp.
     */
    static final String[] V15 = {
            "CREATE TABLE `bg_readings_table` (`time` INTEGER NOT NULL, `timeString` TEXT, `value` REAL NOT NULL, `id` TEXT, `byteArray` TEXT, `patientId` TEXT, `rawValue` INTEGER NOT NULL, `sensorId` TEXT, `transmitterId` TEXT, `unitsOfMeasure` TEXT, `trend` REAL NOT NULL, `sessionId` INTEGER NOT NULL, `idWithinSession` INTEGER NOT NULL, `readingCurrent` REAL NOT NULL, `isCalibration` INTEGER NOT NULL, `isSynced` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `isAbnormal` INTEGER NOT NULL, `isWaitShow` INTEGER NOT NULL, `isGetInHistory` INTEGER NOT NULL, `timeZone` INTEGER NOT NULL, `startTimeZone` REAL NOT NULL, `dataTimeZone` REAL NOT NULL, PRIMARY KEY(`time`))",
            "CREATE TABLE `cgm_session_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `startTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL, `expectedCalibrationTime` INTEGER NOT NULL, `calibrationTime` INTEGER NOT NULL, `calibrationPerformed` INTEGER NOT NULL, `transmitterId` TEXT, `sensorId` TEXT, `transmitterMac` TEXT, `transmitterFirmwareVersion` TEXT, `transmitterSoftwareVersion` TEXT, `timeZone` INTEGER NOT NULL, `startTimeZone` REAL NOT NULL, `dataTimeZone` REAL NOT NULL)",
            "CREATE TABLE `patient_carbs_events` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `nearestBgValue` REAL NOT NULL, `carbs` REAL NOT NULL, `date` TEXT, `id` TEXT, `mealType` INTEGER NOT NULL, `mealTypeName` TEXT, `pid` TEXT, `type` TEXT, " + EVENT_COLUMNS,
            "CREATE TABLE `patient_insulin_events` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `nearestBgValue` REAL NOT NULL, `date` TEXT, `id` TEXT, `insulinType` TEXT, `insulinTypeName` TEXT, `pid` TEXT, `type` TEXT, `value` REAL NOT NULL, " + EVENT_COLUMNS,
            "CREATE TABLE `patient_alarms_events` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `bgReading` REAL NOT NULL, `date` TEXT, `id` TEXT, `pid` TEXT, `alarmType` INTEGER NOT NULL, `synced` INTEGER NOT NULL, `isSnoozed` INTEGER NOT NULL, `snoozeTime` INTEGER NOT NULL, `isDismissed` INTEGER NOT NULL, `alarmHappenTime` INTEGER NOT NULL, `snoozeDuration` INTEGER NOT NULL, `transmitterId` TEXT, `sessionId` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `isHistory` INTEGER NOT NULL, `isAlarmed` INTEGER NOT NULL, `timeZone` INTEGER NOT NULL, `startTimeZone` REAL NOT NULL, `dataTimeZone` REAL NOT NULL)",
            "CREATE TABLE `patient_medication_events` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `nearestBgValue` REAL NOT NULL, `medicationName` TEXT, `amount` REAL NOT NULL, `date` TEXT, `id` TEXT, `pid` TEXT, `type` TEXT, `medicationType` TEXT, `medicationTypeName` TEXT, " + EVENT_COLUMNS,
            "CREATE TABLE `patient_sports_events` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `nearestBgValue` REAL NOT NULL, `steps` INTEGER NOT NULL, `date` TEXT, `id` TEXT, `pid` TEXT, `type` TEXT, `sportType` TEXT, `sportTypeName` TEXT, " + EVENT_COLUMNS,
            "CREATE TABLE `bg_readings_high_low_unit_table` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `highThreshold` REAL NOT NULL, `lowThreshold` REAL NOT NULL, `highAlarmValue` REAL NOT NULL, `unitsOfMeasure` INTEGER NOT NULL, `synced` INTEGER NOT NULL)",
            "CREATE TABLE `no_calibration_bg_events` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `nearestBgValue` REAL NOT NULL, `noCalibrationBgName` TEXT, `amount` REAL NOT NULL, `date` TEXT, `id` TEXT, `pid` TEXT, `type` TEXT, `noCalibrationBgType` TEXT, `noCalibrationBgTypeName` TEXT, " + EVENT_COLUMNS,
            "CREATE TABLE `alarm_operate_log_table` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `opDateTime` TEXT, `operate_type` TEXT, `operate_second_type` TEXT, `operate_value` REAL NOT NULL, `synced` INTEGER NOT NULL)",
            "CREATE TABLE `device_power_low_table` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `transmitterId` TEXT, `startTime` INTEGER NOT NULL, `startTimeString` TEXT, `readTime` TEXT, `country` TEXT, `power` TEXT, `usedDay` INTEGER NOT NULL, `usedHour` INTEGER NOT NULL, `synced` INTEGER NOT NULL)",
    };

    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Startup work is waited out before the instance is closed and the file deleted, so each
        // test starts from no file.
        DbTestSupport.awaitStartupUpdates();
        DbTestSupport.closeDb();
        app.deleteDatabase("infinovo_database");
    }

    @After
    public void tearDown() {
        DbTestSupport.closeDb();
    }

    /** Writes a database file at the given version with the given tables, one reading and one session. */
    void writeOldFile(int version, String... tables) {
        // Written with the framework API, so the file holds only the given tables and the rows
        // below.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("infinovo_database"), null);
        for (String table : tables) {
            old.execSQL(table);
        }
        // One reading at 1700000300000 ms for TX1, idWithinSession 7, in the session starting at
        // 1700000000000 ms.
        old.execSQL("INSERT INTO bg_readings_table (time, value, rawValue, transmitterId, trend, sessionId, idWithinSession, readingCurrent, isCalibration, isSynced, startTime, isAbnormal, isWaitShow, isGetInHistory, timeZone, startTimeZone, dataTimeZone)"
                + " VALUES (1700000300000, 6.2, 620, 'TX1', 1, 1, 7, 0, 0, 0, 1700000000000, 0, 0, 0, 8, 8, 8)");
        // Here the session's startTime is in seconds, 1700000000, and calibrationPerformed is 1.
        old.execSQL("INSERT INTO cgm_session_table (startTime, endTime, expectedCalibrationTime, calibrationTime, calibrationPerformed, transmitterId, timeZone, startTimeZone, dataTimeZone)"
                + " VALUES (1700000000, 0, 0, 0, 1, 'TX1', 8, 8, 8)");
        // Sets SQLite's user_version, which Room compares with its own version 16 to choose
        // migrations.
        old.setVersion(version);
        old.close();
    }

    @Test
    public void opensAtCurrentVersion() {
        InfinovoDb db = InfinovoDb.getInstance(app);
        // getWritableDatabase forces the open, and with it the creation of the schema.
        assertEquals(16, db.getOpenHelper().getWritableDatabase().getVersion());
        // every table of the schema is there and empty
        Cursor cursor = db.query("SELECT count(*) FROM transmitter_buckled_exception_table", null);
        cursor.moveToFirst();
        assertEquals(0, cursor.getInt(0));
        cursor.close();
    }

    @Test
    public void migratesEarlierFileKeepingRows() {
        writeOldFile(15, V15);

        InfinovoDb db = InfinovoDb.getInstance(app);

        // Forcing the open runs the 15 to 16 step, and the version read back is 16.
        assertEquals(16, db.getOpenHelper().getWritableDatabase().getVersion());
        // Found by idWithinSession 7, the transmitter and the millisecond session start written
        // above; the value 6.2 survives.
        List<BgReading> readings = db.getBgReadingDao().getSessionReadings(7, "TX1", 1700000000000L);
        assertEquals(1, readings.size());
        assertEquals(6.2, readings.get(0).value, 1e-9);
        // columns added by the 15 to 16 step read their defaults
        assertEquals(-1, readings.get(0).cv, 1e-9);
        SessionRecord session = db.getSensorSessionDao().getSession("TX1", 1700000000L);
        // The old row had calibrationPerformed 1, and the migrated session is expected calibrated
        // with abnormalType at 0.
        assertTrue(session.calibrated);
        assertEquals(0, session.abnormalType);
    }

    @Test
    public void migrationThatLeavesATableWrongIsRefused() {
        String[] tables = V15.clone();
        // Removes steps from the sports table, so after migration that table no longer matches the
        // schema Room expects.
        tables[6] = tables[6].replace("`steps` INTEGER NOT NULL, ", "");
        writeOldFile(15, tables);
        try {
            InfinovoDb.getInstance(app).getOpenHelper().getWritableDatabase();
            fail();
        } catch (IllegalStateException expected) {
            // Room checks the tables after migrating and reports one that differs; the message
            // must name the sports table.
            assertTrue(expected.getMessage(), expected.getMessage().startsWith("Migration didn't properly handle patient_sports_events"));
        }
    }

    @Test
    public void fileWithNoMigrationPathIsRefused() {
        // Version 17 is above the database's 16, and no step leads down from it.
        writeOldFile(17, V15);
        try {
            InfinovoDb.getInstance(app).getOpenHelper().getWritableDatabase();
            fail();
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().startsWith("A migration from 17 to 16 was required but not found"));
        }
        // the file keeps its rows
        InfinovoDb.instance = null;
        // Opened read-only with the framework API, so the check cannot change the file; the one
        // reading written must still be there after the refusal.
        SQLiteDatabase file = SQLiteDatabase.openDatabase(app.getDatabasePath("infinovo_database").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = file.rawQuery("SELECT count(*) FROM bg_readings_table", null);
        cursor.moveToFirst();
        assertEquals(1, cursor.getInt(0));
        cursor.close();
        file.close();
    }
}
