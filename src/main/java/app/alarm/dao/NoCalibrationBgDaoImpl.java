/*
 * Writes PatientNoCalibrationBg rows to no_calibration_bg_events through Room. The constructor
 * builds four statements that share one database: an insert and a full-row update that each bind
 * all nineteen entity fields in column order, a delete by dbId, and an update that fills in
 * transmitterId and startTime on rows that have neither. update() wraps the full-row update in a
 * transaction; the other statements are held as fields on this object. The query classes read back
 * through the same database field.
 */
package app.alarm.dao;

import melsatro.co.uk.infinivocgm.models.auth.PatientNoCalibrationBg;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings({"unchecked", "deprecation"})
public final class NoCalibrationBgDaoImpl implements NoCalibrationBgDao {
    // Shared by every adapter and statement below, and read directly by the query classes to open
    // cursors.
    public final RoomDatabase database;

    public final EntityInsertionAdapter insertionAdapter;

    public final EntityDeletionOrUpdateAdapter updateAdapter;

    public final SharedSQLiteStatement deleteStatement;

    public final SharedSQLiteStatement updateNoTransmitterIdStatement;

    public NoCalibrationBgDaoImpl(RoomDatabase database) {
        this.database = database;

        // bind() fills parameters in the exact order of the column list, dbId at 1 through
        // dataTimeZone at 19, so a schema change must touch the SQL and bind() together.
        this.insertionAdapter = new EntityInsertionAdapter<PatientNoCalibrationBg>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) sends a dbId of 0 as NULL, so an unset key is not written as 0; any
                // other dbId is stored as given. OR ABORT makes a constraint conflict throw.
                return "INSERT OR ABORT INTO `no_calibration_bg_events`(`dbId`,`timestamp`,`nearestBgValue`,`noCalibrationBgName`,`amount`" +
                        ",`date`,`id`,`pid`,`type`,`noCalibrationBgType`,`noCalibrationBgTypeName`" +
                        ",`synced`,`transmitterId`,`sessionId`,`startTime`,`addOrEditOrDelFlag`,`timeZone`" +
                        ",`startTimeZone`,`dataTimeZone`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PatientNoCalibrationBg value) {
                stmt.bindLong(1,value.dbId);
                stmt.bindLong(2,value.timestamp);
                stmt.bindDouble(3,value.nearestBgValue);
                // Each nullable String is bound as SQL NULL when it is null, since a null cannot
                // be passed to bindString.
                if (value.noCalibrationBgName == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4,value.noCalibrationBgName);
                }
                stmt.bindDouble(5,value.amount);
                if (value.date == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6,value.date);
                }
                if (value.id == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7,value.id);
                }
                if (value.pid == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8,value.pid);
                }
                if (value.type == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9,value.type);
                }
                if (value.noCalibrationBgType == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10,value.noCalibrationBgType);
                }
                if (value.noCalibrationBgTypeName == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11,value.noCalibrationBgTypeName);
                }
                // The boolean is stored as 1 or 0; the query classes read any non-zero value back
                // as true, so the value survives a round trip.
                stmt.bindLong(12,value.synced?1L:0L);
                if (value.transmitterId == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13,value.transmitterId);
                }
                stmt.bindLong(14,value.sessionId);
                stmt.bindLong(15,value.startTime);
                stmt.bindLong(16,value.addOrEditOrDelFlag);
                stmt.bindLong(17,value.timeZone);
                stmt.bindDouble(18,value.startTimeZone);
                stmt.bindDouble(19,value.dataTimeZone);
            }
        };

        // Rewrites every column of the row whose dbId equals the bean's dbId. If no row has that
        // dbId, nothing changes and no error is raised.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<PatientNoCalibrationBg>(database) {
            @Override
            public String createQuery() {
                // SET includes dbId itself; since it gets the same value as the WHERE clause, the
                // key stays unchanged. OR ABORT makes a constraint conflict throw.
                return "UPDATE OR ABORT `no_calibration_bg_events` SET `dbId` = ?,`timestamp` = ?,`nearestBgValue` = ?,`noCalibrationBgName` = ?,`amount` = ?" +
                        ",`date` = ?,`id` = ?,`pid` = ?,`type` = ?,`noCalibrationBgType` = ?,`noCalibrationBgTypeName` = ?" +
                        ",`synced` = ?,`transmitterId` = ?,`sessionId` = ?,`startTime` = ?,`addOrEditOrDelFlag` = ?,`timeZone` = ?" +
                        ",`startTimeZone` = ?,`dataTimeZone` = ? WHERE `dbId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PatientNoCalibrationBg value) {
                // Positions 1 to 19 mirror the insert's bind exactly; only position 20 is extra.
                stmt.bindLong(1,value.dbId);
                stmt.bindLong(2,value.timestamp);
                stmt.bindDouble(3,value.nearestBgValue);
                if (value.noCalibrationBgName == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4,value.noCalibrationBgName);
                }
                stmt.bindDouble(5,value.amount);
                if (value.date == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6,value.date);
                }
                if (value.id == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7,value.id);
                }
                if (value.pid == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8,value.pid);
                }
                if (value.type == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9,value.type);
                }
                if (value.noCalibrationBgType == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10,value.noCalibrationBgType);
                }
                if (value.noCalibrationBgTypeName == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11,value.noCalibrationBgTypeName);
                }
                stmt.bindLong(12,value.synced?1L:0L);
                if (value.transmitterId == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13,value.transmitterId);
                }
                stmt.bindLong(14,value.sessionId);
                stmt.bindLong(15,value.startTime);
                stmt.bindLong(16,value.addOrEditOrDelFlag);
                stmt.bindLong(17,value.timeZone);
                stmt.bindDouble(18,value.startTimeZone);
                stmt.bindDouble(19,value.dataTimeZone);
                // Position 20 is the WHERE dbId; it must equal position 1, or the statement would
                // move the matched row to a new key.
                stmt.bindLong(20,value.dbId);
            }
        };

        new AtomicBoolean(false);
        new AtomicBoolean(false);

        // Takes one parameter, the dbId to remove; a dbId that matches no row deletes nothing.
        this.deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM no_calibration_bg_events  WHERE dbId= ?";
                return _query;
            }
        };

        // Takes transmitterId then startTime. Only rows whose transmitterId is NULL and whose
        // startTime is exactly 0 change: a row with a NULL transmitterId but a startTime of 1000
        // is left alone.
        this.updateNoTransmitterIdStatement= new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                String _query = "UPDATE no_calibration_bg_events SET transmitterId=?, startTime = ? WHERE transmitterId is NULL AND startTime=0";
                return _query;
            }
        };
    }

    // Runs the full-row update in its own transaction. The row count that handle returns is not
    // passed back, so a bean whose dbId matches no row still finishes without error.
    public void update(PatientNoCalibrationBg bg) {
        // Room throws here if the call is made inside a suspending transaction, which this
        // blocking method cannot join.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.updateAdapter.handle(bg);
            this.database.setTransactionSuccessful();
        } finally {
            // If setTransactionSuccessful did not run, this rolls back, so a failed update leaves
            // the table unchanged.
            this.database.endTransaction();
        }
    }
}
