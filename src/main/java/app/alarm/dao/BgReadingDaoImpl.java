/*
 * Stores, updates and queries rows of bg_readings_table through Room, with each BgReading field
 * mapped to the column of the same name. Writes go through adapters and shared statements that the
 * constructor builds once and every call reuses. Each write runs in its own transaction, which
 * rolls back if the statement throws. Reads filter by transmitterId and by the session's startTime
 * column, then copy every column of each cursor row into a new BgReading. The observing methods
 * bind their arguments once and rerun the same query after every write to the table made through
 * this database, so calls such as resetWaitShow or insertReading make them emit fresh lists.
 */
package app.alarm.dao;

import melsatro.co.uk.infinivocgm.models.auth.BgReading;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.util.CursorUtil;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Two row keys matter to every caller. The write path picks a row by its time value alone, because
 * the update adapter matches on time. The read paths almost always pair transmitterId with the
 * startTime column to select one transmitter session. A maintainer adding a query should keep that
 * pairing, or rows from other sessions of the same transmitter will mix into the result.
 */
public final class BgReadingDaoImpl implements BaseDao {
    /**
     * Every adapter, shared statement and query here uses this one database. Its transaction calls
     * frame each write. Its invalidation tracker reruns the observing queries once a write to
     * bg_readings_table completes.
     */
    public final RoomDatabase database;

    /**
     * Built once and reused by insertReading. Its bind method fills the 27 placeholders of
     * createQuery by position, so the column list and the bind calls must stay in exactly the same
     * order.
     */
    public final EntityInsertionAdapter<BgReading> insertAdapter;

    /**
     * Used by updateReadings. It rewrites all 27 columns of the row whose time equals the
     * reading's time. A reading whose time matches no stored row changes nothing and raises no
     * error.
     */
    public final EntityDeletionOrUpdateAdapter<BgReading> updateAdapter;

    public final SharedSQLiteStatement markSyncedStatement;
    /**
     * Clears isWaitShow on every row that has it set. resetWaitShow acquires this statement and
     * releases it again around a single execution.
     */
    public final SharedSQLiteStatement resetWaitShowStatement;
    public final SharedSQLiteStatement updateStartTimeStatement;
    /**
     * Sets trend on the rows keyed by idWithinSession, transmitterId and startTime. updateTrend
     * binds its four arguments in that placeholder order, after the new trend value.
     */
    public final SharedSQLiteStatement updateTrendStatement;
    /**
     * Sets isAbnormal, abnormalType and cv on the rows for one session index. The three SET
     * placeholders come before the three WHERE placeholders, and that order fixes the bind
     * positions in updateAbnormalFlags.
     */
    public final SharedSQLiteStatement updateAbnormalStatement;

    /**
     * Creates every adapter and shared statement against the given database without running any
     * SQL. Each statement is compiled the first time it is acquired, so a mistake in its SQL text
     * only shows up when it is first used, not when this object is built.
     */
    public BgReadingDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<BgReading>(database) {
            @Override
            public String createQuery() {
                // OR ABORT makes any constraint conflict abort this statement and throw, rather
                // than replace or skip the row. The order of the column list fixes what bind
                // indexes 1 to 27 below stand for.
                return"INSERT OR ABORT INTO `bg_readings_table`(`time`,`timeString`,`value`,`id`,`byteArray`,`patientId`,`rawValue`,`sensorId`,`transmitterId`,`unitsOfMeasure`,`trend`,`sessionId`,`idWithinSession`,`readingCurrent`,`isCalibration`,`isSynced`,`startTime`,`isAbnormal`,`isWaitShow`,`isGetInHistory`,`timeZone`,`startTimeZone`,`dataTimeZone`,`isHistoryExport`,`waitUpload`,`cv`,`abnormalType`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Binds the reading's fields by position. A null string becomes SQL NULL, a boolean
            // becomes 1 or 0, and an int field is widened to long. The read paths narrow these
            // values back with getInt, so each int comes back unchanged.
            @Override
            public void bind(SupportSQLiteStatement statement, BgReading value) {
                // Index 1 is time. It is also the value the update adapter later uses to find the
                // row, so it acts as the reading's identity for updates.
                statement.bindLong(1, value.time);
                if (value.timeString == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.timeString);
                }
                statement.bindDouble(3, value.value);
                if (value.id == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.id);
                }
                if (value.byteArray == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.byteArray);
                }
                if (value.patientId == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.patientId);
                }
                // rawValue, sessionId, idWithinSession, timeZone and abnormalType are ints widened
                // to long here. The cursor mapping reads all five back with getInt.
                statement.bindLong(7, (long)value.rawValue);
                if (value.sensorId == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.sensorId);
                }
                if (value.transmitterId == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.transmitterId);
                }
                if (value.unitsOfMeasure == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.unitsOfMeasure);
                }
                statement.bindDouble(11, value.trend);
                statement.bindLong(12, (long)value.sessionId);
                statement.bindLong(13, (long)value.idWithinSession);
                statement.bindDouble(14, value.readingCurrent);
                // A boolean is stored as 1 or 0. The read side treats any non-zero value as true,
                // so only a stored 0 reads back as false.
                statement.bindLong(15, value.isCalibration ? 1L : 0L);
                statement.bindLong(16, value.isSynced ? 1L : 0L);
                statement.bindLong(17, value.startTime);
                statement.bindLong(18, value.isAbnormal ? 1L : 0L);
                statement.bindLong(19, value.isWaitShow ? 1L : 0L);
                statement.bindLong(20, value.isGetInHistory ? 1L : 0L);
                statement.bindLong(21, (long)value.timeZone);
                // startTimeZone and dataTimeZone go in as doubles, while timeZone at index 21 goes
                // in as an integer. The read side uses getDouble and getInt to match.
                statement.bindDouble(22, value.startTimeZone);
                statement.bindDouble(23, value.dataTimeZone);
                statement.bindLong(24, value.isHistoryExport ? 1L : 0L);
                statement.bindLong(25, value.waitUpload ? 1L : 0L);
                statement.bindDouble(26, value.cv);
                // Index 27 is the last placeholder. Adding a column means extending both the
                // column list in createQuery and this sequence of binds together; otherwise every
                // later bind lands on the wrong column.
                statement.bindLong(27, (long)value.abnormalType);
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<BgReading>(database) {
            @Override
            public String createQuery() {
                // All 27 columns are rewritten, time included, and the row is chosen by time = ?
                // at placeholder 28. The same reading's time fills both places, so this adapter
                // can never move a reading to a different time; changing a time takes an insert of
                // a new row instead.
                return"UPDATE OR ABORT `bg_readings_table` SET `time` = ?,`timeString` = ?,`value` = ?,`id` = ?,`byteArray` = ?,`patientId` = ?,`rawValue` = ?,`sensorId` = ?,`transmitterId` = ?,`unitsOfMeasure` = ?,`trend` = ?,`sessionId` = ?,`idWithinSession` = ?,`readingCurrent` = ?,`isCalibration` = ?,`isSynced` = ?,`startTime` = ?,`isAbnormal` = ?,`isWaitShow` = ?,`isGetInHistory` = ?,`timeZone` = ?,`startTimeZone` = ?,`dataTimeZone` = ?,`isHistoryExport` = ?,`waitUpload` = ?,`cv` = ?,`abnormalType` = ? WHERE `time` = ?";
            }

            // Binds 1 to 27 mirror the insert adapter's binding field for field, so the two must
            // be changed together. Bind 28 is the only one added.
            @Override
            public void bind(SupportSQLiteStatement statement, BgReading value) {
                statement.bindLong(1, value.time);
                if (value.timeString == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.timeString);
                }
                statement.bindDouble(3, value.value);
                if (value.id == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.id);
                }
                if (value.byteArray == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.byteArray);
                }
                if (value.patientId == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.patientId);
                }
                statement.bindLong(7, (long)value.rawValue);
                if (value.sensorId == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.sensorId);
                }
                if (value.transmitterId == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.transmitterId);
                }
                if (value.unitsOfMeasure == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.unitsOfMeasure);
                }
                statement.bindDouble(11, value.trend);
                statement.bindLong(12, (long)value.sessionId);
                statement.bindLong(13, (long)value.idWithinSession);
                statement.bindDouble(14, value.readingCurrent);
                statement.bindLong(15, value.isCalibration ? 1L : 0L);
                statement.bindLong(16, value.isSynced ? 1L : 0L);
                statement.bindLong(17, value.startTime);
                statement.bindLong(18, value.isAbnormal ? 1L : 0L);
                statement.bindLong(19, value.isWaitShow ? 1L : 0L);
                statement.bindLong(20, value.isGetInHistory ? 1L : 0L);
                statement.bindLong(21, (long)value.timeZone);
                statement.bindDouble(22, value.startTimeZone);
                statement.bindDouble(23, value.dataTimeZone);
                statement.bindLong(24, value.isHistoryExport ? 1L : 0L);
                statement.bindLong(25, value.waitUpload ? 1L : 0L);
                statement.bindDouble(26, value.cv);
                statement.bindLong(27, (long)value.abnormalType);
                // Placeholder 28 fills the WHERE clause. If two stored rows share this time, both
                // are overwritten with this one reading's values.
                statement.bindLong(28, value.time);
            }
        };
        // allocated but never used
        new AtomicBoolean(false);
        new AtomicBoolean(false);
        this.markSyncedStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return"UPDATE bg_readings_table SET isSynced=1 WHERE isSynced =0";
            }
        };
        this.resetWaitShowStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Only rows with isWaitShow = 1 are touched, so a second run in a row changes
                // nothing. observeValidReadings keeps only rows with isWaitShow = 0, so after this
                // runs the cleared rows start to appear in that stream.
                return"UPDATE bg_readings_table SET isWaitShow=0 WHERE isWaitShow =1";
            }
        };
        this.updateStartTimeStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return"UPDATE bg_readings_table SET startTime=? WHERE startTime =0 AND transmitterId = ?";
            }
        };
        this.updateTrendStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // A row changes only when all three keys match. A null transmitterId is bound as
                // NULL, and transmitterId = NULL is never true in SQL, so in that case no row is
                // updated.
                return"UPDATE bg_readings_table SET trend = ? WHERE idWithinSession = ? AND transmitterId = ? AND startTime = ?";
            }
        };
        this.updateAbnormalStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The SET values come first, in the order isAbnormal, abnormalType, cv. The WHERE
                // keys follow, in the order transmitterId, startTime, idWithinSession.
                return"UPDATE bg_readings_table SET isAbnormal=?, abnormalType=?, cv=? WHERE transmitterId = ? AND startTime = ? AND idWithinSession = ?";
            }
        };
        new AtomicBoolean(false);
    }

    /**
     * Inserts one reading inside its own transaction and returns the SQLite row id of the new row.
     * If the insert throws, for example on a constraint conflict under OR ABORT,
     * setTransactionSuccessful is skipped. endTransaction then rolls back, nothing is kept, and
     * the exception reaches the caller instead of an id.
     */
    @Override
    public long insertReading(BgReading reading) {
        // Room checks that the calling thread is not inside a suspending transaction before this
        // blocking transaction starts. The same check opens every public method here.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // insertAdapter binds the reading through its bind method, runs the insert and hands
            // back the row id it produced.
            long id = this.insertAdapter.insertAndReturnId(reading);
            // Marking success before the return is what makes endTransaction commit. If the return
            // were placed before this line, the finally block would roll the insert back even
            // though the id had been handed out.
            this.database.setTransactionSuccessful();
            return id;
        } finally {
            // Runs on both success and failure. It commits only if success was marked above;
            // otherwise it rolls back.
            this.database.endTransaction();
        }
    }

    /**
     * Updates every reading in the list inside one transaction. If the update of any reading
     * throws, the updates made before it are rolled back as well. An empty list opens and commits
     * an empty transaction.
     */
    @Override
    public void updateReadings(List<BgReading> readings) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handleMultiple binds and runs the update once per reading, in list order. If two
            // readings in the list share a time, the later one's values are the ones that remain.
            this.updateAdapter.handleMultiple(readings);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Sets isSynced to 1 on the rows not yet synced whose id is in the given list. The IN list is
     * built to match the list's size, since one ? cannot stand for a whole list.
     */
    @Override
    public void markSyncedByIds(List<String> uuids) {
        this.database.assertNotSuspendingTransaction();
        StringBuilder stringBuilder = new StringBuilder();
        // isSynced =0 in the WHERE clause skips rows that are already synced. Repeating a call
        // with the same ids therefore changes no further rows.
        stringBuilder.append("UPDATE bg_readings_table SET isSynced=1 WHERE isSynced =0 AND id IN (");
        // Appends one ? per id, comma separated. For 3 ids the SQL ends in IN (?,?,?), and the
        // bind loop below must fill exactly those 3 places.
        StringUtil.appendPlaceholders(stringBuilder, uuids.size());
        stringBuilder.append(")");
        String _sql = stringBuilder.toString();
        // Compiled on each call, because the SQL text changes with the list size and so cannot be
        // held as a shared statement.
        SupportSQLiteStatement _stmt = this.database.compileStatement(_sql);
        // SQL bind indexes start at 1, so the first id goes to placeholder 1 and the last to
        // uuids.size().
        int _argIndex = 1;
        for (String _item : uuids) {
            // A null id is bound as NULL. id IN (...) never matches NULL, so that entry marks no
            // row.
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // All binding happens before the transaction opens. Only the execution itself is committed
        // or rolled back.
        this.database.beginTransaction();
        try {
            // The returned count of changed rows is discarded, so callers cannot tell how many of
            // the ids matched.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Sets trend on every row that matches the session index, the transmitter and the session
     * start. The SQL has no isCalibration filter, so calibration rows with the same index are
     * updated too.
     */
    @Override
    public void updateTrend(double trend, int idWithinSession, String transmitterId, long startTime) {
        this.database.assertNotSuspendingTransaction();
        // acquire hands out the one compiled statement cached in updateTrendStatement. It must be
        // paired with release, which the finally block below does even when the update throws.
        SupportSQLiteStatement stmt = this.updateTrendStatement.acquire();
        // The binds follow the placeholder order of the SQL: trend first, then idWithinSession,
        // transmitterId and startTime.
        stmt.bindDouble(1, trend);
        stmt.bindLong(2, (long)idWithinSession);
        if (transmitterId == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindString(3, transmitterId);
        }
        stmt.bindLong(4, startTime);
        this.database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // The statement is released after the transaction ends. Without the release the cached
            // statement would stay locked, and each later acquire would compile a fresh statement.
            this.updateTrendStatement.release(stmt);
        }
    }

    /**
     * Writes an abnormal result onto the rows for one session index. The parameters arrive with
     * the keys first, while the SQL wants the SET values first, so each bind index follows its
     * position in the SQL, not in the signature.
     */
    @Override
    public void updateAbnormalFlags(String transmitterId, long startTime, int idWithinSession, boolean isAbnormal, int abnormalType, double cv) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement stmt = this.updateAbnormalStatement.acquire();
        // With isAbnormal true, abnormalType 3 and cv 0.12, placeholders 1 to 3 receive 1, 3 and
        // 0.12.
        stmt.bindLong(1, isAbnormal ? 1L : 0L);
        stmt.bindLong(2, abnormalType);
        stmt.bindDouble(3, cv);
        // Bound as NULL when null. Equality with NULL never holds, so the call then updates
        // nothing.
        if (transmitterId == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindString(4, transmitterId);
        }
        stmt.bindLong(5, startTime);
        // idWithinSession is the last WHERE key, so it takes the highest index, 6.
        stmt.bindLong(6, (long)idWithinSession);
        this.database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // Released in the finally block so that a failed update still returns the statement
            // for reuse.
            this.updateAbnormalStatement.release(stmt);
        }
    }

    /**
     * Clears the isWaitShow flag across the whole table, for every transmitter and session, in one
     * transaction.
     */
    @Override
    public void resetWaitShow() {
        this.database.assertNotSuspendingTransaction();
        // Takes the shared statement. It has no arguments to bind, so it runs exactly as compiled.
        SupportSQLiteStatement stmt = this.resetWaitShowStatement.acquire();
        this.database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.resetWaitShowStatement.release(stmt);
        }
    }

    /**
     * Emits the newest non-calibration readings of one transmitter session, newest first. It emits
     * again after each write to bg_readings_table.
     */
    @Override
    public Flowable<List<BgReading>> observeRecentReadings(String transmitterId, long startTime, int count) {
        // The 3 is the number of ? placeholders, which Room's pooled query object is sized for.
        // LIMIT ? takes count: a count of 5 gives at most 5 rows, 0 gives an empty list, and a
        // negative count lifts the limit in SQLite.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from bg_readings_table WHERE isCalibration = 0  AND transmitterId = ? AND startTime = ? ORDER BY time DESC LIMIT ?", 3);
        if (transmitterId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, transmitterId);
        }
        _statement.bindLong(2, startTime);
        _statement.bindLong(3, (long)count);
        // The table name tells Room which table's changes rerun the callable. The query runs once
        // on subscription and again after each change to that table, always with the arguments
        // bound above.
        return  RxRoom.createFlowable(this.database, new String[]{"bg_readings_table"}, new Callable<List<BgReading>>() {
            @Override
            public List<BgReading> call() {
                // false asks DBUtil not to copy the cursor. The cursor is closed in the finally
                // block after each run.
                final Cursor _cursor = DBUtil.query(BgReadingDaoImpl.this.database, _statement, false);
                try {
                    // Columns are looked up by name once per run, so the mapping stays correct
                    // whatever column order SELECT * returns. A missing column throws
                    // IllegalArgumentException.
                    final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
                    final int _cursorIndexOfTimeString = CursorUtil.getColumnIndexOrThrow(_cursor, "timeString");
                    final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfByteArray = CursorUtil.getColumnIndexOrThrow(_cursor, "byteArray");
                    final int _cursorIndexOfPatientId = CursorUtil.getColumnIndexOrThrow(_cursor, "patientId");
                    final int _cursorIndexOfRawValue = CursorUtil.getColumnIndexOrThrow(_cursor, "rawValue");
                    final int _cursorIndexOfSensorId = CursorUtil.getColumnIndexOrThrow(_cursor, "sensorId");
                    final int _cursorIndexOfTransmitterId = CursorUtil.getColumnIndexOrThrow(_cursor, "transmitterId");
                    final int _cursorIndexOfUnitsOfMeasure = CursorUtil.getColumnIndexOrThrow(_cursor, "unitsOfMeasure");
                    final int _cursorIndexOfTrend = CursorUtil.getColumnIndexOrThrow(_cursor, "trend");
                    final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
                    final int _cursorIndexOfIdWithinSession = CursorUtil.getColumnIndexOrThrow(_cursor, "idWithinSession");
                    final int _cursorIndexOfReadingCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "readingCurrent");
                    final int _cursorIndexOfIsCalibration = CursorUtil.getColumnIndexOrThrow(_cursor, "isCalibration");
                    final int _cursorIndexOfIsSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "isSynced");
                    final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
                    final int _cursorIndexOfIsAbnormal = CursorUtil.getColumnIndexOrThrow(_cursor, "isAbnormal");
                    final int _cursorIndexOfIsWaitShow = CursorUtil.getColumnIndexOrThrow(_cursor, "isWaitShow");
                    final int _cursorIndexOfIsGetInHistory = CursorUtil.getColumnIndexOrThrow(_cursor, "isGetInHistory");
                    final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZone");
                    final int _cursorIndexOfStartTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "startTimeZone");
                    final int _cursorIndexOfDataTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "dataTimeZone");
                    final int _cursorIndexOfIsHistoryExport = CursorUtil.getColumnIndexOrThrow(_cursor, "isHistoryExport");
                    final int _cursorIndexOfWaitUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "waitUpload");
                    final int _cursorIndexOfCv = CursorUtil.getColumnIndexOrThrow(_cursor, "cv");
                    final int _cursorIndexOfAbnormalType = CursorUtil.getColumnIndexOrThrow(_cursor, "abnormalType");
                    // getCount sizes the list to the number of result rows, so adding items never
                    // has to grow it.
                    final List<BgReading> _result = new ArrayList<BgReading>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final BgReading _item;
                        final long _tmpTime;
                        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                        final double _tmpValue;
                        _tmpValue = _cursor.getDouble(_cursorIndexOfValue);
                        // time and value go through the constructor. Every other field is then
                        // assigned from the same row.
                        _item = new BgReading(_tmpTime,_tmpValue);
                        final String _tmpTimeString;
                        // getString returns null for a NULL column, so an absent timeString stays
                        // null on the reading.
                        _tmpTimeString = _cursor.getString(_cursorIndexOfTimeString);
                        _item.timeString = _tmpTimeString;
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        _item.id = _tmpId;
                        final String _tmpByteArray;
                        _tmpByteArray = _cursor.getString(_cursorIndexOfByteArray);
                        _item.byteArray = _tmpByteArray;
                        final String _tmpPatientId;
                        _tmpPatientId = _cursor.getString(_cursorIndexOfPatientId);
                        _item.patientId = _tmpPatientId;
                        final int _tmpRawValue;
                        // Android's cursor returns 0 from getInt and getDouble for a NULL column,
                        // so a missing number reads as 0, not null.
                        _tmpRawValue = _cursor.getInt(_cursorIndexOfRawValue);
                        _item.rawValue = _tmpRawValue;
                        final String _tmpSensorId;
                        _tmpSensorId = _cursor.getString(_cursorIndexOfSensorId);
                        _item.sensorId = _tmpSensorId;
                        final String _tmpTransmitterId;
                        _tmpTransmitterId = _cursor.getString(_cursorIndexOfTransmitterId);
                        _item.transmitterId = _tmpTransmitterId;
                        final String _tmpUnitsOfMeasure;
                        _tmpUnitsOfMeasure = _cursor.getString(_cursorIndexOfUnitsOfMeasure);
                        _item.unitsOfMeasure = _tmpUnitsOfMeasure;
                        final double _tmpTrend;
                        _tmpTrend = _cursor.getDouble(_cursorIndexOfTrend);
                        _item.trend = _tmpTrend;
                        final int _tmpSessionId;
                        _tmpSessionId = _cursor.getInt(_cursorIndexOfSessionId);
                        _item.sessionId = _tmpSessionId;
                        final int _tmpIdWithinSession;
                        _tmpIdWithinSession = _cursor.getInt(_cursorIndexOfIdWithinSession);
                        _item.idWithinSession = _tmpIdWithinSession;
                        final double _tmpReadingCurrent;
                        _tmpReadingCurrent = _cursor.getDouble(_cursorIndexOfReadingCurrent);
                        _item.readingCurrent = _tmpReadingCurrent;
                        final boolean _tmpIsCalibration;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsCalibration);
                        // A stored 0 reads as false. Any other value reads as true.
                        _tmpIsCalibration = _tmp != 0;
                        _item.isCalibration = _tmpIsCalibration;
                        final boolean _tmpIsSynced;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSynced);
                        _tmpIsSynced = _tmp_1 != 0;
                        _item.isSynced = _tmpIsSynced;
                        final long _tmpStartTime;
                        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                        _item.startTime = _tmpStartTime;
                        final boolean _tmpIsAbnormal;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfIsAbnormal);
                        _tmpIsAbnormal = _tmp_2 != 0;
                        _item.isAbnormal = _tmpIsAbnormal;
                        final boolean _tmpIsWaitShow;
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfIsWaitShow);
                        _tmpIsWaitShow = _tmp_3 != 0;
                        _item.isWaitShow = _tmpIsWaitShow;
                        final boolean _tmpIsGetInHistory;
                        final int _tmp_4;
                        _tmp_4 = _cursor.getInt(_cursorIndexOfIsGetInHistory);
                        _tmpIsGetInHistory = _tmp_4 != 0;
                        _item.isGetInHistory = _tmpIsGetInHistory;
                        final int _tmpTimeZone;
                        // timeZone comes back as an int, while startTimeZone and dataTimeZone
                        // below come back as doubles, matching the way the bind methods wrote
                        // them.
                        _tmpTimeZone = _cursor.getInt(_cursorIndexOfTimeZone);
                        _item.timeZone = _tmpTimeZone;
                        final double _tmpStartTimeZone;
                        _tmpStartTimeZone = _cursor.getDouble(_cursorIndexOfStartTimeZone);
                        _item.startTimeZone = _tmpStartTimeZone;
                        final double _tmpDataTimeZone;
                        _tmpDataTimeZone = _cursor.getDouble(_cursorIndexOfDataTimeZone);
                        _item.dataTimeZone = _tmpDataTimeZone;
                        final boolean _tmpIsHistoryExport;
                        final int _tmp_5;
                        _tmp_5 = _cursor.getInt(_cursorIndexOfIsHistoryExport);
                        _tmpIsHistoryExport = _tmp_5 != 0;
                        _item.isHistoryExport = _tmpIsHistoryExport;
                        final boolean _tmpWaitUpload;
                        final int _tmp_6;
                        _tmp_6 = _cursor.getInt(_cursorIndexOfWaitUpload);
                        _tmpWaitUpload = _tmp_6 != 0;
                        _item.waitUpload = _tmpWaitUpload;
                        final double _tmpCv;
                        _tmpCv = _cursor.getDouble(_cursorIndexOfCv);
                        _item.cv = _tmpCv;
                        final int _tmpAbnormalType;
                        _tmpAbnormalType = _cursor.getInt(_cursorIndexOfAbnormalType);
                        _item.abnormalType = _tmpAbnormalType;
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closing the cursor after each run frees it. The query object stays bound,
                    // ready for the next rerun.
                    _cursor.close();
                }
            }

            // The query object goes back to Room's pool only when this callable is garbage
            // collected, not after each run, because the Flowable keeps rerunning the callable
            // until it is dropped.
            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }
    /**
     * Emits, in ascending time, the readings of one transmitter session whose value and time both
     * lie strictly inside the given bounds. Calibration rows and rows with isWaitShow set are
     * skipped.
     */
    @Override
    public Flowable<List<BgReading>> observeValidReadings(double minValue, double maxValue, long startTime, long endTime, String transmitterId, long startTimeMillis) {
        // Both ranges exclude their ends. With minValue 2.2 and maxValue 22.2, a value of 2.2 is
        // dropped and 2.3 is kept, and a row whose time equals startTime or endTime is dropped
        // too. startTime bounds the time column, while startTimeMillis, bound sixth, must equal
        // the startTime column.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from bg_readings_table WHERE isCalibration = 0 AND value > ?  AND value < ? AND time > ? AND time < ? AND transmitterId = ? AND startTime = ? AND isWaitShow = 0 ORDER BY time ASC", 6);
        // value is compared as a real number, so both value bounds bind as doubles.
        _statement.bindDouble(1, minValue);
        _statement.bindDouble(2, maxValue);
        _statement.bindLong(3, startTime);
        _statement.bindLong(4, endTime);
        if (transmitterId == null) {
            _statement.bindNull(5);
        } else {
            _statement.bindString(5, transmitterId);
        }
        _statement.bindLong(6, startTimeMillis);
        // Shares the table invalidation with the other observing queries, so resetWaitShow or
        // insertReading leads to a fresh list here.
        return  RxRoom.createFlowable(this.database, new String[]{"bg_readings_table"}, new Callable<List<BgReading>>() {
            @Override
            public List<BgReading> call() {
                final Cursor _cursor = DBUtil.query(BgReadingDaoImpl.this.database, _statement, false);
                try {
                    final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
                    final int _cursorIndexOfTimeString = CursorUtil.getColumnIndexOrThrow(_cursor, "timeString");
                    final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfByteArray = CursorUtil.getColumnIndexOrThrow(_cursor, "byteArray");
                    final int _cursorIndexOfPatientId = CursorUtil.getColumnIndexOrThrow(_cursor, "patientId");
                    final int _cursorIndexOfRawValue = CursorUtil.getColumnIndexOrThrow(_cursor, "rawValue");
                    final int _cursorIndexOfSensorId = CursorUtil.getColumnIndexOrThrow(_cursor, "sensorId");
                    final int _cursorIndexOfTransmitterId = CursorUtil.getColumnIndexOrThrow(_cursor, "transmitterId");
                    final int _cursorIndexOfUnitsOfMeasure = CursorUtil.getColumnIndexOrThrow(_cursor, "unitsOfMeasure");
                    final int _cursorIndexOfTrend = CursorUtil.getColumnIndexOrThrow(_cursor, "trend");
                    final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
                    final int _cursorIndexOfIdWithinSession = CursorUtil.getColumnIndexOrThrow(_cursor, "idWithinSession");
                    final int _cursorIndexOfReadingCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "readingCurrent");
                    final int _cursorIndexOfIsCalibration = CursorUtil.getColumnIndexOrThrow(_cursor, "isCalibration");
                    final int _cursorIndexOfIsSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "isSynced");
                    final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
                    final int _cursorIndexOfIsAbnormal = CursorUtil.getColumnIndexOrThrow(_cursor, "isAbnormal");
                    final int _cursorIndexOfIsWaitShow = CursorUtil.getColumnIndexOrThrow(_cursor, "isWaitShow");
                    final int _cursorIndexOfIsGetInHistory = CursorUtil.getColumnIndexOrThrow(_cursor, "isGetInHistory");
                    final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZone");
                    final int _cursorIndexOfStartTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "startTimeZone");
                    final int _cursorIndexOfDataTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "dataTimeZone");
                    final int _cursorIndexOfIsHistoryExport = CursorUtil.getColumnIndexOrThrow(_cursor, "isHistoryExport");
                    final int _cursorIndexOfWaitUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "waitUpload");
                    final int _cursorIndexOfCv = CursorUtil.getColumnIndexOrThrow(_cursor, "cv");
                    final int _cursorIndexOfAbnormalType = CursorUtil.getColumnIndexOrThrow(_cursor, "abnormalType");
                    // Each run builds a new list, so subscribers receive a new list object with
                    // each emission rather than an updated old one.
                    final List<BgReading> _result = new ArrayList<BgReading>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final BgReading _item;
                        final long _tmpTime;
                        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                        final double _tmpValue;
                        _tmpValue = _cursor.getDouble(_cursorIndexOfValue);
                        // This reading is built fresh for each row, so no object is shared between
                        // emissions.
                        _item = new BgReading(_tmpTime,_tmpValue);
                        final String _tmpTimeString;
                        _tmpTimeString = _cursor.getString(_cursorIndexOfTimeString);
                        _item.timeString = _tmpTimeString;
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        _item.id = _tmpId;
                        final String _tmpByteArray;
                        _tmpByteArray = _cursor.getString(_cursorIndexOfByteArray);
                        _item.byteArray = _tmpByteArray;
                        final String _tmpPatientId;
                        _tmpPatientId = _cursor.getString(_cursorIndexOfPatientId);
                        _item.patientId = _tmpPatientId;
                        final int _tmpRawValue;
                        _tmpRawValue = _cursor.getInt(_cursorIndexOfRawValue);
                        _item.rawValue = _tmpRawValue;
                        final String _tmpSensorId;
                        _tmpSensorId = _cursor.getString(_cursorIndexOfSensorId);
                        _item.sensorId = _tmpSensorId;
                        final String _tmpTransmitterId;
                        _tmpTransmitterId = _cursor.getString(_cursorIndexOfTransmitterId);
                        _item.transmitterId = _tmpTransmitterId;
                        final String _tmpUnitsOfMeasure;
                        _tmpUnitsOfMeasure = _cursor.getString(_cursorIndexOfUnitsOfMeasure);
                        _item.unitsOfMeasure = _tmpUnitsOfMeasure;
                        final double _tmpTrend;
                        _tmpTrend = _cursor.getDouble(_cursorIndexOfTrend);
                        _item.trend = _tmpTrend;
                        final int _tmpSessionId;
                        _tmpSessionId = _cursor.getInt(_cursorIndexOfSessionId);
                        _item.sessionId = _tmpSessionId;
                        final int _tmpIdWithinSession;
                        _tmpIdWithinSession = _cursor.getInt(_cursorIndexOfIdWithinSession);
                        _item.idWithinSession = _tmpIdWithinSession;
                        final double _tmpReadingCurrent;
                        _tmpReadingCurrent = _cursor.getDouble(_cursorIndexOfReadingCurrent);
                        _item.readingCurrent = _tmpReadingCurrent;
                        final boolean _tmpIsCalibration;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsCalibration);
                        _tmpIsCalibration = _tmp != 0;
                        _item.isCalibration = _tmpIsCalibration;
                        final boolean _tmpIsSynced;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSynced);
                        _tmpIsSynced = _tmp_1 != 0;
                        _item.isSynced = _tmpIsSynced;
                        final long _tmpStartTime;
                        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                        _item.startTime = _tmpStartTime;
                        final boolean _tmpIsAbnormal;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfIsAbnormal);
                        _tmpIsAbnormal = _tmp_2 != 0;
                        _item.isAbnormal = _tmpIsAbnormal;
                        final boolean _tmpIsWaitShow;
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfIsWaitShow);
                        _tmpIsWaitShow = _tmp_3 != 0;
                        _item.isWaitShow = _tmpIsWaitShow;
                        final boolean _tmpIsGetInHistory;
                        final int _tmp_4;
                        _tmp_4 = _cursor.getInt(_cursorIndexOfIsGetInHistory);
                        _tmpIsGetInHistory = _tmp_4 != 0;
                        _item.isGetInHistory = _tmpIsGetInHistory;
                        final int _tmpTimeZone;
                        _tmpTimeZone = _cursor.getInt(_cursorIndexOfTimeZone);
                        _item.timeZone = _tmpTimeZone;
                        final double _tmpStartTimeZone;
                        _tmpStartTimeZone = _cursor.getDouble(_cursorIndexOfStartTimeZone);
                        _item.startTimeZone = _tmpStartTimeZone;
                        final double _tmpDataTimeZone;
                        _tmpDataTimeZone = _cursor.getDouble(_cursorIndexOfDataTimeZone);
                        _item.dataTimeZone = _tmpDataTimeZone;
                        final boolean _tmpIsHistoryExport;
                        final int _tmp_5;
                        _tmp_5 = _cursor.getInt(_cursorIndexOfIsHistoryExport);
                        _tmpIsHistoryExport = _tmp_5 != 0;
                        _item.isHistoryExport = _tmpIsHistoryExport;
                        final boolean _tmpWaitUpload;
                        final int _tmp_6;
                        _tmp_6 = _cursor.getInt(_cursorIndexOfWaitUpload);
                        _tmpWaitUpload = _tmp_6 != 0;
                        _item.waitUpload = _tmpWaitUpload;
                        final double _tmpCv;
                        _tmpCv = _cursor.getDouble(_cursorIndexOfCv);
                        _item.cv = _tmpCv;
                        final int _tmpAbnormalType;
                        _tmpAbnormalType = _cursor.getInt(_cursorIndexOfAbnormalType);
                        _item.abnormalType = _tmpAbnormalType;
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closes this run's cursor. The bound query object is kept for the next
                    // invalidation.
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                // Returns the query object to Room's pool once this callable is no longer
                // reachable.
                _statement.release();
            }
        });
    }

    /**
     * Emits the calibration rows (isCalibration = 1) of one transmitter session whose time lies
     * after the given bound, oldest first.
     */
    @Override
    public Flowable<List<BgReading>> observeCalibrations(long calibrationWindowMs, String transmitterId, long startTime) {
        // calibrationWindowMs is compared directly with the time column through time > ?, so the
        // caller must pass a point in time, not a length of time. With 1000 bound, a row at time
        // 1000 is left out and one at 1001 is kept.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from bg_readings_table WHERE isCalibration = 1 AND time > ? AND transmitterId = ? AND startTime = ? ORDER BY time ASC", 3);
        _statement.bindLong(1, calibrationWindowMs);
        if (transmitterId == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, transmitterId);
        }
        // Here startTime must equal the startTime column, whereas in observeValidReadings a
        // parameter with the same name bounds the time column.
        _statement.bindLong(3, startTime);
        return  RxRoom.createFlowable(this.database, new String[]{"bg_readings_table"}, new Callable<List<BgReading>>() {
            @Override
            public List<BgReading> call() {
                // Reruns with the same bound arguments after every write, so a calibration
                // inserted later appears in the next emission if its time passes the bound.
                final Cursor _cursor = DBUtil.query(BgReadingDaoImpl.this.database, _statement, false);
                try {
                    final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
                    final int _cursorIndexOfTimeString = CursorUtil.getColumnIndexOrThrow(_cursor, "timeString");
                    final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfByteArray = CursorUtil.getColumnIndexOrThrow(_cursor, "byteArray");
                    final int _cursorIndexOfPatientId = CursorUtil.getColumnIndexOrThrow(_cursor, "patientId");
                    final int _cursorIndexOfRawValue = CursorUtil.getColumnIndexOrThrow(_cursor, "rawValue");
                    final int _cursorIndexOfSensorId = CursorUtil.getColumnIndexOrThrow(_cursor, "sensorId");
                    final int _cursorIndexOfTransmitterId = CursorUtil.getColumnIndexOrThrow(_cursor, "transmitterId");
                    final int _cursorIndexOfUnitsOfMeasure = CursorUtil.getColumnIndexOrThrow(_cursor, "unitsOfMeasure");
                    final int _cursorIndexOfTrend = CursorUtil.getColumnIndexOrThrow(_cursor, "trend");
                    final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
                    final int _cursorIndexOfIdWithinSession = CursorUtil.getColumnIndexOrThrow(_cursor, "idWithinSession");
                    final int _cursorIndexOfReadingCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "readingCurrent");
                    final int _cursorIndexOfIsCalibration = CursorUtil.getColumnIndexOrThrow(_cursor, "isCalibration");
                    final int _cursorIndexOfIsSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "isSynced");
                    final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
                    final int _cursorIndexOfIsAbnormal = CursorUtil.getColumnIndexOrThrow(_cursor, "isAbnormal");
                    final int _cursorIndexOfIsWaitShow = CursorUtil.getColumnIndexOrThrow(_cursor, "isWaitShow");
                    final int _cursorIndexOfIsGetInHistory = CursorUtil.getColumnIndexOrThrow(_cursor, "isGetInHistory");
                    final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZone");
                    final int _cursorIndexOfStartTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "startTimeZone");
                    final int _cursorIndexOfDataTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "dataTimeZone");
                    final int _cursorIndexOfIsHistoryExport = CursorUtil.getColumnIndexOrThrow(_cursor, "isHistoryExport");
                    final int _cursorIndexOfWaitUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "waitUpload");
                    final int _cursorIndexOfCv = CursorUtil.getColumnIndexOrThrow(_cursor, "cv");
                    final int _cursorIndexOfAbnormalType = CursorUtil.getColumnIndexOrThrow(_cursor, "abnormalType");
                    final List<BgReading> _result = new ArrayList<BgReading>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final BgReading _item;
                        final long _tmpTime;
                        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                        final double _tmpValue;
                        _tmpValue = _cursor.getDouble(_cursorIndexOfValue);
                        // Calibration rows go through the same constructor and field copy as plain
                        // readings; only isCalibration tells them apart.
                        _item = new BgReading(_tmpTime,_tmpValue);
                        final String _tmpTimeString;
                        _tmpTimeString = _cursor.getString(_cursorIndexOfTimeString);
                        _item.timeString = _tmpTimeString;
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        _item.id = _tmpId;
                        final String _tmpByteArray;
                        _tmpByteArray = _cursor.getString(_cursorIndexOfByteArray);
                        _item.byteArray = _tmpByteArray;
                        final String _tmpPatientId;
                        _tmpPatientId = _cursor.getString(_cursorIndexOfPatientId);
                        _item.patientId = _tmpPatientId;
                        final int _tmpRawValue;
                        _tmpRawValue = _cursor.getInt(_cursorIndexOfRawValue);
                        _item.rawValue = _tmpRawValue;
                        final String _tmpSensorId;
                        _tmpSensorId = _cursor.getString(_cursorIndexOfSensorId);
                        _item.sensorId = _tmpSensorId;
                        final String _tmpTransmitterId;
                        _tmpTransmitterId = _cursor.getString(_cursorIndexOfTransmitterId);
                        _item.transmitterId = _tmpTransmitterId;
                        final String _tmpUnitsOfMeasure;
                        _tmpUnitsOfMeasure = _cursor.getString(_cursorIndexOfUnitsOfMeasure);
                        _item.unitsOfMeasure = _tmpUnitsOfMeasure;
                        final double _tmpTrend;
                        _tmpTrend = _cursor.getDouble(_cursorIndexOfTrend);
                        _item.trend = _tmpTrend;
                        final int _tmpSessionId;
                        _tmpSessionId = _cursor.getInt(_cursorIndexOfSessionId);
                        _item.sessionId = _tmpSessionId;
                        final int _tmpIdWithinSession;
                        _tmpIdWithinSession = _cursor.getInt(_cursorIndexOfIdWithinSession);
                        _item.idWithinSession = _tmpIdWithinSession;
                        final double _tmpReadingCurrent;
                        _tmpReadingCurrent = _cursor.getDouble(_cursorIndexOfReadingCurrent);
                        _item.readingCurrent = _tmpReadingCurrent;
                        final boolean _tmpIsCalibration;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsCalibration);
                        _tmpIsCalibration = _tmp != 0;
                        _item.isCalibration = _tmpIsCalibration;
                        final boolean _tmpIsSynced;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSynced);
                        _tmpIsSynced = _tmp_1 != 0;
                        _item.isSynced = _tmpIsSynced;
                        final long _tmpStartTime;
                        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                        _item.startTime = _tmpStartTime;
                        final boolean _tmpIsAbnormal;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfIsAbnormal);
                        _tmpIsAbnormal = _tmp_2 != 0;
                        _item.isAbnormal = _tmpIsAbnormal;
                        final boolean _tmpIsWaitShow;
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfIsWaitShow);
                        _tmpIsWaitShow = _tmp_3 != 0;
                        _item.isWaitShow = _tmpIsWaitShow;
                        final boolean _tmpIsGetInHistory;
                        final int _tmp_4;
                        _tmp_4 = _cursor.getInt(_cursorIndexOfIsGetInHistory);
                        _tmpIsGetInHistory = _tmp_4 != 0;
                        _item.isGetInHistory = _tmpIsGetInHistory;
                        final int _tmpTimeZone;
                        _tmpTimeZone = _cursor.getInt(_cursorIndexOfTimeZone);
                        _item.timeZone = _tmpTimeZone;
                        final double _tmpStartTimeZone;
                        _tmpStartTimeZone = _cursor.getDouble(_cursorIndexOfStartTimeZone);
                        _item.startTimeZone = _tmpStartTimeZone;
                        final double _tmpDataTimeZone;
                        _tmpDataTimeZone = _cursor.getDouble(_cursorIndexOfDataTimeZone);
                        _item.dataTimeZone = _tmpDataTimeZone;
                        final boolean _tmpIsHistoryExport;
                        final int _tmp_5;
                        _tmp_5 = _cursor.getInt(_cursorIndexOfIsHistoryExport);
                        _tmpIsHistoryExport = _tmp_5 != 0;
                        _item.isHistoryExport = _tmpIsHistoryExport;
                        final boolean _tmpWaitUpload;
                        final int _tmp_6;
                        _tmp_6 = _cursor.getInt(_cursorIndexOfWaitUpload);
                        _tmpWaitUpload = _tmp_6 != 0;
                        _item.waitUpload = _tmpWaitUpload;
                        final double _tmpCv;
                        _tmpCv = _cursor.getDouble(_cursorIndexOfCv);
                        _item.cv = _tmpCv;
                        final int _tmpAbnormalType;
                        _tmpAbnormalType = _cursor.getInt(_cursorIndexOfAbnormalType);
                        _item.abnormalType = _tmpAbnormalType;
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closes the cursor after each run. The query object is released separately,
                    // in finalize.
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Runs once and returns the rows of one transmitter session that are not yet synced and have a
     * value above 0. The query sets no order, so rows come back in whatever order SQLite yields.
     * Calibration rows with a positive value are included.
     */
    @Override
    public List<BgReading> getUnsyncedReadings(String transmitterId, long startTime) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM bg_readings_table WHERE isSynced = 0 AND value>0 AND transmitterId = ? AND startTime = ?", 2);
        if (transmitterId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, transmitterId);
        }
        _statement.bindLong(2, startTime);
        // The check comes after binding, which touches no database, and before the query runs.
        this.database.assertNotSuspendingTransaction();
        // The query runs on the calling thread and blocks until the cursor is returned.
        final Cursor _cursor = DBUtil.query(this.database, _statement, false);
        try {
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfTimeString = CursorUtil.getColumnIndexOrThrow(_cursor, "timeString");
            final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfByteArray = CursorUtil.getColumnIndexOrThrow(_cursor, "byteArray");
            final int _cursorIndexOfPatientId = CursorUtil.getColumnIndexOrThrow(_cursor, "patientId");
            final int _cursorIndexOfRawValue = CursorUtil.getColumnIndexOrThrow(_cursor, "rawValue");
            final int _cursorIndexOfSensorId = CursorUtil.getColumnIndexOrThrow(_cursor, "sensorId");
            final int _cursorIndexOfTransmitterId = CursorUtil.getColumnIndexOrThrow(_cursor, "transmitterId");
            final int _cursorIndexOfUnitsOfMeasure = CursorUtil.getColumnIndexOrThrow(_cursor, "unitsOfMeasure");
            final int _cursorIndexOfTrend = CursorUtil.getColumnIndexOrThrow(_cursor, "trend");
            final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
            final int _cursorIndexOfIdWithinSession = CursorUtil.getColumnIndexOrThrow(_cursor, "idWithinSession");
            final int _cursorIndexOfReadingCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "readingCurrent");
            final int _cursorIndexOfIsCalibration = CursorUtil.getColumnIndexOrThrow(_cursor, "isCalibration");
            final int _cursorIndexOfIsSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "isSynced");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
            final int _cursorIndexOfIsAbnormal = CursorUtil.getColumnIndexOrThrow(_cursor, "isAbnormal");
            final int _cursorIndexOfIsWaitShow = CursorUtil.getColumnIndexOrThrow(_cursor, "isWaitShow");
            final int _cursorIndexOfIsGetInHistory = CursorUtil.getColumnIndexOrThrow(_cursor, "isGetInHistory");
            final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZone");
            final int _cursorIndexOfStartTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "startTimeZone");
            final int _cursorIndexOfDataTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "dataTimeZone");
            final int _cursorIndexOfIsHistoryExport = CursorUtil.getColumnIndexOrThrow(_cursor, "isHistoryExport");
            final int _cursorIndexOfWaitUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "waitUpload");
            final int _cursorIndexOfCv = CursorUtil.getColumnIndexOrThrow(_cursor, "cv");
            final int _cursorIndexOfAbnormalType = CursorUtil.getColumnIndexOrThrow(_cursor, "abnormalType");
            // An empty result gives an empty list, never null.
            final List<BgReading> _result = new ArrayList<BgReading>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final BgReading _item;
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                final double _tmpValue;
                _tmpValue = _cursor.getDouble(_cursorIndexOfValue);
                _item = new BgReading(_tmpTime,_tmpValue);
                final String _tmpTimeString;
                _tmpTimeString = _cursor.getString(_cursorIndexOfTimeString);
                _item.timeString = _tmpTimeString;
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                _item.id = _tmpId;
                final String _tmpByteArray;
                _tmpByteArray = _cursor.getString(_cursorIndexOfByteArray);
                _item.byteArray = _tmpByteArray;
                final String _tmpPatientId;
                _tmpPatientId = _cursor.getString(_cursorIndexOfPatientId);
                _item.patientId = _tmpPatientId;
                final int _tmpRawValue;
                _tmpRawValue = _cursor.getInt(_cursorIndexOfRawValue);
                _item.rawValue = _tmpRawValue;
                final String _tmpSensorId;
                _tmpSensorId = _cursor.getString(_cursorIndexOfSensorId);
                _item.sensorId = _tmpSensorId;
                final String _tmpTransmitterId;
                _tmpTransmitterId = _cursor.getString(_cursorIndexOfTransmitterId);
                _item.transmitterId = _tmpTransmitterId;
                final String _tmpUnitsOfMeasure;
                _tmpUnitsOfMeasure = _cursor.getString(_cursorIndexOfUnitsOfMeasure);
                _item.unitsOfMeasure = _tmpUnitsOfMeasure;
                final double _tmpTrend;
                _tmpTrend = _cursor.getDouble(_cursorIndexOfTrend);
                _item.trend = _tmpTrend;
                final int _tmpSessionId;
                _tmpSessionId = _cursor.getInt(_cursorIndexOfSessionId);
                _item.sessionId = _tmpSessionId;
                final int _tmpIdWithinSession;
                _tmpIdWithinSession = _cursor.getInt(_cursorIndexOfIdWithinSession);
                _item.idWithinSession = _tmpIdWithinSession;
                final double _tmpReadingCurrent;
                _tmpReadingCurrent = _cursor.getDouble(_cursorIndexOfReadingCurrent);
                _item.readingCurrent = _tmpReadingCurrent;
                final boolean _tmpIsCalibration;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsCalibration);
                _tmpIsCalibration = _tmp != 0;
                _item.isCalibration = _tmpIsCalibration;
                final boolean _tmpIsSynced;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsSynced);
                _tmpIsSynced = _tmp_1 != 0;
                _item.isSynced = _tmpIsSynced;
                final long _tmpStartTime;
                _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                _item.startTime = _tmpStartTime;
                final boolean _tmpIsAbnormal;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsAbnormal);
                _tmpIsAbnormal = _tmp_2 != 0;
                _item.isAbnormal = _tmpIsAbnormal;
                final boolean _tmpIsWaitShow;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsWaitShow);
                _tmpIsWaitShow = _tmp_3 != 0;
                _item.isWaitShow = _tmpIsWaitShow;
                final boolean _tmpIsGetInHistory;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsGetInHistory);
                _tmpIsGetInHistory = _tmp_4 != 0;
                _item.isGetInHistory = _tmpIsGetInHistory;
                final int _tmpTimeZone;
                _tmpTimeZone = _cursor.getInt(_cursorIndexOfTimeZone);
                _item.timeZone = _tmpTimeZone;
                final double _tmpStartTimeZone;
                _tmpStartTimeZone = _cursor.getDouble(_cursorIndexOfStartTimeZone);
                _item.startTimeZone = _tmpStartTimeZone;
                final double _tmpDataTimeZone;
                _tmpDataTimeZone = _cursor.getDouble(_cursorIndexOfDataTimeZone);
                _item.dataTimeZone = _tmpDataTimeZone;
                final boolean _tmpIsHistoryExport;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfIsHistoryExport);
                _tmpIsHistoryExport = _tmp_5 != 0;
                _item.isHistoryExport = _tmpIsHistoryExport;
                final boolean _tmpWaitUpload;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfWaitUpload);
                _tmpWaitUpload = _tmp_6 != 0;
                _item.waitUpload = _tmpWaitUpload;
                final double _tmpCv;
                _tmpCv = _cursor.getDouble(_cursorIndexOfCv);
                _item.cv = _tmpCv;
                final int _tmpAbnormalType;
                _tmpAbnormalType = _cursor.getInt(_cursorIndexOfAbnormalType);
                _item.abnormalType = _tmpAbnormalType;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // The cursor is closed first. release then returns the query object to Room's pool, so
            // its bindings must not be used after this point.
            _statement.release();
        }
    }

    /**
     * Returns every row that shares one session index within a transmitter session, calibrations
     * included, in no set order. If nothing matches, the list is empty.
     */
    @Override
    public List<BgReading> getSessionReadings(int idWithinSession, String transmitterId, long startTime) {
        // There is no isCalibration filter, so a calibration and a reading with the same
        // idWithinSession both come back.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from bg_readings_table WHERE idWithinSession = ? AND transmitterId = ? AND startTime = ?", 3);
        _statement.bindLong(1, idWithinSession);
        if (transmitterId == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, transmitterId);
        }
        _statement.bindLong(3, startTime);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false);
        try {
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfTimeString = CursorUtil.getColumnIndexOrThrow(_cursor, "timeString");
            final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfByteArray = CursorUtil.getColumnIndexOrThrow(_cursor, "byteArray");
            final int _cursorIndexOfPatientId = CursorUtil.getColumnIndexOrThrow(_cursor, "patientId");
            final int _cursorIndexOfRawValue = CursorUtil.getColumnIndexOrThrow(_cursor, "rawValue");
            final int _cursorIndexOfSensorId = CursorUtil.getColumnIndexOrThrow(_cursor, "sensorId");
            final int _cursorIndexOfTransmitterId = CursorUtil.getColumnIndexOrThrow(_cursor, "transmitterId");
            final int _cursorIndexOfUnitsOfMeasure = CursorUtil.getColumnIndexOrThrow(_cursor, "unitsOfMeasure");
            final int _cursorIndexOfTrend = CursorUtil.getColumnIndexOrThrow(_cursor, "trend");
            final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
            final int _cursorIndexOfIdWithinSession = CursorUtil.getColumnIndexOrThrow(_cursor, "idWithinSession");
            final int _cursorIndexOfReadingCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "readingCurrent");
            final int _cursorIndexOfIsCalibration = CursorUtil.getColumnIndexOrThrow(_cursor, "isCalibration");
            final int _cursorIndexOfIsSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "isSynced");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
            final int _cursorIndexOfIsAbnormal = CursorUtil.getColumnIndexOrThrow(_cursor, "isAbnormal");
            final int _cursorIndexOfIsWaitShow = CursorUtil.getColumnIndexOrThrow(_cursor, "isWaitShow");
            final int _cursorIndexOfIsGetInHistory = CursorUtil.getColumnIndexOrThrow(_cursor, "isGetInHistory");
            final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZone");
            final int _cursorIndexOfStartTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "startTimeZone");
            final int _cursorIndexOfDataTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "dataTimeZone");
            final int _cursorIndexOfIsHistoryExport = CursorUtil.getColumnIndexOrThrow(_cursor, "isHistoryExport");
            final int _cursorIndexOfWaitUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "waitUpload");
            final int _cursorIndexOfCv = CursorUtil.getColumnIndexOrThrow(_cursor, "cv");
            final int _cursorIndexOfAbnormalType = CursorUtil.getColumnIndexOrThrow(_cursor, "abnormalType");
            final List<BgReading> _result = new ArrayList<BgReading>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final BgReading _item;
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                final double _tmpValue;
                _tmpValue = _cursor.getDouble(_cursorIndexOfValue);
                _item = new BgReading(_tmpTime,_tmpValue);
                final String _tmpTimeString;
                _tmpTimeString = _cursor.getString(_cursorIndexOfTimeString);
                _item.timeString = _tmpTimeString;
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                _item.id = _tmpId;
                final String _tmpByteArray;
                _tmpByteArray = _cursor.getString(_cursorIndexOfByteArray);
                _item.byteArray = _tmpByteArray;
                final String _tmpPatientId;
                _tmpPatientId = _cursor.getString(_cursorIndexOfPatientId);
                _item.patientId = _tmpPatientId;
                final int _tmpRawValue;
                _tmpRawValue = _cursor.getInt(_cursorIndexOfRawValue);
                _item.rawValue = _tmpRawValue;
                final String _tmpSensorId;
                _tmpSensorId = _cursor.getString(_cursorIndexOfSensorId);
                _item.sensorId = _tmpSensorId;
                final String _tmpTransmitterId;
                _tmpTransmitterId = _cursor.getString(_cursorIndexOfTransmitterId);
                _item.transmitterId = _tmpTransmitterId;
                final String _tmpUnitsOfMeasure;
                _tmpUnitsOfMeasure = _cursor.getString(_cursorIndexOfUnitsOfMeasure);
                _item.unitsOfMeasure = _tmpUnitsOfMeasure;
                final double _tmpTrend;
                _tmpTrend = _cursor.getDouble(_cursorIndexOfTrend);
                _item.trend = _tmpTrend;
                final int _tmpSessionId;
                _tmpSessionId = _cursor.getInt(_cursorIndexOfSessionId);
                _item.sessionId = _tmpSessionId;
                final int _tmpIdWithinSession;
                _tmpIdWithinSession = _cursor.getInt(_cursorIndexOfIdWithinSession);
                _item.idWithinSession = _tmpIdWithinSession;
                final double _tmpReadingCurrent;
                _tmpReadingCurrent = _cursor.getDouble(_cursorIndexOfReadingCurrent);
                _item.readingCurrent = _tmpReadingCurrent;
                final boolean _tmpIsCalibration;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsCalibration);
                _tmpIsCalibration = _tmp != 0;
                _item.isCalibration = _tmpIsCalibration;
                final boolean _tmpIsSynced;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsSynced);
                _tmpIsSynced = _tmp_1 != 0;
                _item.isSynced = _tmpIsSynced;
                final long _tmpStartTime;
                _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                _item.startTime = _tmpStartTime;
                final boolean _tmpIsAbnormal;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsAbnormal);
                _tmpIsAbnormal = _tmp_2 != 0;
                _item.isAbnormal = _tmpIsAbnormal;
                final boolean _tmpIsWaitShow;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsWaitShow);
                _tmpIsWaitShow = _tmp_3 != 0;
                _item.isWaitShow = _tmpIsWaitShow;
                final boolean _tmpIsGetInHistory;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsGetInHistory);
                _tmpIsGetInHistory = _tmp_4 != 0;
                _item.isGetInHistory = _tmpIsGetInHistory;
                final int _tmpTimeZone;
                _tmpTimeZone = _cursor.getInt(_cursorIndexOfTimeZone);
                _item.timeZone = _tmpTimeZone;
                final double _tmpStartTimeZone;
                _tmpStartTimeZone = _cursor.getDouble(_cursorIndexOfStartTimeZone);
                _item.startTimeZone = _tmpStartTimeZone;
                final double _tmpDataTimeZone;
                _tmpDataTimeZone = _cursor.getDouble(_cursorIndexOfDataTimeZone);
                _item.dataTimeZone = _tmpDataTimeZone;
                final boolean _tmpIsHistoryExport;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfIsHistoryExport);
                _tmpIsHistoryExport = _tmp_5 != 0;
                _item.isHistoryExport = _tmpIsHistoryExport;
                final boolean _tmpWaitUpload;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfWaitUpload);
                _tmpWaitUpload = _tmp_6 != 0;
                _item.waitUpload = _tmpWaitUpload;
                final double _tmpCv;
                _tmpCv = _cursor.getDouble(_cursorIndexOfCv);
                _item.cv = _tmpCv;
                final int _tmpAbnormalType;
                _tmpAbnormalType = _cursor.getInt(_cursorIndexOfAbnormalType);
                _item.abnormalType = _tmpAbnormalType;
                _result.add(_item);
            }
            return _result;
        } finally {
            // Runs even when the mapping throws, so neither the cursor nor the pooled query leaks.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the non-calibration row for one session index, or null if none matches. If more than
     * one row matches, the first row the cursor yields is used, since the SQL sets no order.
     */
    @Override
    public BgReading getSingleSessionReading(int idWithinSession, String transmitterId, long startTime) {
        // isCalibration = 0 keeps calibrations sharing this index out of the result, unlike
        // getSessionReadings.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from bg_readings_table WHERE idWithinSession = ? AND transmitterId = ? AND startTime = ? AND isCalibration = 0", 3);
        _statement.bindLong(1, idWithinSession);
        if (transmitterId == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, transmitterId);
        }
        _statement.bindLong(3, startTime);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false);
        try {
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfTimeString = CursorUtil.getColumnIndexOrThrow(_cursor, "timeString");
            final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfByteArray = CursorUtil.getColumnIndexOrThrow(_cursor, "byteArray");
            final int _cursorIndexOfPatientId = CursorUtil.getColumnIndexOrThrow(_cursor, "patientId");
            final int _cursorIndexOfRawValue = CursorUtil.getColumnIndexOrThrow(_cursor, "rawValue");
            final int _cursorIndexOfSensorId = CursorUtil.getColumnIndexOrThrow(_cursor, "sensorId");
            final int _cursorIndexOfTransmitterId = CursorUtil.getColumnIndexOrThrow(_cursor, "transmitterId");
            final int _cursorIndexOfUnitsOfMeasure = CursorUtil.getColumnIndexOrThrow(_cursor, "unitsOfMeasure");
            final int _cursorIndexOfTrend = CursorUtil.getColumnIndexOrThrow(_cursor, "trend");
            final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
            final int _cursorIndexOfIdWithinSession = CursorUtil.getColumnIndexOrThrow(_cursor, "idWithinSession");
            final int _cursorIndexOfReadingCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "readingCurrent");
            final int _cursorIndexOfIsCalibration = CursorUtil.getColumnIndexOrThrow(_cursor, "isCalibration");
            final int _cursorIndexOfIsSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "isSynced");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
            final int _cursorIndexOfIsAbnormal = CursorUtil.getColumnIndexOrThrow(_cursor, "isAbnormal");
            final int _cursorIndexOfIsWaitShow = CursorUtil.getColumnIndexOrThrow(_cursor, "isWaitShow");
            final int _cursorIndexOfIsGetInHistory = CursorUtil.getColumnIndexOrThrow(_cursor, "isGetInHistory");
            final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZone");
            final int _cursorIndexOfStartTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "startTimeZone");
            final int _cursorIndexOfDataTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "dataTimeZone");
            final int _cursorIndexOfIsHistoryExport = CursorUtil.getColumnIndexOrThrow(_cursor, "isHistoryExport");
            final int _cursorIndexOfWaitUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "waitUpload");
            final int _cursorIndexOfCv = CursorUtil.getColumnIndexOrThrow(_cursor, "cv");
            final int _cursorIndexOfAbnormalType = CursorUtil.getColumnIndexOrThrow(_cursor, "abnormalType");
            // Declared final and assigned in both branches below, so every path sets it exactly
            // once.
            final BgReading _result;
            // moveToFirst returns false on an empty result, which leads to the null return.
            if (_cursor.moveToFirst()) {
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                final double _tmpValue;
                _tmpValue = _cursor.getDouble(_cursorIndexOfValue);
                _result = new BgReading(_tmpTime,_tmpValue);
                final String _tmpTimeString;
                _tmpTimeString = _cursor.getString(_cursorIndexOfTimeString);
                _result.timeString = _tmpTimeString;
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                _result.id = _tmpId;
                final String _tmpByteArray;
                _tmpByteArray = _cursor.getString(_cursorIndexOfByteArray);
                _result.byteArray = _tmpByteArray;
                final String _tmpPatientId;
                _tmpPatientId = _cursor.getString(_cursorIndexOfPatientId);
                _result.patientId = _tmpPatientId;
                final int _tmpRawValue;
                _tmpRawValue = _cursor.getInt(_cursorIndexOfRawValue);
                _result.rawValue = _tmpRawValue;
                final String _tmpSensorId;
                _tmpSensorId = _cursor.getString(_cursorIndexOfSensorId);
                _result.sensorId = _tmpSensorId;
                final String _tmpTransmitterId;
                _tmpTransmitterId = _cursor.getString(_cursorIndexOfTransmitterId);
                _result.transmitterId = _tmpTransmitterId;
                final String _tmpUnitsOfMeasure;
                _tmpUnitsOfMeasure = _cursor.getString(_cursorIndexOfUnitsOfMeasure);
                _result.unitsOfMeasure = _tmpUnitsOfMeasure;
                final double _tmpTrend;
                _tmpTrend = _cursor.getDouble(_cursorIndexOfTrend);
                _result.trend = _tmpTrend;
                final int _tmpSessionId;
                _tmpSessionId = _cursor.getInt(_cursorIndexOfSessionId);
                _result.sessionId = _tmpSessionId;
                final int _tmpIdWithinSession;
                _tmpIdWithinSession = _cursor.getInt(_cursorIndexOfIdWithinSession);
                _result.idWithinSession = _tmpIdWithinSession;
                final double _tmpReadingCurrent;
                _tmpReadingCurrent = _cursor.getDouble(_cursorIndexOfReadingCurrent);
                _result.readingCurrent = _tmpReadingCurrent;
                final boolean _tmpIsCalibration;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsCalibration);
                _tmpIsCalibration = _tmp != 0;
                _result.isCalibration = _tmpIsCalibration;
                final boolean _tmpIsSynced;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsSynced);
                _tmpIsSynced = _tmp_1 != 0;
                _result.isSynced = _tmpIsSynced;
                final long _tmpStartTime;
                _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                _result.startTime = _tmpStartTime;
                final boolean _tmpIsAbnormal;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsAbnormal);
                _tmpIsAbnormal = _tmp_2 != 0;
                _result.isAbnormal = _tmpIsAbnormal;
                final boolean _tmpIsWaitShow;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsWaitShow);
                _tmpIsWaitShow = _tmp_3 != 0;
                _result.isWaitShow = _tmpIsWaitShow;
                final boolean _tmpIsGetInHistory;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsGetInHistory);
                _tmpIsGetInHistory = _tmp_4 != 0;
                _result.isGetInHistory = _tmpIsGetInHistory;
                final int _tmpTimeZone;
                _tmpTimeZone = _cursor.getInt(_cursorIndexOfTimeZone);
                _result.timeZone = _tmpTimeZone;
                final double _tmpStartTimeZone;
                _tmpStartTimeZone = _cursor.getDouble(_cursorIndexOfStartTimeZone);
                _result.startTimeZone = _tmpStartTimeZone;
                final double _tmpDataTimeZone;
                _tmpDataTimeZone = _cursor.getDouble(_cursorIndexOfDataTimeZone);
                _result.dataTimeZone = _tmpDataTimeZone;
                final boolean _tmpIsHistoryExport;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfIsHistoryExport);
                _tmpIsHistoryExport = _tmp_5 != 0;
                _result.isHistoryExport = _tmpIsHistoryExport;
                final boolean _tmpWaitUpload;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfWaitUpload);
                _tmpWaitUpload = _tmp_6 != 0;
                _result.waitUpload = _tmpWaitUpload;
                final double _tmpCv;
                _tmpCv = _cursor.getDouble(_cursorIndexOfCv);
                _result.cv = _tmpCv;
                final int _tmpAbnormalType;
                _tmpAbnormalType = _cursor.getInt(_cursorIndexOfAbnormalType);
                _result.abnormalType = _tmpAbnormalType;
            } else {
                // null signals that nothing matched. Callers must check for it before reading any
                // field.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the non-calibration row with the largest time in the session, or null if there is
     * none. For rows at times 100, 300 and 200, the row at 300 comes back.
     */
    @Override
    public BgReading getLatestReading(String transmitterId, long startTime) {
        // LIMIT 1 after ORDER BY time DESC leaves at most one row, so moveToFirst alone decides
        // whether there is a result.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from bg_readings_table WHERE isCalibration = 0 AND transmitterId = ? AND startTime = ? ORDER BY time DESC LIMIT 1", 2);
        if (transmitterId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, transmitterId);
        }
        _statement.bindLong(2, startTime);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false);
        try {
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfTimeString = CursorUtil.getColumnIndexOrThrow(_cursor, "timeString");
            final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfByteArray = CursorUtil.getColumnIndexOrThrow(_cursor, "byteArray");
            final int _cursorIndexOfPatientId = CursorUtil.getColumnIndexOrThrow(_cursor, "patientId");
            final int _cursorIndexOfRawValue = CursorUtil.getColumnIndexOrThrow(_cursor, "rawValue");
            final int _cursorIndexOfSensorId = CursorUtil.getColumnIndexOrThrow(_cursor, "sensorId");
            final int _cursorIndexOfTransmitterId = CursorUtil.getColumnIndexOrThrow(_cursor, "transmitterId");
            final int _cursorIndexOfUnitsOfMeasure = CursorUtil.getColumnIndexOrThrow(_cursor, "unitsOfMeasure");
            final int _cursorIndexOfTrend = CursorUtil.getColumnIndexOrThrow(_cursor, "trend");
            final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
            final int _cursorIndexOfIdWithinSession = CursorUtil.getColumnIndexOrThrow(_cursor, "idWithinSession");
            final int _cursorIndexOfReadingCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "readingCurrent");
            final int _cursorIndexOfIsCalibration = CursorUtil.getColumnIndexOrThrow(_cursor, "isCalibration");
            final int _cursorIndexOfIsSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "isSynced");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
            final int _cursorIndexOfIsAbnormal = CursorUtil.getColumnIndexOrThrow(_cursor, "isAbnormal");
            final int _cursorIndexOfIsWaitShow = CursorUtil.getColumnIndexOrThrow(_cursor, "isWaitShow");
            final int _cursorIndexOfIsGetInHistory = CursorUtil.getColumnIndexOrThrow(_cursor, "isGetInHistory");
            final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZone");
            final int _cursorIndexOfStartTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "startTimeZone");
            final int _cursorIndexOfDataTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "dataTimeZone");
            final int _cursorIndexOfIsHistoryExport = CursorUtil.getColumnIndexOrThrow(_cursor, "isHistoryExport");
            final int _cursorIndexOfWaitUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "waitUpload");
            final int _cursorIndexOfCv = CursorUtil.getColumnIndexOrThrow(_cursor, "cv");
            final int _cursorIndexOfAbnormalType = CursorUtil.getColumnIndexOrThrow(_cursor, "abnormalType");
            final BgReading _result;
            // At most one row can be present, so the cursor is read once and never advanced.
            if (_cursor.moveToFirst()) {
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                final double _tmpValue;
                _tmpValue = _cursor.getDouble(_cursorIndexOfValue);
                _result = new BgReading(_tmpTime,_tmpValue);
                final String _tmpTimeString;
                _tmpTimeString = _cursor.getString(_cursorIndexOfTimeString);
                _result.timeString = _tmpTimeString;
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                _result.id = _tmpId;
                final String _tmpByteArray;
                _tmpByteArray = _cursor.getString(_cursorIndexOfByteArray);
                _result.byteArray = _tmpByteArray;
                final String _tmpPatientId;
                _tmpPatientId = _cursor.getString(_cursorIndexOfPatientId);
                _result.patientId = _tmpPatientId;
                final int _tmpRawValue;
                _tmpRawValue = _cursor.getInt(_cursorIndexOfRawValue);
                _result.rawValue = _tmpRawValue;
                final String _tmpSensorId;
                _tmpSensorId = _cursor.getString(_cursorIndexOfSensorId);
                _result.sensorId = _tmpSensorId;
                final String _tmpTransmitterId;
                _tmpTransmitterId = _cursor.getString(_cursorIndexOfTransmitterId);
                _result.transmitterId = _tmpTransmitterId;
                final String _tmpUnitsOfMeasure;
                _tmpUnitsOfMeasure = _cursor.getString(_cursorIndexOfUnitsOfMeasure);
                _result.unitsOfMeasure = _tmpUnitsOfMeasure;
                final double _tmpTrend;
                _tmpTrend = _cursor.getDouble(_cursorIndexOfTrend);
                _result.trend = _tmpTrend;
                final int _tmpSessionId;
                _tmpSessionId = _cursor.getInt(_cursorIndexOfSessionId);
                _result.sessionId = _tmpSessionId;
                final int _tmpIdWithinSession;
                _tmpIdWithinSession = _cursor.getInt(_cursorIndexOfIdWithinSession);
                _result.idWithinSession = _tmpIdWithinSession;
                final double _tmpReadingCurrent;
                _tmpReadingCurrent = _cursor.getDouble(_cursorIndexOfReadingCurrent);
                _result.readingCurrent = _tmpReadingCurrent;
                final boolean _tmpIsCalibration;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsCalibration);
                _tmpIsCalibration = _tmp != 0;
                _result.isCalibration = _tmpIsCalibration;
                final boolean _tmpIsSynced;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsSynced);
                _tmpIsSynced = _tmp_1 != 0;
                _result.isSynced = _tmpIsSynced;
                final long _tmpStartTime;
                _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                _result.startTime = _tmpStartTime;
                final boolean _tmpIsAbnormal;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsAbnormal);
                _tmpIsAbnormal = _tmp_2 != 0;
                _result.isAbnormal = _tmpIsAbnormal;
                final boolean _tmpIsWaitShow;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsWaitShow);
                _tmpIsWaitShow = _tmp_3 != 0;
                _result.isWaitShow = _tmpIsWaitShow;
                final boolean _tmpIsGetInHistory;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsGetInHistory);
                _tmpIsGetInHistory = _tmp_4 != 0;
                _result.isGetInHistory = _tmpIsGetInHistory;
                final int _tmpTimeZone;
                _tmpTimeZone = _cursor.getInt(_cursorIndexOfTimeZone);
                _result.timeZone = _tmpTimeZone;
                final double _tmpStartTimeZone;
                _tmpStartTimeZone = _cursor.getDouble(_cursorIndexOfStartTimeZone);
                _result.startTimeZone = _tmpStartTimeZone;
                final double _tmpDataTimeZone;
                _tmpDataTimeZone = _cursor.getDouble(_cursorIndexOfDataTimeZone);
                _result.dataTimeZone = _tmpDataTimeZone;
                final boolean _tmpIsHistoryExport;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfIsHistoryExport);
                _tmpIsHistoryExport = _tmp_5 != 0;
                _result.isHistoryExport = _tmpIsHistoryExport;
                final boolean _tmpWaitUpload;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfWaitUpload);
                _tmpWaitUpload = _tmp_6 != 0;
                _result.waitUpload = _tmpWaitUpload;
                final double _tmpCv;
                _tmpCv = _cursor.getDouble(_cursorIndexOfCv);
                _result.cv = _tmpCv;
                final int _tmpAbnormalType;
                _tmpAbnormalType = _cursor.getInt(_cursorIndexOfAbnormalType);
                _result.abnormalType = _tmpAbnormalType;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * The blocking counterpart of observeRecentReadings, with the same SQL. It returns up to count
     * of the newest non-calibration rows, newest first. With rows at times 10, 20, 30 and 40 and a
     * count of 3, it returns the rows at 40, 30 and 20.
     */
    @Override
    public List<BgReading> getRecentReadings(int count, String transmitterId, long startTime) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from bg_readings_table WHERE isCalibration = 0 AND transmitterId = ? AND startTime = ? ORDER BY time DESC LIMIT ?", 3);
        if (transmitterId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, transmitterId);
        }
        _statement.bindLong(2, startTime);
        // count is bound last because LIMIT ? is the last placeholder in the SQL.
        _statement.bindLong(3, (long)count);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false);
        try {
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfTimeString = CursorUtil.getColumnIndexOrThrow(_cursor, "timeString");
            final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfByteArray = CursorUtil.getColumnIndexOrThrow(_cursor, "byteArray");
            final int _cursorIndexOfPatientId = CursorUtil.getColumnIndexOrThrow(_cursor, "patientId");
            final int _cursorIndexOfRawValue = CursorUtil.getColumnIndexOrThrow(_cursor, "rawValue");
            final int _cursorIndexOfSensorId = CursorUtil.getColumnIndexOrThrow(_cursor, "sensorId");
            final int _cursorIndexOfTransmitterId = CursorUtil.getColumnIndexOrThrow(_cursor, "transmitterId");
            final int _cursorIndexOfUnitsOfMeasure = CursorUtil.getColumnIndexOrThrow(_cursor, "unitsOfMeasure");
            final int _cursorIndexOfTrend = CursorUtil.getColumnIndexOrThrow(_cursor, "trend");
            final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
            final int _cursorIndexOfIdWithinSession = CursorUtil.getColumnIndexOrThrow(_cursor, "idWithinSession");
            final int _cursorIndexOfReadingCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "readingCurrent");
            final int _cursorIndexOfIsCalibration = CursorUtil.getColumnIndexOrThrow(_cursor, "isCalibration");
            final int _cursorIndexOfIsSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "isSynced");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
            final int _cursorIndexOfIsAbnormal = CursorUtil.getColumnIndexOrThrow(_cursor, "isAbnormal");
            final int _cursorIndexOfIsWaitShow = CursorUtil.getColumnIndexOrThrow(_cursor, "isWaitShow");
            final int _cursorIndexOfIsGetInHistory = CursorUtil.getColumnIndexOrThrow(_cursor, "isGetInHistory");
            final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZone");
            final int _cursorIndexOfStartTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "startTimeZone");
            final int _cursorIndexOfDataTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "dataTimeZone");
            final int _cursorIndexOfIsHistoryExport = CursorUtil.getColumnIndexOrThrow(_cursor, "isHistoryExport");
            final int _cursorIndexOfWaitUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "waitUpload");
            final int _cursorIndexOfCv = CursorUtil.getColumnIndexOrThrow(_cursor, "cv");
            final int _cursorIndexOfAbnormalType = CursorUtil.getColumnIndexOrThrow(_cursor, "abnormalType");
            // The list keeps the cursor's order, so index 0 holds the newest reading.
            final List<BgReading> _result = new ArrayList<BgReading>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final BgReading _item;
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                final double _tmpValue;
                _tmpValue = _cursor.getDouble(_cursorIndexOfValue);
                _item = new BgReading(_tmpTime,_tmpValue);
                final String _tmpTimeString;
                _tmpTimeString = _cursor.getString(_cursorIndexOfTimeString);
                _item.timeString = _tmpTimeString;
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                _item.id = _tmpId;
                final String _tmpByteArray;
                _tmpByteArray = _cursor.getString(_cursorIndexOfByteArray);
                _item.byteArray = _tmpByteArray;
                final String _tmpPatientId;
                _tmpPatientId = _cursor.getString(_cursorIndexOfPatientId);
                _item.patientId = _tmpPatientId;
                final int _tmpRawValue;
                _tmpRawValue = _cursor.getInt(_cursorIndexOfRawValue);
                _item.rawValue = _tmpRawValue;
                final String _tmpSensorId;
                _tmpSensorId = _cursor.getString(_cursorIndexOfSensorId);
                _item.sensorId = _tmpSensorId;
                final String _tmpTransmitterId;
                _tmpTransmitterId = _cursor.getString(_cursorIndexOfTransmitterId);
                _item.transmitterId = _tmpTransmitterId;
                final String _tmpUnitsOfMeasure;
                _tmpUnitsOfMeasure = _cursor.getString(_cursorIndexOfUnitsOfMeasure);
                _item.unitsOfMeasure = _tmpUnitsOfMeasure;
                final double _tmpTrend;
                _tmpTrend = _cursor.getDouble(_cursorIndexOfTrend);
                _item.trend = _tmpTrend;
                final int _tmpSessionId;
                _tmpSessionId = _cursor.getInt(_cursorIndexOfSessionId);
                _item.sessionId = _tmpSessionId;
                final int _tmpIdWithinSession;
                _tmpIdWithinSession = _cursor.getInt(_cursorIndexOfIdWithinSession);
                _item.idWithinSession = _tmpIdWithinSession;
                final double _tmpReadingCurrent;
                _tmpReadingCurrent = _cursor.getDouble(_cursorIndexOfReadingCurrent);
                _item.readingCurrent = _tmpReadingCurrent;
                final boolean _tmpIsCalibration;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsCalibration);
                _tmpIsCalibration = _tmp != 0;
                _item.isCalibration = _tmpIsCalibration;
                final boolean _tmpIsSynced;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsSynced);
                _tmpIsSynced = _tmp_1 != 0;
                _item.isSynced = _tmpIsSynced;
                final long _tmpStartTime;
                _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                _item.startTime = _tmpStartTime;
                final boolean _tmpIsAbnormal;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsAbnormal);
                _tmpIsAbnormal = _tmp_2 != 0;
                _item.isAbnormal = _tmpIsAbnormal;
                final boolean _tmpIsWaitShow;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsWaitShow);
                _tmpIsWaitShow = _tmp_3 != 0;
                _item.isWaitShow = _tmpIsWaitShow;
                final boolean _tmpIsGetInHistory;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsGetInHistory);
                _tmpIsGetInHistory = _tmp_4 != 0;
                _item.isGetInHistory = _tmpIsGetInHistory;
                final int _tmpTimeZone;
                _tmpTimeZone = _cursor.getInt(_cursorIndexOfTimeZone);
                _item.timeZone = _tmpTimeZone;
                final double _tmpStartTimeZone;
                _tmpStartTimeZone = _cursor.getDouble(_cursorIndexOfStartTimeZone);
                _item.startTimeZone = _tmpStartTimeZone;
                final double _tmpDataTimeZone;
                _tmpDataTimeZone = _cursor.getDouble(_cursorIndexOfDataTimeZone);
                _item.dataTimeZone = _tmpDataTimeZone;
                final boolean _tmpIsHistoryExport;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfIsHistoryExport);
                _tmpIsHistoryExport = _tmp_5 != 0;
                _item.isHistoryExport = _tmpIsHistoryExport;
                final boolean _tmpWaitUpload;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfWaitUpload);
                _tmpWaitUpload = _tmp_6 != 0;
                _item.waitUpload = _tmpWaitUpload;
                final double _tmpCv;
                _tmpCv = _cursor.getDouble(_cursorIndexOfCv);
                _item.cv = _tmpCv;
                final int _tmpAbnormalType;
                _tmpAbnormalType = _cursor.getInt(_cursorIndexOfAbnormalType);
                _item.abnormalType = _tmpAbnormalType;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns calibration rows whose time lies strictly between startTime and endTime, oldest
     * first, for the transmitter session given by transmitterId and start2. startTime bounds the
     * time column, while start2 must equal the startTime column.
     */
    @Override
    public List<BgReading> getCalibrationsInRange(long startTime, long endTime, String transmitterId, long start2) {
        // Both bounds exclude their ends. With startTime 100 and endTime 200, the rows at 100 and
        // 200 are left out and the one at 150 is kept.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from bg_readings_table WHERE isCalibration = 1 AND time > ? AND time < ? AND transmitterId = ? AND startTime = ? ORDER BY time ASC", 4);
        _statement.bindLong(1, startTime);
        _statement.bindLong(2, endTime);
        if (transmitterId == null) {
            _statement.bindNull(3);
        } else {
            _statement.bindString(3, transmitterId);
        }
        // start2 fills the fourth placeholder, startTime = ?, which selects the session.
        _statement.bindLong(4, start2);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false);
        try {
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfTimeString = CursorUtil.getColumnIndexOrThrow(_cursor, "timeString");
            final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfByteArray = CursorUtil.getColumnIndexOrThrow(_cursor, "byteArray");
            final int _cursorIndexOfPatientId = CursorUtil.getColumnIndexOrThrow(_cursor, "patientId");
            final int _cursorIndexOfRawValue = CursorUtil.getColumnIndexOrThrow(_cursor, "rawValue");
            final int _cursorIndexOfSensorId = CursorUtil.getColumnIndexOrThrow(_cursor, "sensorId");
            final int _cursorIndexOfTransmitterId = CursorUtil.getColumnIndexOrThrow(_cursor, "transmitterId");
            final int _cursorIndexOfUnitsOfMeasure = CursorUtil.getColumnIndexOrThrow(_cursor, "unitsOfMeasure");
            final int _cursorIndexOfTrend = CursorUtil.getColumnIndexOrThrow(_cursor, "trend");
            final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
            final int _cursorIndexOfIdWithinSession = CursorUtil.getColumnIndexOrThrow(_cursor, "idWithinSession");
            final int _cursorIndexOfReadingCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "readingCurrent");
            final int _cursorIndexOfIsCalibration = CursorUtil.getColumnIndexOrThrow(_cursor, "isCalibration");
            final int _cursorIndexOfIsSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "isSynced");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
            final int _cursorIndexOfIsAbnormal = CursorUtil.getColumnIndexOrThrow(_cursor, "isAbnormal");
            final int _cursorIndexOfIsWaitShow = CursorUtil.getColumnIndexOrThrow(_cursor, "isWaitShow");
            final int _cursorIndexOfIsGetInHistory = CursorUtil.getColumnIndexOrThrow(_cursor, "isGetInHistory");
            final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZone");
            final int _cursorIndexOfStartTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "startTimeZone");
            final int _cursorIndexOfDataTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "dataTimeZone");
            final int _cursorIndexOfIsHistoryExport = CursorUtil.getColumnIndexOrThrow(_cursor, "isHistoryExport");
            final int _cursorIndexOfWaitUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "waitUpload");
            final int _cursorIndexOfCv = CursorUtil.getColumnIndexOrThrow(_cursor, "cv");
            final int _cursorIndexOfAbnormalType = CursorUtil.getColumnIndexOrThrow(_cursor, "abnormalType");
            final List<BgReading> _result = new ArrayList<BgReading>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final BgReading _item;
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                final double _tmpValue;
                _tmpValue = _cursor.getDouble(_cursorIndexOfValue);
                _item = new BgReading(_tmpTime,_tmpValue);
                final String _tmpTimeString;
                _tmpTimeString = _cursor.getString(_cursorIndexOfTimeString);
                _item.timeString = _tmpTimeString;
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                _item.id = _tmpId;
                final String _tmpByteArray;
                _tmpByteArray = _cursor.getString(_cursorIndexOfByteArray);
                _item.byteArray = _tmpByteArray;
                final String _tmpPatientId;
                _tmpPatientId = _cursor.getString(_cursorIndexOfPatientId);
                _item.patientId = _tmpPatientId;
                final int _tmpRawValue;
                _tmpRawValue = _cursor.getInt(_cursorIndexOfRawValue);
                _item.rawValue = _tmpRawValue;
                final String _tmpSensorId;
                _tmpSensorId = _cursor.getString(_cursorIndexOfSensorId);
                _item.sensorId = _tmpSensorId;
                final String _tmpTransmitterId;
                _tmpTransmitterId = _cursor.getString(_cursorIndexOfTransmitterId);
                _item.transmitterId = _tmpTransmitterId;
                final String _tmpUnitsOfMeasure;
                _tmpUnitsOfMeasure = _cursor.getString(_cursorIndexOfUnitsOfMeasure);
                _item.unitsOfMeasure = _tmpUnitsOfMeasure;
                final double _tmpTrend;
                _tmpTrend = _cursor.getDouble(_cursorIndexOfTrend);
                _item.trend = _tmpTrend;
                final int _tmpSessionId;
                _tmpSessionId = _cursor.getInt(_cursorIndexOfSessionId);
                _item.sessionId = _tmpSessionId;
                final int _tmpIdWithinSession;
                _tmpIdWithinSession = _cursor.getInt(_cursorIndexOfIdWithinSession);
                _item.idWithinSession = _tmpIdWithinSession;
                final double _tmpReadingCurrent;
                _tmpReadingCurrent = _cursor.getDouble(_cursorIndexOfReadingCurrent);
                _item.readingCurrent = _tmpReadingCurrent;
                final boolean _tmpIsCalibration;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsCalibration);
                _tmpIsCalibration = _tmp != 0;
                _item.isCalibration = _tmpIsCalibration;
                final boolean _tmpIsSynced;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsSynced);
                _tmpIsSynced = _tmp_1 != 0;
                _item.isSynced = _tmpIsSynced;
                final long _tmpStartTime;
                _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                _item.startTime = _tmpStartTime;
                final boolean _tmpIsAbnormal;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsAbnormal);
                _tmpIsAbnormal = _tmp_2 != 0;
                _item.isAbnormal = _tmpIsAbnormal;
                final boolean _tmpIsWaitShow;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsWaitShow);
                _tmpIsWaitShow = _tmp_3 != 0;
                _item.isWaitShow = _tmpIsWaitShow;
                final boolean _tmpIsGetInHistory;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsGetInHistory);
                _tmpIsGetInHistory = _tmp_4 != 0;
                _item.isGetInHistory = _tmpIsGetInHistory;
                final int _tmpTimeZone;
                _tmpTimeZone = _cursor.getInt(_cursorIndexOfTimeZone);
                _item.timeZone = _tmpTimeZone;
                final double _tmpStartTimeZone;
                _tmpStartTimeZone = _cursor.getDouble(_cursorIndexOfStartTimeZone);
                _item.startTimeZone = _tmpStartTimeZone;
                final double _tmpDataTimeZone;
                _tmpDataTimeZone = _cursor.getDouble(_cursorIndexOfDataTimeZone);
                _item.dataTimeZone = _tmpDataTimeZone;
                final boolean _tmpIsHistoryExport;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfIsHistoryExport);
                _tmpIsHistoryExport = _tmp_5 != 0;
                _item.isHistoryExport = _tmpIsHistoryExport;
                final boolean _tmpWaitUpload;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfWaitUpload);
                _tmpWaitUpload = _tmp_6 != 0;
                _item.waitUpload = _tmpWaitUpload;
                final double _tmpCv;
                _tmpCv = _cursor.getDouble(_cursorIndexOfCv);
                _item.cv = _tmpCv;
                final int _tmpAbnormalType;
                _tmpAbnormalType = _cursor.getInt(_cursorIndexOfAbnormalType);
                _item.abnormalType = _tmpAbnormalType;
                _result.add(_item);
            }
            // The rows come back in ascending time, the order set by the SQL.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the non-calibration rows of one transmitter session whose idWithinSession is in the
     * given list, in no set order.
     */
    @Override
    public List<BgReading> findBySessionIds(String transmitterId, long sessionStart, List<String> idsWithinSession) {
        StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("SELECT * from bg_readings_table WHERE isCalibration = 0 AND transmitterId = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND startTime = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND idWithinSession IN (");
        // The number of placeholders depends on the list size, so both the SQL and the pooled
        // query are built on each call.
        final int _inputSize = idsWithinSession.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Two fixed arguments plus one per id. For 3 ids the query takes 5 arguments, with the ids
        // at indexes 3, 4 and 5.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2 + _inputSize);
        int _argIndex = 1;
        if (transmitterId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, transmitterId);
        }
        // transmitterId takes index 1 and sessionStart index 2, so the id loop starts at 3.
        _argIndex = 2;
        _statement.bindLong(_argIndex, sessionStart);
        _argIndex = 3;
        // Each id is bound in list order. A null entry is bound as NULL and matches no row. A
        // repeated id adds no duplicate rows, because IN only tests whether a value is in the
        // list.
        for (String _item : idsWithinSession) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false);
        try {
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfTimeString = CursorUtil.getColumnIndexOrThrow(_cursor, "timeString");
            final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfByteArray = CursorUtil.getColumnIndexOrThrow(_cursor, "byteArray");
            final int _cursorIndexOfPatientId = CursorUtil.getColumnIndexOrThrow(_cursor, "patientId");
            final int _cursorIndexOfRawValue = CursorUtil.getColumnIndexOrThrow(_cursor, "rawValue");
            final int _cursorIndexOfSensorId = CursorUtil.getColumnIndexOrThrow(_cursor, "sensorId");
            final int _cursorIndexOfTransmitterId = CursorUtil.getColumnIndexOrThrow(_cursor, "transmitterId");
            final int _cursorIndexOfUnitsOfMeasure = CursorUtil.getColumnIndexOrThrow(_cursor, "unitsOfMeasure");
            final int _cursorIndexOfTrend = CursorUtil.getColumnIndexOrThrow(_cursor, "trend");
            final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
            final int _cursorIndexOfIdWithinSession = CursorUtil.getColumnIndexOrThrow(_cursor, "idWithinSession");
            final int _cursorIndexOfReadingCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "readingCurrent");
            final int _cursorIndexOfIsCalibration = CursorUtil.getColumnIndexOrThrow(_cursor, "isCalibration");
            final int _cursorIndexOfIsSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "isSynced");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
            final int _cursorIndexOfIsAbnormal = CursorUtil.getColumnIndexOrThrow(_cursor, "isAbnormal");
            final int _cursorIndexOfIsWaitShow = CursorUtil.getColumnIndexOrThrow(_cursor, "isWaitShow");
            final int _cursorIndexOfIsGetInHistory = CursorUtil.getColumnIndexOrThrow(_cursor, "isGetInHistory");
            final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZone");
            final int _cursorIndexOfStartTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "startTimeZone");
            final int _cursorIndexOfDataTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "dataTimeZone");
            final int _cursorIndexOfIsHistoryExport = CursorUtil.getColumnIndexOrThrow(_cursor, "isHistoryExport");
            final int _cursorIndexOfWaitUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "waitUpload");
            final int _cursorIndexOfCv = CursorUtil.getColumnIndexOrThrow(_cursor, "cv");
            final int _cursorIndexOfAbnormalType = CursorUtil.getColumnIndexOrThrow(_cursor, "abnormalType");
            final List<BgReading> _result = new ArrayList<BgReading>(_cursor.getCount());
            // Rows come back once each, however many list entries match them.
            while(_cursor.moveToNext()) {
                final BgReading _item_1;
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                final double _tmpValue;
                _tmpValue = _cursor.getDouble(_cursorIndexOfValue);
                _item_1 = new BgReading(_tmpTime,_tmpValue);
                final String _tmpTimeString;
                _tmpTimeString = _cursor.getString(_cursorIndexOfTimeString);
                _item_1.timeString = _tmpTimeString;
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                _item_1.id = _tmpId;
                final String _tmpByteArray;
                _tmpByteArray = _cursor.getString(_cursorIndexOfByteArray);
                _item_1.byteArray = _tmpByteArray;
                final String _tmpPatientId;
                _tmpPatientId = _cursor.getString(_cursorIndexOfPatientId);
                _item_1.patientId = _tmpPatientId;
                final int _tmpRawValue;
                _tmpRawValue = _cursor.getInt(_cursorIndexOfRawValue);
                _item_1.rawValue = _tmpRawValue;
                final String _tmpSensorId;
                _tmpSensorId = _cursor.getString(_cursorIndexOfSensorId);
                _item_1.sensorId = _tmpSensorId;
                final String _tmpTransmitterId;
                _tmpTransmitterId = _cursor.getString(_cursorIndexOfTransmitterId);
                _item_1.transmitterId = _tmpTransmitterId;
                final String _tmpUnitsOfMeasure;
                _tmpUnitsOfMeasure = _cursor.getString(_cursorIndexOfUnitsOfMeasure);
                _item_1.unitsOfMeasure = _tmpUnitsOfMeasure;
                final double _tmpTrend;
                _tmpTrend = _cursor.getDouble(_cursorIndexOfTrend);
                _item_1.trend = _tmpTrend;
                final int _tmpSessionId;
                _tmpSessionId = _cursor.getInt(_cursorIndexOfSessionId);
                _item_1.sessionId = _tmpSessionId;
                final int _tmpIdWithinSession;
                _tmpIdWithinSession = _cursor.getInt(_cursorIndexOfIdWithinSession);
                _item_1.idWithinSession = _tmpIdWithinSession;
                final double _tmpReadingCurrent;
                _tmpReadingCurrent = _cursor.getDouble(_cursorIndexOfReadingCurrent);
                _item_1.readingCurrent = _tmpReadingCurrent;
                final boolean _tmpIsCalibration;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsCalibration);
                _tmpIsCalibration = _tmp != 0;
                _item_1.isCalibration = _tmpIsCalibration;
                final boolean _tmpIsSynced;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsSynced);
                _tmpIsSynced = _tmp_1 != 0;
                _item_1.isSynced = _tmpIsSynced;
                final long _tmpStartTime;
                _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                _item_1.startTime = _tmpStartTime;
                final boolean _tmpIsAbnormal;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsAbnormal);
                _tmpIsAbnormal = _tmp_2 != 0;
                _item_1.isAbnormal = _tmpIsAbnormal;
                final boolean _tmpIsWaitShow;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsWaitShow);
                _tmpIsWaitShow = _tmp_3 != 0;
                _item_1.isWaitShow = _tmpIsWaitShow;
                final boolean _tmpIsGetInHistory;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsGetInHistory);
                _tmpIsGetInHistory = _tmp_4 != 0;
                _item_1.isGetInHistory = _tmpIsGetInHistory;
                final int _tmpTimeZone;
                _tmpTimeZone = _cursor.getInt(_cursorIndexOfTimeZone);
                _item_1.timeZone = _tmpTimeZone;
                final double _tmpStartTimeZone;
                _tmpStartTimeZone = _cursor.getDouble(_cursorIndexOfStartTimeZone);
                _item_1.startTimeZone = _tmpStartTimeZone;
                final double _tmpDataTimeZone;
                _tmpDataTimeZone = _cursor.getDouble(_cursorIndexOfDataTimeZone);
                _item_1.dataTimeZone = _tmpDataTimeZone;
                final boolean _tmpIsHistoryExport;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfIsHistoryExport);
                _tmpIsHistoryExport = _tmp_5 != 0;
                _item_1.isHistoryExport = _tmpIsHistoryExport;
                final boolean _tmpWaitUpload;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfWaitUpload);
                _tmpWaitUpload = _tmp_6 != 0;
                _item_1.waitUpload = _tmpWaitUpload;
                final double _tmpCv;
                _tmpCv = _cursor.getDouble(_cursorIndexOfCv);
                _item_1.cv = _tmpCv;
                final int _tmpAbnormalType;
                _tmpAbnormalType = _cursor.getInt(_cursorIndexOfAbnormalType);
                _item_1.abnormalType = _tmpAbnormalType;
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns LiveData of the positive-valued, non-calibration readings of one transmitter session
     * whose time lies between startTime and endTime, both ends included.
     */
    @Override
    public LiveData<List<BgReading>> observeReadingsInRange(long startTime, long endTime, String transmitterId, long startTimeMillis) {
        // Both bounds include their ends here, unlike in observeValidReadings: with 100 and 200,
        // rows at 100 and 200 are both included. value > 0 drops rows with a zero or negative
        // value, and no order is set.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from bg_readings_table WHERE time >= ? AND time <= ? AND isCalibration = 0 AND value > 0 AND transmitterId = ? AND startTime = ?", 4);
        _statement.bindLong(1, startTime);
        _statement.bindLong(2, endTime);
        if (transmitterId == null) {
            _statement.bindNull(3);
        } else {
            _statement.bindString(3, transmitterId);
        }
        // startTimeMillis must equal the startTime column, while the first two bounds apply to the
        // time column.
        _statement.bindLong(4, startTimeMillis);
        // false means the callable's query is not wrapped in a transaction. The query runs when
        // the LiveData becomes active and again after table changes while it stays active, and
        // observers receive the results on the main thread.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"bg_readings_table"}, false, new Callable<List<BgReading>>() {
            @Override
            public List<BgReading> call() {
                final Cursor _cursor = DBUtil.query(BgReadingDaoImpl.this.database, _statement, false);
                try {
                    final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
                    final int _cursorIndexOfTimeString = CursorUtil.getColumnIndexOrThrow(_cursor, "timeString");
                    final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfByteArray = CursorUtil.getColumnIndexOrThrow(_cursor, "byteArray");
                    final int _cursorIndexOfPatientId = CursorUtil.getColumnIndexOrThrow(_cursor, "patientId");
                    final int _cursorIndexOfRawValue = CursorUtil.getColumnIndexOrThrow(_cursor, "rawValue");
                    final int _cursorIndexOfSensorId = CursorUtil.getColumnIndexOrThrow(_cursor, "sensorId");
                    final int _cursorIndexOfTransmitterId = CursorUtil.getColumnIndexOrThrow(_cursor, "transmitterId");
                    final int _cursorIndexOfUnitsOfMeasure = CursorUtil.getColumnIndexOrThrow(_cursor, "unitsOfMeasure");
                    final int _cursorIndexOfTrend = CursorUtil.getColumnIndexOrThrow(_cursor, "trend");
                    final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
                    final int _cursorIndexOfIdWithinSession = CursorUtil.getColumnIndexOrThrow(_cursor, "idWithinSession");
                    final int _cursorIndexOfReadingCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "readingCurrent");
                    final int _cursorIndexOfIsCalibration = CursorUtil.getColumnIndexOrThrow(_cursor, "isCalibration");
                    final int _cursorIndexOfIsSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "isSynced");
                    final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
                    final int _cursorIndexOfIsAbnormal = CursorUtil.getColumnIndexOrThrow(_cursor, "isAbnormal");
                    final int _cursorIndexOfIsWaitShow = CursorUtil.getColumnIndexOrThrow(_cursor, "isWaitShow");
                    final int _cursorIndexOfIsGetInHistory = CursorUtil.getColumnIndexOrThrow(_cursor, "isGetInHistory");
                    final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZone");
                    final int _cursorIndexOfStartTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "startTimeZone");
                    final int _cursorIndexOfDataTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "dataTimeZone");
                    final int _cursorIndexOfIsHistoryExport = CursorUtil.getColumnIndexOrThrow(_cursor, "isHistoryExport");
                    final int _cursorIndexOfWaitUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "waitUpload");
                    final int _cursorIndexOfCv = CursorUtil.getColumnIndexOrThrow(_cursor, "cv");
                    final int _cursorIndexOfAbnormalType = CursorUtil.getColumnIndexOrThrow(_cursor, "abnormalType");
                    final List<BgReading> _result = new ArrayList<BgReading>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final BgReading _item;
                        final long _tmpTime;
                        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                        final double _tmpValue;
                        _tmpValue = _cursor.getDouble(_cursorIndexOfValue);
                        _item = new BgReading(_tmpTime,_tmpValue);
                        final String _tmpTimeString;
                        _tmpTimeString = _cursor.getString(_cursorIndexOfTimeString);
                        _item.timeString = _tmpTimeString;
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        _item.id = _tmpId;
                        final String _tmpByteArray;
                        _tmpByteArray = _cursor.getString(_cursorIndexOfByteArray);
                        _item.byteArray = _tmpByteArray;
                        final String _tmpPatientId;
                        _tmpPatientId = _cursor.getString(_cursorIndexOfPatientId);
                        _item.patientId = _tmpPatientId;
                        final int _tmpRawValue;
                        _tmpRawValue = _cursor.getInt(_cursorIndexOfRawValue);
                        _item.rawValue = _tmpRawValue;
                        final String _tmpSensorId;
                        _tmpSensorId = _cursor.getString(_cursorIndexOfSensorId);
                        _item.sensorId = _tmpSensorId;
                        final String _tmpTransmitterId;
                        _tmpTransmitterId = _cursor.getString(_cursorIndexOfTransmitterId);
                        _item.transmitterId = _tmpTransmitterId;
                        final String _tmpUnitsOfMeasure;
                        _tmpUnitsOfMeasure = _cursor.getString(_cursorIndexOfUnitsOfMeasure);
                        _item.unitsOfMeasure = _tmpUnitsOfMeasure;
                        final double _tmpTrend;
                        _tmpTrend = _cursor.getDouble(_cursorIndexOfTrend);
                        _item.trend = _tmpTrend;
                        final int _tmpSessionId;
                        _tmpSessionId = _cursor.getInt(_cursorIndexOfSessionId);
                        _item.sessionId = _tmpSessionId;
                        final int _tmpIdWithinSession;
                        _tmpIdWithinSession = _cursor.getInt(_cursorIndexOfIdWithinSession);
                        _item.idWithinSession = _tmpIdWithinSession;
                        final double _tmpReadingCurrent;
                        _tmpReadingCurrent = _cursor.getDouble(_cursorIndexOfReadingCurrent);
                        _item.readingCurrent = _tmpReadingCurrent;
                        final boolean _tmpIsCalibration;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsCalibration);
                        _tmpIsCalibration = _tmp != 0;
                        _item.isCalibration = _tmpIsCalibration;
                        final boolean _tmpIsSynced;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSynced);
                        _tmpIsSynced = _tmp_1 != 0;
                        _item.isSynced = _tmpIsSynced;
                        final long _tmpStartTime;
                        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                        _item.startTime = _tmpStartTime;
                        final boolean _tmpIsAbnormal;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfIsAbnormal);
                        _tmpIsAbnormal = _tmp_2 != 0;
                        _item.isAbnormal = _tmpIsAbnormal;
                        final boolean _tmpIsWaitShow;
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfIsWaitShow);
                        _tmpIsWaitShow = _tmp_3 != 0;
                        _item.isWaitShow = _tmpIsWaitShow;
                        final boolean _tmpIsGetInHistory;
                        final int _tmp_4;
                        _tmp_4 = _cursor.getInt(_cursorIndexOfIsGetInHistory);
                        _tmpIsGetInHistory = _tmp_4 != 0;
                        _item.isGetInHistory = _tmpIsGetInHistory;
                        final int _tmpTimeZone;
                        _tmpTimeZone = _cursor.getInt(_cursorIndexOfTimeZone);
                        _item.timeZone = _tmpTimeZone;
                        final double _tmpStartTimeZone;
                        _tmpStartTimeZone = _cursor.getDouble(_cursorIndexOfStartTimeZone);
                        _item.startTimeZone = _tmpStartTimeZone;
                        final double _tmpDataTimeZone;
                        _tmpDataTimeZone = _cursor.getDouble(_cursorIndexOfDataTimeZone);
                        _item.dataTimeZone = _tmpDataTimeZone;
                        final boolean _tmpIsHistoryExport;
                        final int _tmp_5;
                        _tmp_5 = _cursor.getInt(_cursorIndexOfIsHistoryExport);
                        _tmpIsHistoryExport = _tmp_5 != 0;
                        _item.isHistoryExport = _tmpIsHistoryExport;
                        final boolean _tmpWaitUpload;
                        final int _tmp_6;
                        _tmp_6 = _cursor.getInt(_cursorIndexOfWaitUpload);
                        _tmpWaitUpload = _tmp_6 != 0;
                        _item.waitUpload = _tmpWaitUpload;
                        final double _tmpCv;
                        _tmpCv = _cursor.getDouble(_cursorIndexOfCv);
                        _item.cv = _tmpCv;
                        final int _tmpAbnormalType;
                        _tmpAbnormalType = _cursor.getInt(_cursorIndexOfAbnormalType);
                        _item.abnormalType = _tmpAbnormalType;
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Each run closes its own cursor. The bound query object is kept until
                    // finalize.
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                // Returns the pooled query object once this callable is garbage collected, which
                // happens only after the LiveData is no longer referenced.
                _statement.release();
            }
        });
    }

    /**
     * The calibration of this session entered last, the one with the highest idWithinSession, or
     * null when the session has none.
     */
    @Override
    public BgReading getLatestInCurrentSession(int sessionId, String transmitterId, long startTime) {
        // sessionId, transmitterId and startTime must all match. With calibrations at indexes 4, 9
        // and 7, ORDER BY idWithinSession DESC LIMIT 1 keeps the one at 9.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from bg_readings_table WHERE isCalibration = 1 AND sessionId = ? AND transmitterId = ? AND startTime = ? ORDER BY idWithinSession DESC LIMIT 1", 3);
        // sessionId is an int widened to long for the bind.
        _statement.bindLong(1, sessionId);
        if (transmitterId == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, transmitterId);
        }
        _statement.bindLong(3, startTime);
        // BgReadingQueryA releases the statement when it is finalized
        List<BgReading> readings = new BgReadingQueryA(this, _statement).call();
        // The query's LIMIT 1 allows at most one row, so get(0) is reached only when that one row
        // exists.
        return readings.isEmpty() ? null : readings.get(0);
    }
}
