/*
 * Writes alarm operation log entries to alarm_operate_log_table through Room. The constructor
 * builds an insertion adapter, which maps each model field to one SQL parameter, and a shared
 * statement that marks unsynced rows as synced. insert() runs the adapter inside a transaction and
 * returns the new row id.
 */
package app.alarm.dao;

import melsatro.co.uk.infinivocgm.models.auth.AlarmOpterateLogModel;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AlarmOperateLogDaoImpl implements AlarmOperateLogDao {
    public final RoomDatabase database;

    public final EntityInsertionAdapter insertAdapter;

    public final SharedSQLiteStatement updateSyncedStatement;

    public AlarmOperateLogDaoImpl(RoomDatabase database) {
        this.database = database;
        // bind() fills positions in the order of this statement's column list, dbId at 1 through
        // synced at 7, so a column change needs both updated together.
        this.insertAdapter = new EntityInsertionAdapter<AlarmOpterateLogModel>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns a dbId of 0 into NULL, so an unset key is not stored as 0. OR
                // ABORT makes a constraint conflict throw.
                return "INSERT OR ABORT INTO `alarm_operate_log_table`(`dbId`,`timestamp`,`opDateTime`,`operate_type`,`operate_second_type`,`operate_value`,`synced`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AlarmOpterateLogModel value) {
                stmt.bindLong(1, value.dbId);
                stmt.bindLong(2, value.timestamp);
                if (value.opDateTime == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.opDateTime);
                }
                if (value.operate_type == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.operate_type);
                }
                if (value.operate_second_type == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.operate_second_type);
                }
                stmt.bindDouble(6, value.operate_value);
                stmt.bindLong(7, value.synced);
            }
        };
        new AtomicBoolean(false);
        // Takes no parameters and sets synced to 1 on every row where it is 0; rows holding any
        // other value stay as they are.
        this.updateSyncedStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                String _query = "UPDATE alarm_operate_log_table SET synced=1 where synced=0";
                return _query;
            }
        };
    }

    // Returns the id from insertAndReturnId. If the insert throws, endTransaction rolls back and
    // the exception reaches the caller, so -1 is never returned.
    public long insert(AlarmOpterateLogModel model) {
        long _result_ = -1;
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            _result_ = this.insertAdapter.insertAndReturnId(model);
            this.database.setTransactionSuccessful();
            return _result_;
        } finally {
            this.database.endTransaction();
        }
    }
}
