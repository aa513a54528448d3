package app.alarm.dao;

import melsatro.co.uk.infinivocgm.models.auth.PatientCarbsEvent;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * SQL text and parameter binding for the patient_carbs_events table. Every statement is built once
 * in the constructor and kept in a final field.
 */
@SuppressWarnings("unchecked")
public final class CarbsEventDaoImpl implements CarbsEventDao {
  public final RoomDatabase database;

  public final d.u.c_2 insertionAdapter;

  public final d.u.b_2 updateAdapter;

  public final d.u.m_2 setSyncedStatement;

  public final d.u.m_2 deleteStatement;

  public final d.u.m_2 updateTransmitterStatement;

  public CarbsEventDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new d.u.c_2(database) {
      @Override
      public String b() {
        // nullif sends NULL in place of a dbId of 0, so 0 means no key is given. Under OR ABORT a
        // constraint conflict stops this statement and undoes its own changes.
        return "INSERT OR ABORT INTO `patient_carbs_events`(`dbId`,`timestamp`,`nearestBgValue`,`carbs`,`date`,`id`,`mealType`,`mealTypeName`,`pid`,`type`,`synced`,`transmitterId`,`sessionId`,`startTime`,`addOrEditOrDelFlag`,`timeZone`,`startTimeZone`,`dataTimeZone`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void d(d.w.a.f.e_2 stmt, Object o) {
        PatientCarbsEvent value = (PatientCarbsEvent) o;
        // Bind positions follow the column list in the INSERT text, from 1 for dbId to 18 for
        // dataTimeZone. A new column needs the same place in both.
        stmt.c.bindLong(1, value.dbId);
        stmt.c.bindLong(2, value.timestamp);
        stmt.c.bindDouble(3, value.nearestBgValue);
        stmt.c.bindDouble(4, value.carbs);
        // A null string is bound as SQL NULL. A NOT NULL column would make the insert abort on
        // such a field.
        if (value.date == null) {
          stmt.c.bindNull(5);
        } else {
          stmt.c.bindString(5, value.date);
        }
        if (value.id == null) {
          stmt.c.bindNull(6);
        } else {
          stmt.c.bindString(6, value.id);
        }
        stmt.c.bindLong(7, value.mealType);
        if (value.mealTypeName == null) {
          stmt.c.bindNull(8);
        } else {
          stmt.c.bindString(8, value.mealTypeName);
        }
        if (value.pid == null) {
          stmt.c.bindNull(9);
        } else {
          stmt.c.bindString(9, value.pid);
        }
        if (value.type == null) {
          stmt.c.bindNull(10);
        } else {
          stmt.c.bindString(10, value.type);
        }
        final int _tmp;
        // synced is stored as 1 or 0.
        _tmp = value.synced ? 1 : 0;
        stmt.c.bindLong(11, _tmp);
        if (value.transmitterId == null) {
          stmt.c.bindNull(12);
        } else {
          stmt.c.bindString(12, value.transmitterId);
        }
        stmt.c.bindLong(13, value.sessionId);
        stmt.c.bindLong(14, value.startTime);
        stmt.c.bindLong(15, value.addOrEditOrDelFlag);
        stmt.c.bindLong(16, value.timeZone);
        stmt.c.bindDouble(17, value.startTimeZone);
        stmt.c.bindDouble(18, value.dataTimeZone);
      }
    };
    this.updateAdapter = new d.u.b_2(database) {
      @Override
      public String b() {
        // The WHERE key is parameter 19, bound to the same dbId as the SET part. So this rewrites
        // every column of a row but never moves it to another key, and an event whose dbId matches
        // no row changes nothing.
        return "UPDATE OR ABORT `patient_carbs_events` SET `dbId` = ?,`timestamp` = ?,`nearestBgValue` = ?,`carbs` = ?,`date` = ?,`id` = ?,`mealType` = ?,`mealTypeName` = ?,`pid` = ?,`type` = ?,`synced` = ?,`transmitterId` = ?,`sessionId` = ?,`startTime` = ?,`addOrEditOrDelFlag` = ?,`timeZone` = ?,`startTimeZone` = ?,`dataTimeZone` = ? WHERE `dbId` = ?";
      }

      @Override
      public void d(d.w.a.f.e_2 stmt, Object o) {
        PatientCarbsEvent value = (PatientCarbsEvent) o;
        stmt.c.bindLong(1, value.dbId);
        stmt.c.bindLong(2, value.timestamp);
        stmt.c.bindDouble(3, value.nearestBgValue);
        stmt.c.bindDouble(4, value.carbs);
        if (value.date == null) {
          stmt.c.bindNull(5);
        } else {
          stmt.c.bindString(5, value.date);
        }
        if (value.id == null) {
          stmt.c.bindNull(6);
        } else {
          stmt.c.bindString(6, value.id);
        }
        stmt.c.bindLong(7, value.mealType);
        if (value.mealTypeName == null) {
          stmt.c.bindNull(8);
        } else {
          stmt.c.bindString(8, value.mealTypeName);
        }
        if (value.pid == null) {
          stmt.c.bindNull(9);
        } else {
          stmt.c.bindString(9, value.pid);
        }
        if (value.type == null) {
          stmt.c.bindNull(10);
        } else {
          stmt.c.bindString(10, value.type);
        }
        final int _tmp;
        _tmp = value.synced ? 1 : 0;
        stmt.c.bindLong(11, _tmp);
        if (value.transmitterId == null) {
          stmt.c.bindNull(12);
        } else {
          stmt.c.bindString(12, value.transmitterId);
        }
        stmt.c.bindLong(13, value.sessionId);
        stmt.c.bindLong(14, value.startTime);
        stmt.c.bindLong(15, value.addOrEditOrDelFlag);
        stmt.c.bindLong(16, value.timeZone);
        stmt.c.bindDouble(17, value.startTimeZone);
        stmt.c.bindDouble(18, value.dataTimeZone);
        // The WHERE key must stay the last parameter to match the SQL.
        stmt.c.bindLong(19, value.dbId);
      }
    };
    this.setSyncedStatement = new d.u.m_2(database) {
      @Override
      public String b() {
        // Marks every unsynced row as synced, with no filter by id or transmitter.
        final String _query = "UPDATE patient_carbs_events SET synced=1 where synced=0";
        return _query;
      }
    };
    // Created but not kept
    new AtomicBoolean(false);
    this.deleteStatement = new d.u.m_2(database) {
      @Override
      public String b() {
        // One parameter: the dbId of the row to remove.
        final String _query = "DELETE FROM patient_carbs_events  WHERE dbId= ?";
        return _query;
      }
    };
    this.updateTransmitterStatement = new d.u.m_2(database) {
      @Override
      public String b() {
        // Parameter 1 is the new transmitterId and 2 the new startTime. Only rows with startTime 0
        // and no transmitterId match, so later runs leave a filled row alone unless the values
        // written were 0 and NULL.
        final String _query = "UPDATE patient_carbs_events SET transmitterId=?, startTime = ? WHERE startTime=0 AND transmitterId is NULL";
        return _query;
      }
    };
  }

  /**
   * Writes all fields of the event over the row with the same dbId. k() is reached only if the
   * write returns normally, and g() runs in every case.
   */
  public void updateEvent(PatientCarbsEvent event) {
    this.database.b();
    this.database.c();
    try {
      this.updateAdapter.e(event);
      this.database.k();
    } finally {
      this.database.g();
    }
  }

  /**
   * Marks rows with these ids as synced, skipping those already synced. Ids are bound at positions
   * 1 to ids.size(), so the text appended by d.u.p.b_2.a must hold exactly that many placeholders.
   */
  public void setSyncedByIds(List<String> ids) {
    this.database.b();
    StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("UPDATE patient_carbs_events SET synced=1 WHERE synced =0 AND id IN (");
    final int _inputSize = ids.size();
    d.u.p.b_2.a(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final d.w.a.f.e_2 _stmt = this.database.d(_sql);
    int _argIndex = 1;
    for (String _item : ids) {
      // A null id is bound as NULL. id IN (NULL) matches no row, so a null entry updates nothing.
      if (_item == null) {
        _stmt.c.bindNull(_argIndex);
      } else {
        _stmt.c.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The statement is built and bound before c() and run after it. k() follows only a run that
    // did not throw.
    this.database.c();
    try {
      _stmt.a();
      this.database.k();
    } finally {
      this.database.g();
    }
  }

  /**
   * Returns events for one transmitter and startTime whose timestamp is greater than the first
   * argument, oldest first, leaving out rows whose addOrEditOrDelFlag is 2.
   */
  public g.a.g_2<List<PatientCarbsEvent>> getEventsAfter(final long minutes, final String transmitterId,
      final long startTime) {
    // minutes is compared directly with timestamp, so it must be in that column's unit. A row with
    // a NULL addOrEditOrDelFlag also drops out, since NULL <> 2 is not true.
    final String _sql = "SELECT * FROM patient_carbs_events WHERE timestamp > ? AND transmitterId = ? AND startTime = ?  AND addOrEditOrDelFlag <> 2 ORDER BY timestamp ASC";
    final d.u.i_2 _statement = d.u.i_2.e(_sql, 3);
    int _argIndex = 1;
    _statement.l(_argIndex, minutes);
    _argIndex = 2;
    // transmitterId = NULL is never true in SQL, so a null transmitterId yields an empty list.
    if (transmitterId == null) {
      _statement.m(_argIndex);
    } else {
      _statement.o(_argIndex, transmitterId);
    }
    _argIndex = 3;
    _statement.l(_argIndex, startTime);
    // The array names patient_carbs_events, the only table this query reads.
    return d.u.l_2.a(database,false, new String[]{"patient_carbs_events"}, new Callable<List<PatientCarbsEvent>>() {
      @Override
      public List<PatientCarbsEvent> call() {
        // The statement was bound once, outside the callable, so each call() reruns the query with
        // the same three arguments.
        final Cursor _cursor = d.u.p.a.a(database, _statement, false);
        try {
          final int _cursorIndexOfDbId = d.o.i0.d_2.i(_cursor, "dbId");
          final int _cursorIndexOfTimestamp = d.o.i0.d_2.i(_cursor, "timestamp");
          final int _cursorIndexOfNearestBgValue = d.o.i0.d_2.i(_cursor, "nearestBgValue");
          final int _cursorIndexOfCarbs = d.o.i0.d_2.i(_cursor, "carbs");
          final int _cursorIndexOfDate = d.o.i0.d_2.i(_cursor, "date");
          final int _cursorIndexOfId = d.o.i0.d_2.i(_cursor, "id");
          final int _cursorIndexOfMealType = d.o.i0.d_2.i(_cursor, "mealType");
          final int _cursorIndexOfMealTypeName = d.o.i0.d_2.i(_cursor, "mealTypeName");
          final int _cursorIndexOfPid = d.o.i0.d_2.i(_cursor, "pid");
          final int _cursorIndexOfType = d.o.i0.d_2.i(_cursor, "type");
          final int _cursorIndexOfSynced = d.o.i0.d_2.i(_cursor, "synced");
          final int _cursorIndexOfTransmitterId = d.o.i0.d_2.i(_cursor, "transmitterId");
          final int _cursorIndexOfSessionId = d.o.i0.d_2.i(_cursor, "sessionId");
          final int _cursorIndexOfStartTime = d.o.i0.d_2.i(_cursor, "startTime");
          final int _cursorIndexOfAddOrEditOrDelFlag = d.o.i0.d_2.i(_cursor, "addOrEditOrDelFlag");
          final int _cursorIndexOfTimeZone = d.o.i0.d_2.i(_cursor, "timeZone");
          final int _cursorIndexOfStartTimeZone = d.o.i0.d_2.i(_cursor, "startTimeZone");
          final int _cursorIndexOfDataTimeZone = d.o.i0.d_2.i(_cursor, "dataTimeZone");
          // No matching rows gives an empty list.
          final List<PatientCarbsEvent> _result = new ArrayList<PatientCarbsEvent>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PatientCarbsEvent _item;
            _item = new PatientCarbsEvent();
            final int _tmpDbId;
            // dbId is read with getInt, so keys are taken to fit in an int.
            _tmpDbId = _cursor.getInt(_cursorIndexOfDbId);
            _item.dbId = _tmpDbId;
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            _item.timestamp = _tmpTimestamp;
            final double _tmpNearestBgValue;
            _tmpNearestBgValue = _cursor.getDouble(_cursorIndexOfNearestBgValue);
            _item.nearestBgValue = _tmpNearestBgValue;
            final double _tmpCarbs;
            _tmpCarbs = _cursor.getDouble(_cursorIndexOfCarbs);
            _item.carbs = _tmpCarbs;
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            _item.date = _tmpDate;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _item.id = _tmpId;
            final int _tmpMealType;
            _tmpMealType = _cursor.getInt(_cursorIndexOfMealType);
            _item.mealType = _tmpMealType;
            final String _tmpMealTypeName;
            _tmpMealTypeName = _cursor.getString(_cursorIndexOfMealTypeName);
            _item.mealTypeName = _tmpMealTypeName;
            final String _tmpPid;
            _tmpPid = _cursor.getString(_cursorIndexOfPid);
            _item.pid = _tmpPid;
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            _item.type = _tmpType;
            final boolean _tmpSynced;
            final int _tmp;
            // Any nonzero synced value reads as true, and NULL reads as false.
            _tmp = _cursor.getInt(_cursorIndexOfSynced);
            _tmpSynced = _tmp != 0;
            _item.synced = _tmpSynced;
            final String _tmpTransmitterId;
            _tmpTransmitterId = _cursor.getString(_cursorIndexOfTransmitterId);
            _item.transmitterId = _tmpTransmitterId;
            final int _tmpSessionId;
            _tmpSessionId = _cursor.getInt(_cursorIndexOfSessionId);
            _item.sessionId = _tmpSessionId;
            final long _tmpStartTime;
            _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
            _item.startTime = _tmpStartTime;
            final int _tmpAddOrEditOrDelFlag;
            _tmpAddOrEditOrDelFlag = _cursor.getInt(_cursorIndexOfAddOrEditOrDelFlag);
            _item.addOrEditOrDelFlag = _tmpAddOrEditOrDelFlag;
            final int _tmpTimeZone;
            _tmpTimeZone = _cursor.getInt(_cursorIndexOfTimeZone);
            _item.timeZone = _tmpTimeZone;
            final double _tmpStartTimeZone;
            _tmpStartTimeZone = _cursor.getDouble(_cursorIndexOfStartTimeZone);
            _item.startTimeZone = _tmpStartTimeZone;
            final double _tmpDataTimeZone;
            _tmpDataTimeZone = _cursor.getDouble(_cursorIndexOfDataTimeZone);
            _item.dataTimeZone = _tmpDataTimeZone;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // p() runs on the statement only when this callable is finalized.
      @Override
      public void finalize() {
        _statement.p();
      }
    });
  }
}
