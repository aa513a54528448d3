/*
 * Takes over the upgrade step of a Room-managed SQLite database that holds twelve fixed tables.
 * onUpgrade asks the configuration's migration container for a path between the two versions. When
 * a path exists, it removes Room FTS sync triggers, runs each step in order, and then compares the
 * live schema of the twelve tables, one after another, with column lists written out inline. Only
 * when every table matches does it stamp room_master_table through createRoomMasterTable. With no
 * configuration or no path, it either throws, when migration is required, or drops the twelve
 * tables and lets Delegate.createAllTables rebuild them; the two fields set by the constructor are
 * the only state onUpgrade reads.
 */
package app.db.migration;

import android.database.Cursor;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.Migration;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Moves the database between versions. It applies a chain of registered steps, checks all twelve
 * tables against the schema listed in onUpgrade, and then records the identity hash. It rebuilds
 * from scratch only when no chain exists and migration is not required.
 */
public class CgmMigration extends RoomOpenHelper {
    /**
     * Public and not final, so it can be replaced after construction. onUpgrade reads it afresh on
     * each call, at both of its branch points, and a null value skips the migration path and ends
     * in the required-migration exception.
     */
    public DatabaseConfiguration mDatabase;

    /**
     * Used only by the fallback branch of onUpgrade, which calls its createAllTables after
     * dropping the twelve tables.
     */
    public final Delegate mDelegate;

    /**
     * The delegate must not be null, because its version is read before anything else. The
     * database may be null, but onUpgrade then always throws.
     */
    public CgmMigration(DatabaseConfiguration cgmDatabase, Delegate delegate, String identityHash, String legacyIdentityHash) {
        // The configuration, delegate and both hashes also go to RoomOpenHelper. The identityHash
        // argument is not what createRoomMasterTable writes, because that method uses its own
        // literal.
        super(cgmDatabase, delegate, identityHash, legacyIdentityHash);
        this.mDatabase = cgmDatabase;
        this.mDelegate = delegate;
    }

    /**
     * Overrides Room's upgrade handling. Any run that gets a non-null path either returns after
     * all twelve tables pass validation or throws, so it never falls through to the
     * drop-and-recreate code at the end. Only a null configuration or a null path reaches that
     * code. An exception from a migration step, from TableInfo.read or from a failed check leaves
     * onUpgrade before the identity hash is written.
     */
    @Override
    public void onUpgrade(SupportSQLiteDatabase sqliteDatabase, int oldVersion, int newVersion) {
        // Read into a local so that the null test and the migrationContainer lookup both see the
        // same configuration object.
        DatabaseConfiguration cgmDatabase = this.mDatabase;
        // A null configuration goes straight to the check at the end, whose null test throws.
        if (cgmDatabase != null) {
            // Holds the Migration objects registered for this database; only the result of
            // findMigrationPath is used from it.
            RoomDatabase.MigrationContainer migrationContainer = cgmDatabase.migrationContainer;
            // The path from oldVersion to newVersion through the registered migrations. Upgrades
            // take the largest step that does not pass newVersion; equal versions give an empty
            // path, so trigger removal, schema validation and the master table write still run.
            List list = migrationContainer.findMigrationPath(oldVersion, newVersion);
            // Null means no chain of registered steps connects the two versions, and control falls
            // to the fallback below. Any non-null list, however short, commits onUpgrade to
            // trigger cleanup and full validation, which ends in either a return or an exception.
            if (list != null) {
                // Trigger names are collected here, and the cursor is closed, before any DROP
                // runs, so sqlite_master is not changed while the query over it is still being
                // read.
                ArrayList<String> arrayList2 = new ArrayList<>();
                // A second name for the same database object. Trigger work goes through it while
                // the migration steps use sqliteDatabase, so both act on the same database.
                SupportSQLiteDatabase frameworkSqliteDatabase = sqliteDatabase;
                // Lists every trigger in the database, on any table; filtering by name happens
                // afterwards in Java, not in the SQL.
                Cursor cursor = frameworkSqliteDatabase.query(new SimpleSQLiteQuery("SELECT name FROM sqlite_master WHERE type = 'trigger'"));
                try {
                    // With no triggers the loop body never runs, the list stays empty, and the
                    // drop loop below does nothing.
                    while (cursor.moveToNext()) {
                        // Column 0 is name, the only column the query selects.
                        arrayList2.add(cursor.getString(0));
                    }
                } finally {
                    // Runs even if moveToNext or getString throws, so the cursor is released
                    // before the exception leaves onUpgrade.
                    cursor.close();
                }
                /**清除room_fts_content_sync_触发器*/
                for (String triggerName : arrayList2) {
                    // A case-sensitive prefix test. A name such as
                    // room_fts_content_sync_notes_BEFORE_UPDATE is dropped, while a trigger named
                    // notes_audit is kept.
                    if (triggerName.startsWith("room_fts_content_sync_")) {
                        // The name is appended exactly as read from sqlite_master. IF EXISTS keeps
                        // the statement from failing when that trigger is already gone.
                        String sql = "DROP TRIGGER IF EXISTS " + triggerName;
                        // Each matching trigger gets its own statement. A failure here throws out
                        // of onUpgrade before any migration step has run.
                        frameworkSqliteDatabase.execSQL(sql);
                    }
                }
                // Steps run in the order findMigrationPath returned them, and all of them run
                // after the trigger cleanup. For a path 1 to 2 to 3, the step from 1 to 2 runs
                // before the step from 2 to 3. If any step throws, the later steps and every table
                // check are skipped.
                for (Migration migrationStep : (List<Migration>) list) {
                    migrationStep.migrate(sqliteDatabase);
                }
                // Expected columns for bg_readings_table. The capacity 27 equals the number of
                // columns put below and is only a sizing hint, so adding a column without changing
                // it still works. TableInfo.Column takes name, declared type, notNull and
                // primary-key position; time, the only column with position 1, is the table's sole
                // primary key.
                HashMap<String, TableInfo.Column> hashMap = new HashMap<>(27);
                hashMap.put("time", new TableInfo.Column("time", "INTEGER", true, 1));
                // notNull is false for every TEXT column in this table and true for every INTEGER
                // and REAL column, so only the TEXT columns may hold null.
                hashMap.put("timeString", new TableInfo.Column("timeString", "TEXT", false, 0));
                hashMap.put("value", new TableInfo.Column("value", "REAL", true, 0));
                // Named id but not the key: it is a nullable TEXT column, and the key is time.
                hashMap.put("id", new TableInfo.Column("id", "TEXT", false, 0));
                hashMap.put("byteArray", new TableInfo.Column("byteArray", "TEXT", false, 0));
                hashMap.put("patientId", new TableInfo.Column("patientId", "TEXT", false, 0));
                hashMap.put("rawValue", new TableInfo.Column("rawValue", "INTEGER", true, 0));
                hashMap.put("sensorId", new TableInfo.Column("sensorId", "TEXT", false, 0));
                hashMap.put("transmitterId", new TableInfo.Column("transmitterId", "TEXT", false, 0));
                // unitsOfMeasure is TEXT in this table but INTEGER in
                // bg_readings_high_low_unit_table. Each check compares against its own map, so the
                // two must be kept apart.
                hashMap.put("unitsOfMeasure", new TableInfo.Column("unitsOfMeasure", "TEXT", false, 0));
                hashMap.put("trend", new TableInfo.Column("trend", "REAL", true, 0));
                hashMap.put("sessionId", new TableInfo.Column("sessionId", "INTEGER", true, 0));
                hashMap.put("idWithinSession", new TableInfo.Column("idWithinSession", "INTEGER", true, 0));
                hashMap.put("readingCurrent", new TableInfo.Column("readingCurrent", "REAL", true, 0));
                hashMap.put("isCalibration", new TableInfo.Column("isCalibration", "INTEGER", true, 0));
                hashMap.put("isSynced", new TableInfo.Column("isSynced", "INTEGER", true, 0));
                hashMap.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0));
                hashMap.put("isAbnormal", new TableInfo.Column("isAbnormal", "INTEGER", true, 0));
                hashMap.put("isWaitShow", new TableInfo.Column("isWaitShow", "INTEGER", true, 0));
                hashMap.put("isGetInHistory", new TableInfo.Column("isGetInHistory", "INTEGER", true, 0));
                // timeZone is INTEGER while startTimeZone and dataTimeZone are REAL. The same
                // trio, with the same types, recurs in every table here that carries time zones,
                // and a type changed in one map must match the live table or that check fails.
                hashMap.put("timeZone", new TableInfo.Column("timeZone", "INTEGER", true, 0));
                hashMap.put("startTimeZone", new TableInfo.Column("startTimeZone", "REAL", true, 0));
                hashMap.put("dataTimeZone", new TableInfo.Column("dataTimeZone", "REAL", true, 0));
                hashMap.put("isHistoryExport", new TableInfo.Column("isHistoryExport", "INTEGER", true, 0));
                hashMap.put("waitUpload", new TableInfo.Column("waitUpload", "INTEGER", true, 0));
                hashMap.put("cv", new TableInfo.Column("cv", "REAL", true, 0));
                hashMap.put("abnormalType", new TableInfo.Column("abnormalType", "INTEGER", true, 0));
                // No foreign keys are expected. The comparison covers foreign keys, so a live
                // table that declares one fails the check.
                HashSet hashSet = new HashSet(0);
                // No indices are expected either. An index found on the live table makes the two
                // TableInfo objects unequal.
                HashSet<TableInfo.Index> hashSet2 = new HashSet<>(0);
                // The name given here must match the live table name exactly for equals to
                // succeed.
                TableInfo tableInfo = new TableInfo("bg_readings_table", hashMap, hashSet, hashSet2);
                // Reads the table as it exists after the migration steps. An absent table reads
                // back with no columns, so it fails the comparison rather than being skipped.
                TableInfo tableInfo2 = TableInfo.read(sqliteDatabase, "bg_readings_table");
                // Columns are compared by name, notNull, primary-key role and SQLite type affinity
                // rather than exact type spelling. Each later table is checked only inside the
                // success branch of the one before, so the first mismatch throws and the tables
                // after it are never read. The order, bg_readings_table first and
                // transmitter_buckled_exception_table last, matches the DROP order in the
                // fallback.
                if (tableInfo.equals(tableInfo2)) {
                    // cgm_session_table, 18 columns. Its key is id as an INTEGER, unlike
                    // bg_readings_table, where id is nullable TEXT.
                    HashMap<String, TableInfo.Column> hashMap2 = new HashMap<>(18);
                    hashMap2.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                    hashMap2.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0));
                    hashMap2.put("endTime", new TableInfo.Column("endTime", "INTEGER", true, 0));
                    hashMap2.put("expectedCalibrationTime", new TableInfo.Column("expectedCalibrationTime", "INTEGER", true, 0));
                    hashMap2.put("calibrationTime", new TableInfo.Column("calibrationTime", "INTEGER", true, 0));
                    hashMap2.put("calibrationPerformed", new TableInfo.Column("calibrationPerformed", "INTEGER", true, 0));
                    hashMap2.put("transmitterId", new TableInfo.Column("transmitterId", "TEXT", false, 0));
                    hashMap2.put("sensorId", new TableInfo.Column("sensorId", "TEXT", false, 0));
                    hashMap2.put("transmitterMac", new TableInfo.Column("transmitterMac", "TEXT", false, 0));
                    hashMap2.put("transmitterFirmwareVersion", new TableInfo.Column("transmitterFirmwareVersion", "TEXT", false, 0));
                    hashMap2.put("transmitterSoftwareVersion", new TableInfo.Column("transmitterSoftwareVersion", "TEXT", false, 0));
                    hashMap2.put("timeZone", new TableInfo.Column("timeZone", "INTEGER", true, 0));
                    hashMap2.put("startTimeZone", new TableInfo.Column("startTimeZone", "REAL", true, 0));
                    hashMap2.put("dataTimeZone", new TableInfo.Column("dataTimeZone", "REAL", true, 0));
                    hashMap2.put("factoryCode", new TableInfo.Column("factoryCode", "TEXT", false, 0));
                    hashMap2.put("transmitterSerialNumber", new TableInfo.Column("transmitterSerialNumber", "TEXT", false, 0));
                    // isFault and abnormalType are not-null INTEGER columns; abnormalType has the
                    // same definition in bg_readings_table.
                    hashMap2.put("isFault", new TableInfo.Column("isFault", "INTEGER", true, 0));
                    hashMap2.put("abnormalType", new TableInfo.Column("abnormalType", "INTEGER", true, 0));
                    HashSet hashSet3 = new HashSet(0);
                    HashSet<TableInfo.Index> hashSet4 = new HashSet<>(0);
                    TableInfo tableInfo3 = new TableInfo("cgm_session_table", hashMap2, hashSet3, hashSet4);
                    TableInfo tableInfo4 = TableInfo.read(sqliteDatabase, "cgm_session_table");
                    if (tableInfo3.equals(tableInfo4)) {
                        // patient_carbs_events, 18 columns. dbId is the INTEGER key and id is a
                        // separate nullable TEXT column; the same split appears in every later
                        // table keyed by dbId that also has an id column.
                        HashMap<String, TableInfo.Column> hashMap3 = new HashMap<>(18);
                        hashMap3.put("dbId", new TableInfo.Column("dbId", "INTEGER", true, 1));
                        hashMap3.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
                        hashMap3.put("nearestBgValue", new TableInfo.Column("nearestBgValue", "REAL", true, 0));
                        hashMap3.put("carbs", new TableInfo.Column("carbs", "REAL", true, 0));
                        hashMap3.put("date", new TableInfo.Column("date", "TEXT", false, 0));
                        hashMap3.put("id", new TableInfo.Column("id", "TEXT", false, 0));
                        hashMap3.put("mealType", new TableInfo.Column("mealType", "INTEGER", true, 0));
                        hashMap3.put("mealTypeName", new TableInfo.Column("mealTypeName", "TEXT", false, 0));
                        hashMap3.put("pid", new TableInfo.Column("pid", "TEXT", false, 0));
                        hashMap3.put("type", new TableInfo.Column("type", "TEXT", false, 0));
                        hashMap3.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0));
                        hashMap3.put("transmitterId", new TableInfo.Column("transmitterId", "TEXT", false, 0));
                        hashMap3.put("sessionId", new TableInfo.Column("sessionId", "INTEGER", true, 0));
                        hashMap3.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0));
                        // addOrEditOrDelFlag is a not-null INTEGER. It appears in the carbs,
                        // insulin, medication, sports and no-calibration tables, but not in
                        // patient_alarms_events.
                        hashMap3.put("addOrEditOrDelFlag", new TableInfo.Column("addOrEditOrDelFlag", "INTEGER", true, 0));
                        hashMap3.put("timeZone", new TableInfo.Column("timeZone", "INTEGER", true, 0));
                        hashMap3.put("startTimeZone", new TableInfo.Column("startTimeZone", "REAL", true, 0));
                        hashMap3.put("dataTimeZone", new TableInfo.Column("dataTimeZone", "REAL", true, 0));
                        HashSet hashSet5 = new HashSet(0);
                        HashSet<TableInfo.Index> hashSet6 = new HashSet<>(0);
                        TableInfo tableInfo5 = new TableInfo("patient_carbs_events", hashMap3, hashSet5, hashSet6);
                        TableInfo tableInfo6 = TableInfo.read(sqliteDatabase, "patient_carbs_events");
                        if (tableInfo5.equals(tableInfo6)) {
                            // patient_insulin_events, 18 columns. Its value column is a not-null
                            // REAL; the only other table with a column named value is
                            // bg_readings_table.
                            HashMap<String, TableInfo.Column> hashMap4 = new HashMap<>(18);
                            hashMap4.put("dbId", new TableInfo.Column("dbId", "INTEGER", true, 1));
                            hashMap4.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
                            hashMap4.put("nearestBgValue", new TableInfo.Column("nearestBgValue", "REAL", true, 0));
                            hashMap4.put("date", new TableInfo.Column("date", "TEXT", false, 0));
                            hashMap4.put("id", new TableInfo.Column("id", "TEXT", false, 0));
                            hashMap4.put("insulinType", new TableInfo.Column("insulinType", "TEXT", false, 0));
                            hashMap4.put("insulinTypeName", new TableInfo.Column("insulinTypeName", "TEXT", false, 0));
                            hashMap4.put("pid", new TableInfo.Column("pid", "TEXT", false, 0));
                            hashMap4.put("type", new TableInfo.Column("type", "TEXT", false, 0));
                            hashMap4.put("value", new TableInfo.Column("value", "REAL", true, 0));
                            hashMap4.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0));
                            hashMap4.put("transmitterId", new TableInfo.Column("transmitterId", "TEXT", false, 0));
                            hashMap4.put("sessionId", new TableInfo.Column("sessionId", "INTEGER", true, 0));
                            hashMap4.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0));
                            hashMap4.put("addOrEditOrDelFlag", new TableInfo.Column("addOrEditOrDelFlag", "INTEGER", true, 0));
                            hashMap4.put("timeZone", new TableInfo.Column("timeZone", "INTEGER", true, 0));
                            hashMap4.put("startTimeZone", new TableInfo.Column("startTimeZone", "REAL", true, 0));
                            hashMap4.put("dataTimeZone", new TableInfo.Column("dataTimeZone", "REAL", true, 0));
                            HashSet hashSet7 = new HashSet(0);
                            HashSet<TableInfo.Index> hashSet8 = new HashSet<>(0);
                            TableInfo tableInfo7 = new TableInfo("patient_insulin_events", hashMap4, hashSet7, hashSet8);
                            TableInfo tableInfo8 = TableInfo.read(sqliteDatabase, "patient_insulin_events");
                            if (tableInfo7.equals(tableInfo8)) {
                                // patient_alarms_events, 21 columns. It has no type or
                                // addOrEditOrDelFlag column and stores alarmType as a not-null
                                // INTEGER.
                                HashMap<String, TableInfo.Column> hashMap5 = new HashMap<>(21);
                                hashMap5.put("dbId", new TableInfo.Column("dbId", "INTEGER", true, 1));
                                hashMap5.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
                                // Named bgReading here, where the other event tables use
                                // nearestBgValue; both are not-null REAL.
                                hashMap5.put("bgReading", new TableInfo.Column("bgReading", "REAL", true, 0));
                                hashMap5.put("date", new TableInfo.Column("date", "TEXT", false, 0));
                                hashMap5.put("id", new TableInfo.Column("id", "TEXT", false, 0));
                                hashMap5.put("pid", new TableInfo.Column("pid", "TEXT", false, 0));
                                hashMap5.put("alarmType", new TableInfo.Column("alarmType", "INTEGER", true, 0));
                                hashMap5.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0));
                                hashMap5.put("isSnoozed", new TableInfo.Column("isSnoozed", "INTEGER", true, 0));
                                // snoozeTime, alarmHappenTime and snoozeDuration are not-null
                                // INTEGER columns. For a step that adds such a column with ALTER
                                // TABLE to pass this check, the column must be NOT NULL, which
                                // SQLite accepts only with a non-null default.
                                hashMap5.put("snoozeTime", new TableInfo.Column("snoozeTime", "INTEGER", true, 0));
                                hashMap5.put("isDismissed", new TableInfo.Column("isDismissed", "INTEGER", true, 0));
                                hashMap5.put("alarmHappenTime", new TableInfo.Column("alarmHappenTime", "INTEGER", true, 0));
                                hashMap5.put("snoozeDuration", new TableInfo.Column("snoozeDuration", "INTEGER", true, 0));
                                hashMap5.put("transmitterId", new TableInfo.Column("transmitterId", "TEXT", false, 0));
                                hashMap5.put("sessionId", new TableInfo.Column("sessionId", "INTEGER", true, 0));
                                hashMap5.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0));
                                // isHistory and isAlarmed are not-null INTEGER columns that no
                                // other table checked here declares.
                                hashMap5.put("isHistory", new TableInfo.Column("isHistory", "INTEGER", true, 0));
                                hashMap5.put("isAlarmed", new TableInfo.Column("isAlarmed", "INTEGER", true, 0));
                                hashMap5.put("timeZone", new TableInfo.Column("timeZone", "INTEGER", true, 0));
                                hashMap5.put("startTimeZone", new TableInfo.Column("startTimeZone", "REAL", true, 0));
                                hashMap5.put("dataTimeZone", new TableInfo.Column("dataTimeZone", "REAL", true, 0));
                                HashSet hashSet9 = new HashSet(0);
                                HashSet<TableInfo.Index> hashSet10 = new HashSet<>(0);
                                TableInfo tableInfo9 = new TableInfo("patient_alarms_events", hashMap5, hashSet9, hashSet10);
                                TableInfo tableInfo10 = TableInfo.read(sqliteDatabase, "patient_alarms_events");
                                if (tableInfo9.equals(tableInfo10)) {
                                    // patient_medication_events, 19 columns. amount is a not-null
                                    // REAL, and medicationType and medicationTypeName are nullable
                                    // TEXT.
                                    HashMap<String, TableInfo.Column> hashMap6 = new HashMap<>(19);
                                    hashMap6.put("dbId", new TableInfo.Column("dbId", "INTEGER", true, 1));
                                    hashMap6.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
                                    hashMap6.put("nearestBgValue", new TableInfo.Column("nearestBgValue", "REAL", true, 0));
                                    hashMap6.put("medicationName", new TableInfo.Column("medicationName", "TEXT", false, 0));
                                    hashMap6.put("amount", new TableInfo.Column("amount", "REAL", true, 0));
                                    hashMap6.put("date", new TableInfo.Column("date", "TEXT", false, 0));
                                    hashMap6.put("id", new TableInfo.Column("id", "TEXT", false, 0));
                                    hashMap6.put("pid", new TableInfo.Column("pid", "TEXT", false, 0));
                                    hashMap6.put("type", new TableInfo.Column("type", "TEXT", false, 0));
                                    hashMap6.put("medicationType", new TableInfo.Column("medicationType", "TEXT", false, 0));
                                    hashMap6.put("medicationTypeName", new TableInfo.Column("medicationTypeName", "TEXT", false, 0));
                                    hashMap6.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0));
                                    hashMap6.put("transmitterId", new TableInfo.Column("transmitterId", "TEXT", false, 0));
                                    hashMap6.put("sessionId", new TableInfo.Column("sessionId", "INTEGER", true, 0));
                                    hashMap6.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0));
                                    hashMap6.put("addOrEditOrDelFlag", new TableInfo.Column("addOrEditOrDelFlag", "INTEGER", true, 0));
                                    hashMap6.put("timeZone", new TableInfo.Column("timeZone", "INTEGER", true, 0));
                                    hashMap6.put("startTimeZone", new TableInfo.Column("startTimeZone", "REAL", true, 0));
                                    hashMap6.put("dataTimeZone", new TableInfo.Column("dataTimeZone", "REAL", true, 0));
                                    HashSet hashSet11 = new HashSet(0);
                                    HashSet<TableInfo.Index> hashSet12 = new HashSet<>(0);
                                    TableInfo tableInfo11 = new TableInfo("patient_medication_events", hashMap6, hashSet11, hashSet12);
                                    TableInfo tableInfo12 = TableInfo.read(sqliteDatabase, "patient_medication_events");
                                    if (tableInfo11.equals(tableInfo12)) {
                                        // patient_sports_events, 18 columns. steps is a not-null
                                        // INTEGER, and sportType and sportTypeName are nullable
                                        // TEXT.
                                        HashMap<String, TableInfo.Column> hashMap7 = new HashMap<>(18);
                                        hashMap7.put("dbId", new TableInfo.Column("dbId", "INTEGER", true, 1));
                                        hashMap7.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
                                        hashMap7.put("nearestBgValue", new TableInfo.Column("nearestBgValue", "REAL", true, 0));
                                        hashMap7.put("steps", new TableInfo.Column("steps", "INTEGER", true, 0));
                                        hashMap7.put("date", new TableInfo.Column("date", "TEXT", false, 0));
                                        hashMap7.put("id", new TableInfo.Column("id", "TEXT", false, 0));
                                        hashMap7.put("pid", new TableInfo.Column("pid", "TEXT", false, 0));
                                        hashMap7.put("type", new TableInfo.Column("type", "TEXT", false, 0));
                                        hashMap7.put("sportType", new TableInfo.Column("sportType", "TEXT", false, 0));
                                        hashMap7.put("sportTypeName", new TableInfo.Column("sportTypeName", "TEXT", false, 0));
                                        hashMap7.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0));
                                        hashMap7.put("transmitterId", new TableInfo.Column("transmitterId", "TEXT", false, 0));
                                        hashMap7.put("sessionId", new TableInfo.Column("sessionId", "INTEGER", true, 0));
                                        hashMap7.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0));
                                        hashMap7.put("addOrEditOrDelFlag", new TableInfo.Column("addOrEditOrDelFlag", "INTEGER", true, 0));
                                        hashMap7.put("timeZone", new TableInfo.Column("timeZone", "INTEGER", true, 0));
                                        hashMap7.put("startTimeZone", new TableInfo.Column("startTimeZone", "REAL", true, 0));
                                        hashMap7.put("dataTimeZone", new TableInfo.Column("dataTimeZone", "REAL", true, 0));
                                        HashSet hashSet13 = new HashSet(0);
                                        HashSet<TableInfo.Index> hashSet14 = new HashSet<>(0);
                                        TableInfo tableInfo13 = new TableInfo("patient_sports_events", hashMap7, hashSet13, hashSet14);
                                        TableInfo tableInfo14 = TableInfo.read(sqliteDatabase, "patient_sports_events");
                                        if (tableInfo13.equals(tableInfo14)) {
                                            // bg_readings_high_low_unit_table, 6 columns, with no
                                            // time-zone, session or transmitter columns. The three
                                            // threshold values are not-null REAL.
                                            HashMap<String, TableInfo.Column> hashMap8 = new HashMap<>(6);
                                            hashMap8.put("dbId", new TableInfo.Column("dbId", "INTEGER", true, 1));
                                            hashMap8.put("highThreshold", new TableInfo.Column("highThreshold", "REAL", true, 0));
                                            hashMap8.put("lowThreshold", new TableInfo.Column("lowThreshold", "REAL", true, 0));
                                            hashMap8.put("highAlarmValue", new TableInfo.Column("highAlarmValue", "REAL", true, 0));
                                            hashMap8.put("unitsOfMeasure", new TableInfo.Column("unitsOfMeasure", "INTEGER", true, 0));
                                            hashMap8.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0));
                                            HashSet hashSet15 = new HashSet(0);
                                            HashSet<TableInfo.Index> hashSet16 = new HashSet<>(0);
                                            TableInfo tableInfo15 = new TableInfo("bg_readings_high_low_unit_table", hashMap8, hashSet15, hashSet16);
                                            TableInfo tableInfo16 = TableInfo.read(sqliteDatabase, "bg_readings_high_low_unit_table");
                                            if (tableInfo15.equals(tableInfo16)) {
                                                // no_calibration_bg_events, 19 columns, laid out
                                                // column for column like patient_medication_events,
                                                // with the noCalibrationBg names in place of the
                                                // medication ones.
                                                HashMap<String, TableInfo.Column> hashMap9 = new HashMap<>(19);
                                                hashMap9.put("dbId", new TableInfo.Column("dbId", "INTEGER", true, 1));
                                                hashMap9.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
                                                hashMap9.put("nearestBgValue", new TableInfo.Column("nearestBgValue", "REAL", true, 0));
                                                hashMap9.put("noCalibrationBgName", new TableInfo.Column("noCalibrationBgName", "TEXT", false, 0));
                                                hashMap9.put("amount", new TableInfo.Column("amount", "REAL", true, 0));
                                                hashMap9.put("date", new TableInfo.Column("date", "TEXT", false, 0));
                                                hashMap9.put("id", new TableInfo.Column("id", "TEXT", false, 0));
                                                hashMap9.put("pid", new TableInfo.Column("pid", "TEXT", false, 0));
                                                hashMap9.put("type", new TableInfo.Column("type", "TEXT", false, 0));
                                                hashMap9.put("noCalibrationBgType", new TableInfo.Column("noCalibrationBgType", "TEXT", false, 0));
                                                hashMap9.put("noCalibrationBgTypeName", new TableInfo.Column("noCalibrationBgTypeName", "TEXT", false, 0));
                                                hashMap9.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0));
                                                hashMap9.put("transmitterId", new TableInfo.Column("transmitterId", "TEXT", false, 0));
                                                hashMap9.put("sessionId", new TableInfo.Column("sessionId", "INTEGER", true, 0));
                                                hashMap9.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0));
                                                hashMap9.put("addOrEditOrDelFlag", new TableInfo.Column("addOrEditOrDelFlag", "INTEGER", true, 0));
                                                hashMap9.put("timeZone", new TableInfo.Column("timeZone", "INTEGER", true, 0));
                                                hashMap9.put("startTimeZone", new TableInfo.Column("startTimeZone", "REAL", true, 0));
                                                hashMap9.put("dataTimeZone", new TableInfo.Column("dataTimeZone", "REAL", true, 0));
                                                HashSet hashSet17 = new HashSet(0);
                                                HashSet<TableInfo.Index> hashSet18 = new HashSet<>(0);
                                                TableInfo tableInfo17 = new TableInfo("no_calibration_bg_events", hashMap9, hashSet17, hashSet18);
                                                TableInfo tableInfo18 = TableInfo.read(sqliteDatabase, "no_calibration_bg_events");
                                                if (tableInfo17.equals(tableInfo18)) {
                                                    // alarm_operate_log_table, 7 columns, with
                                                    // snake_case names such as operate_type. Names are
                                                    // compared exactly, so the live columns must keep
                                                    // the underscores.
                                                    HashMap<String, TableInfo.Column> hashMap10 = new HashMap<>(7);
                                                    hashMap10.put("dbId", new TableInfo.Column("dbId", "INTEGER", true, 1));
                                                    hashMap10.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
                                                    hashMap10.put("opDateTime", new TableInfo.Column("opDateTime", "TEXT", false, 0));
                                                    hashMap10.put("operate_type", new TableInfo.Column("operate_type", "TEXT", false, 0));
                                                    hashMap10.put("operate_second_type", new TableInfo.Column("operate_second_type", "TEXT", false, 0));
                                                    hashMap10.put("operate_value", new TableInfo.Column("operate_value", "REAL", true, 0));
                                                    hashMap10.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0));
                                                    HashSet hashSet19 = new HashSet(0);
                                                    HashSet<TableInfo.Index> hashSet20 = new HashSet<>(0);
                                                    TableInfo tableInfo19 = new TableInfo("alarm_operate_log_table", hashMap10, hashSet19, hashSet20);
                                                    TableInfo tableInfo20 = TableInfo.read(sqliteDatabase, "alarm_operate_log_table");
                                                    if (tableInfo19.equals(tableInfo20)) {
                                                        // device_power_low_table, 10 columns. power is
                                                        // stored as nullable TEXT, while usedDay and
                                                        // usedHour are not-null INTEGER.
                                                        HashMap<String, TableInfo.Column> hashMap11 = new HashMap<>(10);
                                                        hashMap11.put("dbId", new TableInfo.Column("dbId", "INTEGER", true, 1));
                                                        hashMap11.put("transmitterId", new TableInfo.Column("transmitterId", "TEXT", false, 0));
                                                        hashMap11.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0));
                                                        hashMap11.put("startTimeString", new TableInfo.Column("startTimeString", "TEXT", false, 0));
                                                        hashMap11.put("readTime", new TableInfo.Column("readTime", "TEXT", false, 0));
                                                        hashMap11.put("country", new TableInfo.Column("country", "TEXT", false, 0));
                                                        hashMap11.put("power", new TableInfo.Column("power", "TEXT", false, 0));
                                                        hashMap11.put("usedDay", new TableInfo.Column("usedDay", "INTEGER", true, 0));
                                                        hashMap11.put("usedHour", new TableInfo.Column("usedHour", "INTEGER", true, 0));
                                                        hashMap11.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0));
                                                        HashSet hashSet21 = new HashSet(0);
                                                        HashSet<TableInfo.Index> hashSet22 = new HashSet<>(0);
                                                        TableInfo tableInfo21 = new TableInfo("device_power_low_table", hashMap11, hashSet21, hashSet22);
                                                        TableInfo tableInfo22 = TableInfo.read(sqliteDatabase, "device_power_low_table");
                                                        if (tableInfo21.equals(tableInfo22)) {
                                                            // transmitter_buckled_exception_table, 12 columns.
                                                            // Unlike the other tables, startTime is TEXT,
                                                            // recordTimestamp and startTimestamp are INTEGER
                                                            // columns that may be null, and the sync flag is
                                                            // named isSync rather than synced.
                                                            HashMap<String, TableInfo.Column> hashMap12 = new HashMap<>(12);
                                                            hashMap12.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                                                            hashMap12.put("idWithSession", new TableInfo.Column("idWithSession", "INTEGER", true, 0));
                                                            hashMap12.put("clickType", new TableInfo.Column("clickType", "INTEGER", true, 0));
                                                            hashMap12.put("idWithSessionUpdate", new TableInfo.Column("idWithSessionUpdate", "INTEGER", true, 0));
                                                            hashMap12.put("idWithSessionLatest", new TableInfo.Column("idWithSessionLatest", "INTEGER", true, 0));
                                                            hashMap12.put("recordTime", new TableInfo.Column("recordTime", "TEXT", false, 0));
                                                            hashMap12.put("recordTimestamp", new TableInfo.Column("recordTimestamp", "INTEGER", false, 0));
                                                            hashMap12.put("startTime", new TableInfo.Column("startTime", "TEXT", false, 0));
                                                            hashMap12.put("startTimestamp", new TableInfo.Column("startTimestamp", "INTEGER", false, 0));
                                                            hashMap12.put("transmitterId", new TableInfo.Column("transmitterId", "TEXT", false, 0));
                                                            hashMap12.put("sensorId", new TableInfo.Column("sensorId", "TEXT", false, 0));
                                                            hashMap12.put("isSync", new TableInfo.Column("isSync", "INTEGER", true, 0));
                                                            HashSet hashSet23 = new HashSet(0);
                                                            HashSet<TableInfo.Index> hashSet24 = new HashSet<>(0);
                                                            TableInfo tableInfo23 = new TableInfo("transmitter_buckled_exception_table", hashMap12, hashSet23, hashSet24);
                                                            TableInfo tableInfo24 = TableInfo.read(sqliteDatabase, "transmitter_buckled_exception_table");
                                                            if (tableInfo23.equals(tableInfo24)) {
                                                                // Reached only when all twelve tables matched. The
                                                                // identity hash is written last, so any failed check
                                                                // leaves it unwritten.
                                                                createRoomMasterTable(sqliteDatabase);
                                                                // Returning here keeps this run away from the
                                                                // drop-and-recreate code after the outer if.
                                                                return;
                                                            }
                                                            // Each throw embeds the expected and found TableInfo
                                                            // strings, so both column lists appear side by side.
                                                            // The text in parentheses is a fixed literal,
                                                            // separate from the maps above. Reaching this line
                                                            // means the eleven tables before it had matched.
                                                            throw new IllegalStateException("Migration didn't properly handle transmitter_buckled_exception_table(melsatro.co.uk.infinivocgm.models.auth.TransmitterBuckledExceptionModel).\n Expected:\n" + tableInfo23 + "\n Found:\n" + tableInfo24);
                                                        }
                                                        // Reached when device_power_low_table differs; the
                                                        // ten tables before it had already matched.
                                                        throw new IllegalStateException("Migration didn't properly handle device_power_low_table(melsatro.co.uk.infinivocgm.models.auth.DevicePowerLowModel).\n Expected:\n" + tableInfo21 + "\n Found:\n" + tableInfo22);
                                                    }
                                                    throw new IllegalStateException("Migration didn't properly handle alarm_operate_log_table(melsatro.co.uk.infinivocgm.models.auth.AlarmOpterateLogModel).\n Expected:\n" + tableInfo19 + "\n Found:\n" + tableInfo20);
                                                }
                                                throw new IllegalStateException("Migration didn't properly handle no_calibration_bg_events(melsatro.co.uk.infinivocgm.models.auth.PatientNoCalibrationBg).\n Expected:\n" + tableInfo17 + "\n Found:\n" + tableInfo18);
                                            }
                                            throw new IllegalStateException("Migration didn't properly handle bg_readings_high_low_unit_table(melsatro.co.uk.infinivocgm.models.auth.BgreadingHiLoUnitModel).\n Expected:\n" + tableInfo15 + "\n Found:\n" + tableInfo16);
                                        }
                                        throw new IllegalStateException("Migration didn't properly handle patient_sports_events(melsatro.co.uk.infinivocgm.models.auth.PatientSportsEvent).\n Expected:\n" + tableInfo13 + "\n Found:\n" + tableInfo14);
                                    }
                                    throw new IllegalStateException("Migration didn't properly handle patient_medication_events(melsatro.co.uk.infinivocgm.models.auth.PatientMedicationEvent).\n Expected:\n" + tableInfo11 + "\n Found:\n" + tableInfo12);
                                }
                                throw new IllegalStateException("Migration didn't properly handle patient_alarms_events(melsatro.co.uk.infinivocgm.models.auth.PatientAlarmEvent).\n Expected:\n" + tableInfo9 + "\n Found:\n" + tableInfo10);
                            }
                            throw new IllegalStateException("Migration didn't properly handle patient_insulin_events(melsatro.co.uk.infinivocgm.models.auth.PatientInsulinEvent).\n Expected:\n" + tableInfo7 + "\n Found:\n" + tableInfo8);
                        }
                        throw new IllegalStateException("Migration didn't properly handle patient_carbs_events(melsatro.co.uk.infinivocgm.models.auth.PatientCarbsEvent).\n Expected:\n" + tableInfo5 + "\n Found:\n" + tableInfo6);
                    }
                    throw new IllegalStateException("Migration didn't properly handle cgm_session_table(melsatro.co.uk.infinivocgm.models.CgmSessionModel).\n Expected:\n" + tableInfo3 + "\n Found:\n" + tableInfo4);
                }
                // Thrown when the first table, bg_readings_table, does not match; none of the
                // other eleven has been read by then.
                throw new IllegalStateException("Migration didn't properly handle bg_readings_table(melsatro.co.uk.infinivocgm.models.auth.BgReading).\n Expected:\n" + tableInfo + "\n Found:\n" + tableInfo2);
            }
        }
        // No migration path was applied: recreate all tables unless a migration is required
        DatabaseConfiguration cgmDatabase2 = this.mDatabase;
        // Throws when there is no configuration, or when the configuration has requireMigration
        // set. For example, a move from 3 to 5 with no registered path and requireMigration true
        // reports "A migration from 3 to 5 was required but not found".
        if (cgmDatabase2 == null || cgmDatabase2.requireMigration) {
            throw new IllegalStateException("A migration from " + oldVersion + " to " + newVersion + " was required but not found. Please provide the necessary Migration path via RoomDatabase.Builder.addMigration(Migration ...) or allow for destructive migrations via one of the RoomDatabase.Builder.fallbackToDestructiveMigration* methods.");
        }
        // Another name for the same database, used for the drops below.
        SupportSQLiteDatabase frameworkSqliteDatabase2 = sqliteDatabase;
        // Drops the same twelve tables, in the same order, that the success branch validates, and
        // their rows are lost. Tables outside this list, including room_master_table, are left as
        // they are. SQLite also removes any trigger attached to a dropped table, and IF EXISTS
        // lets a table that never existed pass without error.
        frameworkSqliteDatabase2.execSQL("DROP TABLE IF EXISTS `bg_readings_table`");
        frameworkSqliteDatabase2.execSQL("DROP TABLE IF EXISTS `cgm_session_table`");
        frameworkSqliteDatabase2.execSQL("DROP TABLE IF EXISTS `patient_carbs_events`");
        frameworkSqliteDatabase2.execSQL("DROP TABLE IF EXISTS `patient_insulin_events`");
        frameworkSqliteDatabase2.execSQL("DROP TABLE IF EXISTS `patient_alarms_events`");
        frameworkSqliteDatabase2.execSQL("DROP TABLE IF EXISTS `patient_medication_events`");
        frameworkSqliteDatabase2.execSQL("DROP TABLE IF EXISTS `patient_sports_events`");
        frameworkSqliteDatabase2.execSQL("DROP TABLE IF EXISTS `bg_readings_high_low_unit_table`");
        frameworkSqliteDatabase2.execSQL("DROP TABLE IF EXISTS `no_calibration_bg_events`");
        frameworkSqliteDatabase2.execSQL("DROP TABLE IF EXISTS `alarm_operate_log_table`");
        frameworkSqliteDatabase2.execSQL("DROP TABLE IF EXISTS `device_power_low_table`");
        frameworkSqliteDatabase2.execSQL("DROP TABLE IF EXISTS `transmitter_buckled_exception_table`");
        // Recreates the tables through the delegate. This branch writes no identity hash itself;
        // createRoomMasterTable is called only from the validation branch.
        this.mDelegate.createAllTables(sqliteDatabase);
    }

    /**
     * Calling it again changes nothing more. CREATE TABLE IF NOT EXISTS skips an existing table,
     * and INSERT OR REPLACE on the fixed key 42 overwrites the same row instead of adding another,
     * so the table keeps a single row.
     */
    public final void createRoomMasterTable(SupportSQLiteDatabase sqliteDatabase) {
        SupportSQLiteDatabase frameworkSqliteDatabase = sqliteDatabase;
        // id is the INTEGER PRIMARY KEY, so the insert below finds and replaces the row by that
        // key.
        frameworkSqliteDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash is a fixed string literal concatenated into the SQL, not the identityHash
        // passed to the constructor. Changing the stored hash means editing this literal.
        frameworkSqliteDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + "238ecdd4e1919b4241d3f4589328c669" + "')");
    }

    /**
     * Subclasses supply the schema version through the constructor and the table creation that the
     * fallback branch of onUpgrade relies on.
     */
    public static abstract class Delegate extends RoomOpenHelper.Delegate {
        /**
         * version is handed to RoomOpenHelper.Delegate unchanged.
         */
        public Delegate(int version) {
            super(version);
        }

        /**
         * Must create every table the fallback dropped, because it is the only call in onUpgrade
         * that puts them back. It receives the same database that onUpgrade was given.
         */
        public abstract void createAllTables(SupportSQLiteDatabase sqliteDatabase);
    }
}
