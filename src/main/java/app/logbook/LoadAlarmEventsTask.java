/*
 * Callable that clears the snooze time of open alarm events. It loads each event of one alarm type
 * that is not dismissed and belongs to the stored transmitter id and session start time. It sets
 * each event's snoozeTime to 0 and writes the whole list back through the alarm event DAO. The
 * query, the cursor mapping and the update run one after another on the calling thread. The
 * returned Object only signals that the work is done.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.models.auth.PatientAlarmEvent;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import android.database.Cursor;

import app.alarm.dao.AlarmDao;
import app.alarm.dao.PatientAlarmEventDaoImpl;
import app.cgm.ble.task.PreferenceUtils;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Callable;

public final class LoadAlarmEventsTask implements Callable<Object> {
  public final HomeFragment homeFragment;
  public final int alarmType;

  public LoadAlarmEventsTask(HomeFragment homeFragment, int alarmType) {
    this.homeFragment = homeFragment;
    this.alarmType = alarmType;
  }

  @Override
  public final Object call() {
    HomeFragment homeFragment = this.homeFragment;
    int alarmType = this.alarmType;
    AlarmDao sportsDao = InfinovoDb.getInstance(homeFragment.getContext()).getPatientAlarmEventDao();
    String transmitterId = PreferenceUtils.getTransmitterId(homeFragment.getContext());
    long startTime = PreferenceUtils.getSessionStartMillis(homeFragment.getContext());
    PatientAlarmEventDaoImpl patientAlarmEventDaoImpl = (PatientAlarmEventDaoImpl) sportsDao;
    // The 3 passed to acquire is the bind parameter count and must match the three placeholders.
    // Rows come newest timestamp first.
    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM patient_alarms_events WHERE alarmType = ? AND isDismissed = 0 AND transmitterId = ? AND startTime = ? ORDER BY timestamp DESC", 3);
    query.bindLong(1, (long) alarmType);
    // In SQL, comparing with NULL using = matches no row, so a missing transmitter id gives an
    // empty list and the update then changes nothing.
    if (transmitterId == null) {
      query.bindNull(2);
    } else {
      query.bindString(2, transmitterId);
    }
    query.bindLong(3, startTime);
    patientAlarmEventDaoImpl.database.assertNotSuspendingTransaction();
    Cursor cursor = DBUtil.query(patientAlarmEventDaoImpl.database, query, false);
    ArrayList arrayList;
    try {
      // Column indexes are looked up once, before the loop. getColumnIndexOrThrow throws if the
      // table lacks any of these columns, and the finally block still closes the cursor.
      int i3 = CursorUtil.getColumnIndexOrThrow(cursor, "dbId");
      int i4 = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
      int i5 = CursorUtil.getColumnIndexOrThrow(cursor, "bgReading");
      int i6 = CursorUtil.getColumnIndexOrThrow(cursor, "date");
      int i7 = CursorUtil.getColumnIndexOrThrow(cursor, "id");
      int i8 = CursorUtil.getColumnIndexOrThrow(cursor, "pid");
      int i9 = CursorUtil.getColumnIndexOrThrow(cursor, "alarmType");
      int i10 = CursorUtil.getColumnIndexOrThrow(cursor, "synced");
      int i11 = CursorUtil.getColumnIndexOrThrow(cursor, "isSnoozed");
      int i12 = CursorUtil.getColumnIndexOrThrow(cursor, "snoozeTime");
      int i13 = CursorUtil.getColumnIndexOrThrow(cursor, "isDismissed");
      int i14 = CursorUtil.getColumnIndexOrThrow(cursor, "alarmHappenTime");
      int i15 = CursorUtil.getColumnIndexOrThrow(cursor, "snoozeDuration");
      int i16 = CursorUtil.getColumnIndexOrThrow(cursor, "transmitterId");
      int i17 = CursorUtil.getColumnIndexOrThrow(cursor, "sessionId");
      int i18 = CursorUtil.getColumnIndexOrThrow(cursor, "startTime");
      int i19 = CursorUtil.getColumnIndexOrThrow(cursor, "isHistory");
      int i20 = CursorUtil.getColumnIndexOrThrow(cursor, "isAlarmed");
      int i21 = CursorUtil.getColumnIndexOrThrow(cursor, "timeZone");
      int i22 = CursorUtil.getColumnIndexOrThrow(cursor, "startTimeZone");
      int i23 = CursorUtil.getColumnIndexOrThrow(cursor, "dataTimeZone");
      // getCount() only sets the list's starting capacity.
      arrayList = new ArrayList(cursor.getCount());
      while (cursor.moveToNext()) {
        PatientAlarmEvent patientAlarmEvent = new PatientAlarmEvent();
        patientAlarmEvent.dbId = cursor.getInt(i3);
        patientAlarmEvent.timestamp = cursor.getLong(i4);
        patientAlarmEvent.bgReading = cursor.getDouble(i5);
        patientAlarmEvent.date = cursor.getString(i6);
        patientAlarmEvent.id = cursor.getString(i7);
        patientAlarmEvent.pid = cursor.getString(i8);
        patientAlarmEvent.alarmType = cursor.getInt(i9);
        // Booleans are stored as integers, and any nonzero value is read as true.
        patientAlarmEvent.synced = cursor.getInt(i10) != 0;
        patientAlarmEvent.isSnoozed = cursor.getInt(i11) != 0;
        patientAlarmEvent.snoozeTime = cursor.getLong(i12);
        patientAlarmEvent.isDismissed = cursor.getInt(i13) != 0;
        patientAlarmEvent.alarmHappenTime = cursor.getLong(i14);
        patientAlarmEvent.snoozeDuration = cursor.getLong(i15);
        patientAlarmEvent.transmitterId = cursor.getString(i16);
        patientAlarmEvent.sessionId = cursor.getInt(i17);
        patientAlarmEvent.startTime = cursor.getLong(i18);
        patientAlarmEvent.isHistory = cursor.getInt(i19) != 0;
        patientAlarmEvent.isAlarmed = cursor.getInt(i20) != 0;
        patientAlarmEvent.timeZone = cursor.getInt(i21);
        patientAlarmEvent.startTimeZone = cursor.getDouble(i22);
        patientAlarmEvent.dataTimeZone = cursor.getDouble(i23);
        arrayList.add(patientAlarmEvent);
      }
    } finally {
      // The cursor is closed and the pooled RoomSQLiteQuery released even when the mapping throws.
      cursor.close();
      query.release();
    }
    // Only snoozeTime changes; isSnoozed and snoozeDuration keep the values read from the row.
    Iterator it = arrayList.iterator();
    while (it.hasNext()) {
      ((PatientAlarmEvent) it.next()).snoozeTime = 0;
    }
    ((PatientAlarmEventDaoImpl) InfinovoDb.getInstance(homeFragment.getContext()).getPatientAlarmEventDao()).updateEvents(arrayList);
    return new Object();
  }
}
