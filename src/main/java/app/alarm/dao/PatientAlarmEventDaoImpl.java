/*
 * Stores and reads alarm events in the patient_alarms_events table through Room, mapping each
 * PatientAlarmEvent field to one of 21 columns. The constructor builds an insert adapter and an
 * update adapter once; both bind the fields in the same column order. A separate method builds an
 * UPDATE per call to set the synced flag for a list of ids. Each write runs in its own
 * transaction, which is committed only if the statement returns without throwing. Three reads
 * filter by transmitter id and the startTime column, run on the calling thread, and copy every
 * column into new PatientAlarmEvent objects, while observeActiveAlarms returns a Flowable that
 * re-runs its query whenever the table changes.
 */
package app.alarm.dao;

import melsatro.co.uk.infinivocgm.models.auth.PatientAlarmEvent;

import android.database.Cursor;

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

public final class PatientAlarmEventDaoImpl implements AlarmDao {
    /**
     * Shared by every method for transactions, statement compilation and queries; the adapters
     * below are tied to this same instance.
     */
    public final RoomDatabase database;

    /**
     * Reused for every insert; it binds an entity into the 21-placeholder INSERT returned by its
     * createQuery.
     */
    public final EntityInsertionAdapter<PatientAlarmEvent> insertionAdapter;

    /**
     * Reused for single and batch updates; it binds 22 values, the 21 columns plus dbId again for
     * the WHERE clause.
     */
    public final EntityDeletionOrUpdateAdapter<PatientAlarmEvent> updateAdapter;

    public final SharedSQLiteStatement __preparedStmtOfSetAllSynced;

    public final SharedSQLiteStatement updateNoTransmitterIdStatement;

    /**
     * Only stores the database and builds the statement holders. Building them does not touch the
     * database, so construction is cheap and can happen before the database is opened.
     */
    public PatientAlarmEventDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<PatientAlarmEvent>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, PatientAlarmEvent entity) {
                // Bind positions must match the column list in createQuery exactly: position 1 is
                // dbId, position 21 is dataTimeZone. Reordering either side without the other
                // would write values into the wrong columns.
                statement.bindLong(1, entity.dbId);
                statement.bindLong(2, entity.timestamp);
                statement.bindDouble(3, entity.bgReading);
                // Nullable string fields are bound as SQL NULL when absent, because bindString
                // cannot take a null value. The same pattern repeats for id, pid and
                // transmitterId.
                if (entity.date == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.date);
                }
                if (entity.id == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.id);
                }
                if (entity.pid == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.pid);
                }
                statement.bindLong(7, entity.alarmType);
                // SQLite has no boolean type, so each flag is stored as 1 for true and 0 for
                // false. The read methods reverse this by treating any nonzero value as true.
                final int _tmp = entity.synced ? 1 : 0;
                statement.bindLong(8, _tmp);
                final int _tmp_1 = entity.isSnoozed ? 1 : 0;
                statement.bindLong(9, _tmp_1);
                statement.bindLong(10, entity.snoozeTime);
                final int _tmp_2 = entity.isDismissed ? 1 : 0;
                statement.bindLong(11, _tmp_2);
                statement.bindLong(12, entity.alarmHappenTime);
                statement.bindLong(13, entity.snoozeDuration);
                if (entity.transmitterId == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, entity.transmitterId);
                }
                statement.bindLong(15, entity.sessionId);
                statement.bindLong(16, entity.startTime);
                final int _tmp_3 = entity.isHistory ? 1 : 0;
                statement.bindLong(17, _tmp_3);
                final int _tmp_4 = entity.isAlarmed ? 1 : 0;
                statement.bindLong(18, _tmp_4);
                statement.bindLong(19, entity.timeZone);
                statement.bindDouble(20, entity.startTimeZone);
                statement.bindDouble(21, entity.dataTimeZone);
            }

            @Override
            public String createQuery() {
                // nullif(?, 0) turns a dbId of 0 into NULL, so an unsaved event with dbId 0 gets
                // no explicit key and the database chooses one. OR ABORT makes a constraint
                // conflict, such as an existing dbId, fail the statement with an exception instead
                // of replacing the row.
                return "INSERT OR ABORT INTO `patient_alarms_events`(`dbId`,`timestamp`,`bgReading`,`date`,`id`,`pid`,`alarmType`,`synced`,`isSnoozed`,`snoozeTime`,`isDismissed`,`alarmHappenTime`,`snoozeDuration`,`transmitterId`,`sessionId`,`startTime`,`isHistory`,`isAlarmed`,`timeZone`,`startTimeZone`,`dataTimeZone`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<PatientAlarmEvent>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, PatientAlarmEvent entity) {
                // Positions 1 to 21 follow the same order as the insert binding; only position 22
                // is extra.
                statement.bindLong(1, entity.dbId);
                statement.bindLong(2, entity.timestamp);
                statement.bindDouble(3, entity.bgReading);
                if (entity.date == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.date);
                }
                if (entity.id == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.id);
                }
                if (entity.pid == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.pid);
                }
                statement.bindLong(7, entity.alarmType);
                final int _tmp = entity.synced ? 1 : 0;
                statement.bindLong(8, _tmp);
                final int _tmp_1 = entity.isSnoozed ? 1 : 0;
                statement.bindLong(9, _tmp_1);
                statement.bindLong(10, entity.snoozeTime);
                final int _tmp_2 = entity.isDismissed ? 1 : 0;
                statement.bindLong(11, _tmp_2);
                statement.bindLong(12, entity.alarmHappenTime);
                statement.bindLong(13, entity.snoozeDuration);
                if (entity.transmitterId == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, entity.transmitterId);
                }
                statement.bindLong(15, entity.sessionId);
                statement.bindLong(16, entity.startTime);
                final int _tmp_3 = entity.isHistory ? 1 : 0;
                statement.bindLong(17, _tmp_3);
                final int _tmp_4 = entity.isAlarmed ? 1 : 0;
                statement.bindLong(18, _tmp_4);
                statement.bindLong(19, entity.timeZone);
                statement.bindDouble(20, entity.startTimeZone);
                statement.bindDouble(21, entity.dataTimeZone);
                // The second dbId fills the WHERE placeholder, so the row to change is found by
                // the entity's own dbId. An event whose dbId matches no row updates nothing and
                // raises no error.
                statement.bindLong(22, entity.dbId);
            }

            @Override
            public String createQuery() {
                // Every column is rewritten, including dbId itself, so callers must pass a fully
                // populated entity. Any field left at its default overwrites the stored value.
                return "UPDATE OR ABORT `patient_alarms_events` SET `dbId` = ?,`timestamp` = ?,`bgReading` = ?,`date` = ?,`id` = ?,`pid` = ?,`alarmType` = ?,`synced` = ?,`isSnoozed` = ?,`snoozeTime` = ?,`isDismissed` = ?,`alarmHappenTime` = ?,`snoozeDuration` = ?,`transmitterId` = ?,`sessionId` = ?,`startTime` = ?,`isHistory` = ?,`isAlarmed` = ?,`timeZone` = ?,`startTimeZone` = ?,`dataTimeZone` = ? WHERE `dbId` = ?";
            }
        };
        this.__preparedStmtOfSetAllSynced = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE patient_alarms_events SET synced=1 where synced=0";
                return _query;
            }
        };
        new AtomicBoolean(false);
        this.updateNoTransmitterIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE patient_alarms_events SET transmitterId=?, startTime = ? WHERE transmitterId is NULL AND startTime=0";
                return _query;
            }
        };
    }

    @Override
    public long insertEvent(final PatientAlarmEvent event) {
        // Room throws here if the call happens inside a suspending transaction, where a blocking
        // transaction on this thread is not allowed.
        database.assertNotSuspendingTransaction();
        // The insert, commit and end are wrapped in try/finally. If insertAndReturnId throws,
        // setTransactionSuccessful is skipped and endTransaction rolls the insert back.
        database.beginTransaction();
        try {
            // Returns the row id of the new row. When dbId was 0, this is the key the database
            // assigned, which the caller can copy back into the event.
            final long _result = insertionAdapter.insertAndReturnId(event);
            database.setTransactionSuccessful();
            return _result;
        } finally {
            // Always ends the transaction, even on exception, so the connection is never left
            // inside an open transaction.
            database.endTransaction();
        }
    }

    @Override
    public void updateEvent(final PatientAlarmEvent event) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Runs the UPDATE for this one event, matched by dbId. The affected-row count returned
            // by handle is discarded, so a missing row is not reported.
            updateAdapter.handle(event);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void updateEvents(final List<PatientAlarmEvent> events) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // All events in the list are updated inside the one transaction opened above. If any
            // update throws, none of the list's changes are kept. An empty list commits an empty
            // transaction.
            updateAdapter.handleMultiple(events);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void markSyncedByIds(final List<String> ids) {
        database.assertNotSuspendingTransaction();
        // The IN list has to be built per call because its number of placeholders depends on
        // ids.size(). For example, three ids give "id IN (?,?,?)".
        StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("UPDATE patient_alarms_events SET synced=1 WHERE synced =0 AND id IN (");
        final int _inputSize = ids.size();
        // An empty list appends no placeholders, producing "IN ()", which SQLite accepts and which
        // matches no rows.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The statement is compiled and bound before the transaction starts; only its execution is
        // inside the transaction.
        final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
        int _argIndex = 1;
        // Placeholders are numbered from 1 in list order. A null id is bound as NULL, and because
        // id = NULL is never true in SQL, that entry matches nothing. Duplicate ids only repeat a
        // placeholder and update the row once.
        for (String _item : ids) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // The synced=0 condition limits the update to rows not yet marked, so calling again with
        // the same ids changes no rows.
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public PatientAlarmEvent findByTimeAndTransmitter(final long time, final String transmitterId,
            final long sessionStartTime) {
        // Matches a row when time equals either alarmHappenTime or timestamp. For example, time
        // 1000 finds a row with timestamp 1000 even if its alarmHappenTime is 900. There is no
        // ORDER BY, so when several rows match, which one comes back is not defined.
        final String _sql = "SELECT * FROM patient_alarms_events WHERE (alarmHappenTime = ? OR timestamp = ?) AND transmitterId = ? AND startTime = ?";
        // Takes a pooled query object sized for four arguments; the finally block returns it to
        // the pool with release.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
        int _argIndex = 1;
        // The same time value is bound to both placeholders of the OR condition.
        _statement.bindLong(_argIndex, time);
        _argIndex = 2;
        _statement.bindLong(_argIndex, time);
        _argIndex = 3;
        // A null transmitterId is bound as NULL. The comparison transmitterId = NULL is never true
        // in SQL, so a null argument always yields no row and a null result.
        if (transmitterId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, transmitterId);
        }
        _argIndex = 4;
        _statement.bindLong(_argIndex, sessionStartTime);
        // Placed after binding but before the query, so a call from inside a suspending
        // transaction fails before any cursor is opened.
        database.assertNotSuspendingTransaction();
        // Runs synchronously on the calling thread and returns a cursor that the finally block
        // must close.
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
            // Column positions are looked up by name once, before reading any row.
            // getColumnIndexOrThrow throws IllegalArgumentException if the table lacks one of
            // these columns, so a schema change that drops or renames a column fails here.
            final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfBgReading = CursorUtil.getColumnIndexOrThrow(_cursor, "bgReading");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
            final int _cursorIndexOfAlarmType = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmType");
            final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
            final int _cursorIndexOfIsSnoozed = CursorUtil.getColumnIndexOrThrow(_cursor, "isSnoozed");
            final int _cursorIndexOfSnoozeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "snoozeTime");
            final int _cursorIndexOfIsDismissed = CursorUtil.getColumnIndexOrThrow(_cursor, "isDismissed");
            final int _cursorIndexOfAlarmHappenTime = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmHappenTime");
            final int _cursorIndexOfSnoozeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "snoozeDuration");
            final int _cursorIndexOfTransmitterId = CursorUtil.getColumnIndexOrThrow(_cursor, "transmitterId");
            final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
            final int _cursorIndexOfIsHistory = CursorUtil.getColumnIndexOrThrow(_cursor, "isHistory");
            final int _cursorIndexOfIsAlarmed = CursorUtil.getColumnIndexOrThrow(_cursor, "isAlarmed");
            final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZone");
            final int _cursorIndexOfStartTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "startTimeZone");
            final int _cursorIndexOfDataTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "dataTimeZone");
            final PatientAlarmEvent _result;
            // Only the first row is read. If the cursor is empty, the method returns null instead
            // of throwing, so callers must check for null.
            if (_cursor.moveToFirst()) {
                _result = new PatientAlarmEvent();
                // dbId is read with getInt, so its value goes through an int on the way back into
                // the entity.
                _result.dbId = _cursor.getInt(_cursorIndexOfDbId);
                _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _result.bgReading = _cursor.getDouble(_cursorIndexOfBgReading);
                _result.date = _cursor.getString(_cursorIndexOfDate);
                _result.id = _cursor.getString(_cursorIndexOfId);
                _result.pid = _cursor.getString(_cursorIndexOfPid);
                _result.alarmType = _cursor.getInt(_cursorIndexOfAlarmType);
                final int _tmp;
                // Reverses the 0/1 encoding from the write side: a stored 1, or any other nonzero
                // value, becomes true, and 0 becomes false.
                _tmp = _cursor.getInt(_cursorIndexOfSynced);
                _result.synced = _tmp != 0;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsSnoozed);
                _result.isSnoozed = _tmp_1 != 0;
                _result.snoozeTime = _cursor.getLong(_cursorIndexOfSnoozeTime);
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsDismissed);
                _result.isDismissed = _tmp_2 != 0;
                _result.alarmHappenTime = _cursor.getLong(_cursorIndexOfAlarmHappenTime);
                _result.snoozeDuration = _cursor.getLong(_cursorIndexOfSnoozeDuration);
                // getString returns null for a NULL column, so nullable fields come back null
                // rather than as empty strings.
                _result.transmitterId = _cursor.getString(_cursorIndexOfTransmitterId);
                _result.sessionId = _cursor.getInt(_cursorIndexOfSessionId);
                _result.startTime = _cursor.getLong(_cursorIndexOfStartTime);
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsHistory);
                _result.isHistory = _tmp_3 != 0;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsAlarmed);
                _result.isAlarmed = _tmp_4 != 0;
                _result.timeZone = _cursor.getInt(_cursorIndexOfTimeZone);
                _result.startTimeZone = _cursor.getDouble(_cursorIndexOfStartTimeZone);
                _result.dataTimeZone = _cursor.getDouble(_cursorIndexOfDataTimeZone);
            } else {
                // Null signals that no row matched the time, transmitter and startTime
                // combination.
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the query object released on both the normal and the
            // exception path, so neither leaks.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Flowable<List<PatientAlarmEvent>> observeActiveAlarms(final String transmitterId,
            final long sessionStartTime) {
        // An event counts as active only while all three flags, isDismissed, isSnoozed and
        // isAlarmed, are 0 and it belongs to the given transmitter and startTime. Rows come newest
        // first by timestamp.
        final String _sql = "SELECT * FROM patient_alarms_events WHERE isDismissed = 0 AND isSnoozed = 0 AND isAlarmed = 0 AND transmitterId = ? AND startTime = ? ORDER BY timestamp DESC";
        // The query object is acquired and bound once here and then reused by every re-run of the
        // callable below, so it cannot be released at the end of each call.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (transmitterId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, transmitterId);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, sessionStartTime);
        // RxRoom re-runs the callable each time Room reports a change to patient_alarms_events,
        // emitting a fresh list each time. Any write through this DAO, such as updateEvent,
        // therefore pushes a new list to subscribers.
        return RxRoom.createFlowable(database, new String[] {"patient_alarms_events"}, new Callable<List<PatientAlarmEvent>>() {
            @Override
            public List<PatientAlarmEvent> call() {
                // Runs on whatever scheduler the Flowable is subscribed on, not on the thread that
                // called observeActiveAlarms.
                final Cursor _cursor = DBUtil.query(database, _statement, false);
                try {
                    final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
                    final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    final int _cursorIndexOfBgReading = CursorUtil.getColumnIndexOrThrow(_cursor, "bgReading");
                    final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
                    final int _cursorIndexOfAlarmType = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmType");
                    final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
                    final int _cursorIndexOfIsSnoozed = CursorUtil.getColumnIndexOrThrow(_cursor, "isSnoozed");
                    final int _cursorIndexOfSnoozeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "snoozeTime");
                    final int _cursorIndexOfIsDismissed = CursorUtil.getColumnIndexOrThrow(_cursor, "isDismissed");
                    final int _cursorIndexOfAlarmHappenTime = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmHappenTime");
                    final int _cursorIndexOfSnoozeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "snoozeDuration");
                    final int _cursorIndexOfTransmitterId = CursorUtil.getColumnIndexOrThrow(_cursor, "transmitterId");
                    final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
                    final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
                    final int _cursorIndexOfIsHistory = CursorUtil.getColumnIndexOrThrow(_cursor, "isHistory");
                    final int _cursorIndexOfIsAlarmed = CursorUtil.getColumnIndexOrThrow(_cursor, "isAlarmed");
                    final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZone");
                    final int _cursorIndexOfStartTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "startTimeZone");
                    final int _cursorIndexOfDataTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "dataTimeZone");
                    // Pre-sized to the row count. An empty result emits an empty list rather than
                    // null, so subscribers always receive a list.
                    final List<PatientAlarmEvent> _result = new ArrayList<PatientAlarmEvent>(_cursor.getCount());
                    // moveToNext starts before the first row, so every row is visited once in the
                    // ORDER BY timestamp DESC order.
                    while (_cursor.moveToNext()) {
                        final PatientAlarmEvent _item;
                        _item = new PatientAlarmEvent();
                        _item.dbId = _cursor.getInt(_cursorIndexOfDbId);
                        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                        _item.bgReading = _cursor.getDouble(_cursorIndexOfBgReading);
                        _item.date = _cursor.getString(_cursorIndexOfDate);
                        _item.id = _cursor.getString(_cursorIndexOfId);
                        _item.pid = _cursor.getString(_cursorIndexOfPid);
                        _item.alarmType = _cursor.getInt(_cursorIndexOfAlarmType);
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfSynced);
                        _item.synced = _tmp != 0;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSnoozed);
                        _item.isSnoozed = _tmp_1 != 0;
                        _item.snoozeTime = _cursor.getLong(_cursorIndexOfSnoozeTime);
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfIsDismissed);
                        _item.isDismissed = _tmp_2 != 0;
                        _item.alarmHappenTime = _cursor.getLong(_cursorIndexOfAlarmHappenTime);
                        _item.snoozeDuration = _cursor.getLong(_cursorIndexOfSnoozeDuration);
                        _item.transmitterId = _cursor.getString(_cursorIndexOfTransmitterId);
                        _item.sessionId = _cursor.getInt(_cursorIndexOfSessionId);
                        _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfIsHistory);
                        _item.isHistory = _tmp_3 != 0;
                        final int _tmp_4;
                        _tmp_4 = _cursor.getInt(_cursorIndexOfIsAlarmed);
                        _item.isAlarmed = _tmp_4 != 0;
                        _item.timeZone = _cursor.getInt(_cursorIndexOfTimeZone);
                        _item.startTimeZone = _cursor.getDouble(_cursorIndexOfStartTimeZone);
                        _item.dataTimeZone = _cursor.getDouble(_cursorIndexOfDataTimeZone);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed per run; the query object stays bound for the next
                    // change notification.
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                // The pooled query object is returned only when this callable object is finalized,
                // because every earlier re-run still needs its bound arguments.
                _statement.release();
            }
        });
    }

    @Override
    public List<PatientAlarmEvent> getNonDismissedEvents(final String transmitterId,
            final long sessionStartTime) {
        // Filters only on isDismissed, so snoozed and alarmed events are included, unlike
        // observeActiveAlarms. With no ORDER BY, the order of the returned rows is not defined.
        final String _sql = "SELECT * FROM patient_alarms_events WHERE isDismissed = 0 AND transmitterId = ? AND startTime = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (transmitterId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, transmitterId);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, sessionStartTime);
        database.assertNotSuspendingTransaction();
        // Runs synchronously on the calling thread, the same as findByTimeAndTransmitter, but
        // collects every matching row instead of just the first.
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
            final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfBgReading = CursorUtil.getColumnIndexOrThrow(_cursor, "bgReading");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
            final int _cursorIndexOfAlarmType = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmType");
            final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
            final int _cursorIndexOfIsSnoozed = CursorUtil.getColumnIndexOrThrow(_cursor, "isSnoozed");
            final int _cursorIndexOfSnoozeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "snoozeTime");
            final int _cursorIndexOfIsDismissed = CursorUtil.getColumnIndexOrThrow(_cursor, "isDismissed");
            final int _cursorIndexOfAlarmHappenTime = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmHappenTime");
            final int _cursorIndexOfSnoozeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "snoozeDuration");
            final int _cursorIndexOfTransmitterId = CursorUtil.getColumnIndexOrThrow(_cursor, "transmitterId");
            final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
            final int _cursorIndexOfIsHistory = CursorUtil.getColumnIndexOrThrow(_cursor, "isHistory");
            final int _cursorIndexOfIsAlarmed = CursorUtil.getColumnIndexOrThrow(_cursor, "isAlarmed");
            final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZone");
            final int _cursorIndexOfStartTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "startTimeZone");
            final int _cursorIndexOfDataTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "dataTimeZone");
            // Pre-sized to the row count. When nothing matches, including when transmitterId is
            // null, the method returns an empty list, not null.
            final List<PatientAlarmEvent> _result = new ArrayList<PatientAlarmEvent>(_cursor.getCount());
            // Each row becomes a new PatientAlarmEvent, so changing a returned object changes
            // nothing in the database until it is passed to updateEvent or updateEvents.
            while (_cursor.moveToNext()) {
                final PatientAlarmEvent _item;
                _item = new PatientAlarmEvent();
                _item.dbId = _cursor.getInt(_cursorIndexOfDbId);
                _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _item.bgReading = _cursor.getDouble(_cursorIndexOfBgReading);
                _item.date = _cursor.getString(_cursorIndexOfDate);
                _item.id = _cursor.getString(_cursorIndexOfId);
                _item.pid = _cursor.getString(_cursorIndexOfPid);
                _item.alarmType = _cursor.getInt(_cursorIndexOfAlarmType);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfSynced);
                _item.synced = _tmp != 0;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsSnoozed);
                _item.isSnoozed = _tmp_1 != 0;
                _item.snoozeTime = _cursor.getLong(_cursorIndexOfSnoozeTime);
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsDismissed);
                _item.isDismissed = _tmp_2 != 0;
                _item.alarmHappenTime = _cursor.getLong(_cursorIndexOfAlarmHappenTime);
                _item.snoozeDuration = _cursor.getLong(_cursorIndexOfSnoozeDuration);
                _item.transmitterId = _cursor.getString(_cursorIndexOfTransmitterId);
                _item.sessionId = _cursor.getInt(_cursorIndexOfSessionId);
                _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsHistory);
                _item.isHistory = _tmp_3 != 0;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsAlarmed);
                _item.isAlarmed = _tmp_4 != 0;
                _item.timeZone = _cursor.getInt(_cursorIndexOfTimeZone);
                _item.startTimeZone = _cursor.getDouble(_cursorIndexOfStartTimeZone);
                _item.dataTimeZone = _cursor.getDouble(_cursorIndexOfDataTimeZone);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Both cleanup steps run even if a column lookup throws, so the cursor is closed and
            // the pooled query returned.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public PatientAlarmEvent getLatestEvent(final String transmitterId, final long sessionStartTime) {
        // Selects every event for the transmitter and startTime, newest timestamp first. Only the
        // first row is kept, so this yields the event with the largest timestamp. Rows with equal
        // timestamps have no defined tie order.
        final String _sql = "SELECT * FROM patient_alarms_events WHERE transmitterId = ? AND startTime = ? ORDER BY timestamp DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (transmitterId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, transmitterId);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, sessionStartTime);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
            final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfBgReading = CursorUtil.getColumnIndexOrThrow(_cursor, "bgReading");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
            final int _cursorIndexOfAlarmType = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmType");
            final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
            final int _cursorIndexOfIsSnoozed = CursorUtil.getColumnIndexOrThrow(_cursor, "isSnoozed");
            final int _cursorIndexOfSnoozeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "snoozeTime");
            final int _cursorIndexOfIsDismissed = CursorUtil.getColumnIndexOrThrow(_cursor, "isDismissed");
            final int _cursorIndexOfAlarmHappenTime = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmHappenTime");
            final int _cursorIndexOfSnoozeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "snoozeDuration");
            final int _cursorIndexOfTransmitterId = CursorUtil.getColumnIndexOrThrow(_cursor, "transmitterId");
            final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
            final int _cursorIndexOfIsHistory = CursorUtil.getColumnIndexOrThrow(_cursor, "isHistory");
            final int _cursorIndexOfIsAlarmed = CursorUtil.getColumnIndexOrThrow(_cursor, "isAlarmed");
            final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZone");
            final int _cursorIndexOfStartTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "startTimeZone");
            final int _cursorIndexOfDataTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "dataTimeZone");
            final PatientAlarmEvent _result;
            // Reading only the first row of the descending order gives the latest event. If no
            // events exist for this transmitter and startTime, the method returns null.
            if (_cursor.moveToFirst()) {
                _result = new PatientAlarmEvent();
                _result.dbId = _cursor.getInt(_cursorIndexOfDbId);
                _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _result.bgReading = _cursor.getDouble(_cursorIndexOfBgReading);
                _result.date = _cursor.getString(_cursorIndexOfDate);
                _result.id = _cursor.getString(_cursorIndexOfId);
                _result.pid = _cursor.getString(_cursorIndexOfPid);
                _result.alarmType = _cursor.getInt(_cursorIndexOfAlarmType);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfSynced);
                _result.synced = _tmp != 0;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsSnoozed);
                _result.isSnoozed = _tmp_1 != 0;
                _result.snoozeTime = _cursor.getLong(_cursorIndexOfSnoozeTime);
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsDismissed);
                _result.isDismissed = _tmp_2 != 0;
                _result.alarmHappenTime = _cursor.getLong(_cursorIndexOfAlarmHappenTime);
                _result.snoozeDuration = _cursor.getLong(_cursorIndexOfSnoozeDuration);
                _result.transmitterId = _cursor.getString(_cursorIndexOfTransmitterId);
                _result.sessionId = _cursor.getInt(_cursorIndexOfSessionId);
                _result.startTime = _cursor.getLong(_cursorIndexOfStartTime);
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsHistory);
                _result.isHistory = _tmp_3 != 0;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsAlarmed);
                _result.isAlarmed = _tmp_4 != 0;
                _result.timeZone = _cursor.getInt(_cursorIndexOfTimeZone);
                _result.startTimeZone = _cursor.getDouble(_cursorIndexOfStartTimeZone);
                _result.dataTimeZone = _cursor.getDouble(_cursorIndexOfDataTimeZone);
            } else {
                // Null covers both an empty table for this transmitter and startTime and a null
                // transmitterId argument.
                _result = null;
            }
            return _result;
        } finally {
            // The whole result set is fetched for the query even though only the first row is
            // read. The cursor is closed and the query released whether or not a row was found.
            _cursor.close();
            _statement.release();
        }
    }
}
