/*
 * Ends a sensor session and clears the snoozes on the current session's alarms, all as blocking
 * database work. The session that is ended is the one named by the constructor's transmitter id
 * and start time. The alarms that are cleared are found from the transmitter id and start time
 * saved in preferences, so the two can differ. Alarm rows are read with a hand-built Room query
 * and cursor, and each is saved back with its snooze time set to zero.
 */
package app.ui.viewmodel;

import melsatro.co.uk.infinivocgm._refactor.MainViewModel;
import melsatro.co.uk.infinivocgm.models.auth.PatientAlarmEvent;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import android.database.Cursor;

import app.cgm.ble.task.PreferenceUtils;
import app.alarm.dao.PatientAlarmEventDaoImpl;
import app.alarm.dao.SensorSessionDao;
import app.model.SessionRecord;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public final class ClearSnoozedAlarmsTask implements Callable {
    public final MainViewModel viewModel;
    public final String transmitterId;
    public final long startTime;

    public ClearSnoozedAlarmsTask(MainViewModel viewModel, String transmitterId, long startTime) {
        this.viewModel = viewModel;
        this.transmitterId = transmitterId;
        this.startTime = startTime;
    }

    @Override
    public final Object call() {
        MainViewModel viewModel = this.viewModel;
        String s = this.transmitterId;
        long startDate = this.startTime;
        // A missing session is skipped without error. The end time is stored in epoch seconds, so
        // a clock of 1700000000123 ms becomes 1700000000.
        SessionRecord session = ((SensorSessionDao) InfinovoDb.getInstance(viewModel.getApplication()).getSensorSessionDao()).getSession(s, startDate);
        if (session != null) {
            session.endTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
            ((SensorSessionDao) InfinovoDb.getInstance(viewModel.getApplication()).getSensorSessionDao()).updateSession(session);
        }
        String currentTransmitterId = PreferenceUtils.getString(viewModel.getApplication(), "transmitter_id_key", "");
        long sessionStartSeconds = PreferenceUtils.getLong(viewModel.getApplication(), "session_start_time", 0L);
        PatientAlarmEventDaoImpl alarmDao = (PatientAlarmEventDaoImpl) InfinovoDb.getInstance(viewModel.getApplication()).getPatientAlarmEventDao();
        // Preferences keep the session start in seconds, while the alarm rows' startTime is
        // compared in milliseconds: 1700000000 s becomes 1700000000000.
        long sessionStartMillis = TimeUnit.SECONDS.toMillis(sessionStartSeconds);
        // snoozed alarms of the current sensor session, newest first
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM patient_alarms_events WHERE transmitterId = ? AND startTime = ? AND snoozeTime > 0 ORDER BY timestamp DESC",
                2);
        // Bind positions follow the placeholders: 1 is the transmitter id and 2 is the start time.
        // A null id binds SQL NULL, and transmitterId = NULL is never true, so no rows would be
        // read.
        if (currentTransmitterId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, currentTransmitterId);
        }
        query.bindLong(2, sessionStartMillis);
        // Room's check that this thread is not inside a suspending transaction, where a blocking
        // query must not run.
        alarmDao.database.assertNotSuspendingTransaction();
        // false asks Room not to copy the cursor into memory, so rows are read from the live
        // cursor below.
        Cursor cursor = DBUtil.query(alarmDao.database, query, false);
        ArrayList<PatientAlarmEvent> snoozedEvents;
        try {
            // Each column index is looked up by name and throws if the column is missing, so a
            // schema mismatch fails before any row is built.
            int dbIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "dbId");
            int timestampColumn = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
            int bgReadingColumn = CursorUtil.getColumnIndexOrThrow(cursor, "bgReading");
            int dateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "date");
            int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int pidColumn = CursorUtil.getColumnIndexOrThrow(cursor, "pid");
            int alarmTypeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "alarmType");
            int syncedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "synced");
            int isSnoozedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "isSnoozed");
            int snoozeTimeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "snoozeTime");
            int isDismissedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "isDismissed");
            int alarmHappenTimeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "alarmHappenTime");
            int snoozeDurationColumn = CursorUtil.getColumnIndexOrThrow(cursor, "snoozeDuration");
            int transmitterIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "transmitterId");
            int sessionIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "sessionId");
            int startTimeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "startTime");
            int isHistoryColumn = CursorUtil.getColumnIndexOrThrow(cursor, "isHistory");
            int isAlarmedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "isAlarmed");
            int timeZoneColumn = CursorUtil.getColumnIndexOrThrow(cursor, "timeZone");
            int startTimeZoneColumn = CursorUtil.getColumnIndexOrThrow(cursor, "startTimeZone");
            int dataTimeZoneColumn = CursorUtil.getColumnIndexOrThrow(cursor, "dataTimeZone");
            // The list is sized to the row count up front; a result with no rows leaves it empty.
            snoozedEvents = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                PatientAlarmEvent event = new PatientAlarmEvent();
                event.dbId = cursor.getInt(dbIdColumn);
                event.timestamp = cursor.getLong(timestampColumn);
                event.bgReading = cursor.getDouble(bgReadingColumn);
                event.date = cursor.getString(dateColumn);
                event.id = cursor.getString(idColumn);
                event.pid = cursor.getString(pidColumn);
                event.alarmType = cursor.getInt(alarmTypeColumn);
                // SQLite has no boolean type, so flags are stored as integers and any nonzero
                // value reads as true.
                event.synced = cursor.getInt(syncedColumn) != 0;
                event.isSnoozed = cursor.getInt(isSnoozedColumn) != 0;
                event.snoozeTime = cursor.getLong(snoozeTimeColumn);
                event.isDismissed = cursor.getInt(isDismissedColumn) != 0;
                event.alarmHappenTime = cursor.getLong(alarmHappenTimeColumn);
                event.snoozeDuration = cursor.getLong(snoozeDurationColumn);
                event.transmitterId = cursor.getString(transmitterIdColumn);
                event.sessionId = cursor.getInt(sessionIdColumn);
                event.startTime = cursor.getLong(startTimeColumn);
                event.isHistory = cursor.getInt(isHistoryColumn) != 0;
                event.isAlarmed = cursor.getInt(isAlarmedColumn) != 0;
                // timeZone is read as an integer, while startTimeZone and dataTimeZone are read as
                // doubles, matching the event's field types.
                event.timeZone = cursor.getInt(timeZoneColumn);
                event.startTimeZone = cursor.getDouble(startTimeZoneColumn);
                event.dataTimeZone = cursor.getDouble(dataTimeZoneColumn);
                snoozedEvents.add(event);
            }
        } finally {
            // The cursor is closed and query.release() runs even if reading a row throws.
            cursor.close();
            query.release();
        }
        // Each event keeps its isSnoozed flag, loses only its snooze time and is saved with its
        // own update call. Because the query requires snoozeTime > 0, these rows drop out of the
        // next run.
        if (snoozedEvents.size() > 0) {
            for (PatientAlarmEvent patientAlarmEvent : snoozedEvents) {
                patientAlarmEvent.snoozeTime = 0;
                ((PatientAlarmEventDaoImpl) InfinovoDb.getInstance(viewModel.getApplication()).getPatientAlarmEventDao()).updateEvent(patientAlarmEvent);
            }
        }
        // A fresh non-null object is returned; the task's effect lies entirely in its database
        // writes.
        return new Object();
    }
}
