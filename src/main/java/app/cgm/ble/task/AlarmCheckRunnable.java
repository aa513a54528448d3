/*
 * Runs one alarm pass for the current transmitter session. It reads the transmitter id and session
 * start from preferences, loads that session's readings still flagged isGetInHistory, and clears
 * the flag on each one in its own transaction. It then picks a recent reading that is not
 * abnormal, is at most 15 minutes old, and is below the urgent-low or low threshold or above the
 * high alarm threshold. The chosen reading goes to the service's evaluateAlarms unless it is no
 * newer than the latest stored alarm event or has the same time as the reading the service last
 * evaluated. The service's latestReading field is the state carried between runs.
 */
package app.cgm.ble.task;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.models.auth.PatientAlarmEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientSettings;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import app.alarm.dao.BgReadingDaoImpl;
import app.alarm.dao.AlarmDao;
import app.alarm.dao.PatientAlarmEventDaoImpl;
import app.export.excel.GlucoseFormatter;

import app.util.ServiceHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Alarm check for the latest reading that may trigger a repeated alert.
 */
public class AlarmCheckRunnable implements Runnable {
    /**
     * Service that supplies the application context, the DAOs through ServiceHelpers, and the
     * latestReading, evaluateAlarms and notificationHelper used at the end of run.
     */
    public final CGMService service;
    /**
     * Look-back for the latest alarm event, in seconds; run converts it to milliseconds for
     * getLatestEvent, so 300 becomes 300000.
     */
    public final long windowSeconds;

    public AlarmCheckRunnable(CGMService service, long windowSeconds) {
        this.service = service;
        this.windowSeconds = windowSeconds;
    }

    @Override
    public void run() {
        // The empty default is bound as an ordinary string, while the null check below binds SQL
        // NULL, which never equals any stored id.
        String transmitterId = PreferenceUtils.getString(service.getApplicationContext(), "transmitter_id_key", "");
        // The session start is stored in seconds but is bound to the query and given to
        // getRecentReadings in milliseconds, so 1,234 s becomes 1,234,000 ms; a missing value
        // gives 0.
        long sessionStartTime = TimeUnit.SECONDS.toMillis(PreferenceUtils.getLong(service.getApplicationContext(), "session_start_time", 0L));
        // load the readings of this session that are still marked as history
        BgReadingDaoImpl historyDao = (BgReadingDaoImpl) ServiceHelpers.getBgReadingDao(this.service);
        // The argument count of 2 must match the two placeholders, which are bound below by
        // 1-based index.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM bg_readings_table WHERE  transmitterId = ? AND startTime = ? AND isGetInHistory = 1", 2);
        // In SQL, transmitterId = NULL is never true, so a null id yields no history rows.
        if (transmitterId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, transmitterId);
        }
        query.bindLong(2, sessionStartTime);
        // Room guard against running this blocking query inside a suspending transaction.
        historyDao.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(historyDao.database, query, false);
        List<BgReading> bgReadings;
        try {
            // Each lookup throws if its column is missing, before any row is read; the finally
            // block still closes the cursor and releases the query.
            int timeIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "time");
            int timeStringIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "timeString");
            int valueIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "value");
            int idIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int byteArrayIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "byteArray");
            int patientIdIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "patientId");
            int rawValueIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "rawValue");
            int sensorIdIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "sensorId");
            int transmitterIdIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "transmitterId");
            int unitsOfMeasureIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "unitsOfMeasure");
            int trendIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "trend");
            int sessionIdIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "sessionId");
            int idWithinSessionIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "idWithinSession");
            int readingCurrentIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "readingCurrent");
            int isCalibrationIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "isCalibration");
            int isSyncedIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "isSynced");
            int startTimeIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "startTime");
            int isAbnormalIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "isAbnormal");
            int isWaitShowIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "isWaitShow");
            int isGetInHistoryIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "isGetInHistory");
            int timeZoneIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "timeZone");
            int startTimeZoneIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "startTimeZone");
            int dataTimeZoneIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "dataTimeZone");
            int isHistoryExportIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "isHistoryExport");
            int waitUploadIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "waitUpload");
            int cvIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "cv");
            int abnormalTypeIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "abnormalType");
            // Sized to the row count; an empty result leaves the list empty and skips the update
            // loop.
            bgReadings = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Time and value go through the constructor and the other columns are copied field
                // by field; integer flags become booleans, where nonzero means true.
                BgReading reading = new BgReading(cursor.getLong(timeIndex), cursor.getDouble(valueIndex));
                reading.timeString = cursor.getString(timeStringIndex);
                reading.id = cursor.getString(idIndex);
                reading.byteArray = cursor.getString(byteArrayIndex);
                reading.patientId = cursor.getString(patientIdIndex);
                reading.rawValue = cursor.getInt(rawValueIndex);
                reading.sensorId = cursor.getString(sensorIdIndex);
                reading.transmitterId = cursor.getString(transmitterIdIndex);
                reading.unitsOfMeasure = cursor.getString(unitsOfMeasureIndex);
                reading.trend = cursor.getDouble(trendIndex);
                reading.sessionId = cursor.getInt(sessionIdIndex);
                reading.idWithinSession = cursor.getInt(idWithinSessionIndex);
                reading.readingCurrent = cursor.getDouble(readingCurrentIndex);
                reading.isCalibration = cursor.getInt(isCalibrationIndex) != 0;
                reading.isSynced = cursor.getInt(isSyncedIndex) != 0;
                reading.startTime = cursor.getLong(startTimeIndex);
                reading.isAbnormal = cursor.getInt(isAbnormalIndex) != 0;
                reading.isWaitShow = cursor.getInt(isWaitShowIndex) != 0;
                reading.isGetInHistory = cursor.getInt(isGetInHistoryIndex) != 0;
                reading.timeZone = cursor.getInt(timeZoneIndex);
                reading.startTimeZone = cursor.getDouble(startTimeZoneIndex);
                reading.dataTimeZone = cursor.getDouble(dataTimeZoneIndex);
                reading.isHistoryExport = cursor.getInt(isHistoryExportIndex) != 0;
                reading.waitUpload = cursor.getInt(waitUploadIndex) != 0;
                reading.cv = cursor.getDouble(cvIndex);
                reading.abnormalType = cursor.getInt(abnormalTypeIndex);
                bgReadings.add(reading);
            }
        } finally {
            cursor.close();
            // Returns the query object to Room's shared pool, so it must not be used after this
            // point.
            query.release();
        }
        // set all history readings to non-history
        if (bgReadings.size() > 0) {
            // Each reading is written in its own transaction, so a failure part way through leaves
            // the earlier readings already cleared. Cleared rows no longer match the history query
            // on the next run.
            for (int i = bgReadings.size() - 1; i >= 0; i--) {
                BgReading bgReading = bgReadings.get(i);
                bgReading.isGetInHistory = false;
                BgReadingDaoImpl readingDao = (BgReadingDaoImpl) ServiceHelpers.getBgReadingDao(this.service);
                readingDao.database.assertNotSuspendingTransaction();
                readingDao.database.beginTransaction();
                try {
                    // The update adapter writes the whole reading back, matched by its primary
                    // key, with isGetInHistory now false.
                    readingDao.updateAdapter.handle(bgReading);
                    readingDao.database.setTransactionSuccessful();
                } finally {
                    readingDao.database.endTransaction();
                }
            }
        }
        // check latest reading if updated
        List<BgReading> recentReadings = ((BgReadingDaoImpl) ServiceHelpers.getBgReadingDao(this.service)).getRecentReadings(1, transmitterId, sessionStartTime);
        BgReading latestReading = null;
        AlarmDao alarmEventDao = InfinovoDb.getInstance(service.getApplicationContext()).getPatientAlarmEventDao();
        // The event can be null; the gate below reads alarmHappenTime only on a path where the
        // event is known to be non-null.
        PatientAlarmEvent latestEvent = ((PatientAlarmEventDaoImpl) alarmEventDao).getLatestEvent(transmitterId, TimeUnit.SECONDS.toMillis(windowSeconds));
        // With no recent readings, run ends here and no alarm is evaluated.
        if (recentReadings.size() > 0) {
            // The loop walks from the end down to index 0 and overwrites latestReading on every
            // match, so the match with the lowest index wins.
            for (int i = recentReadings.size() - 1; i >= 0; i--) {
                BgReading curReading = recentReadings.get(i);
                int sharedState = CGMService.sharedState;
                // Settings are reread for each reading, so a threshold change takes effect from
                // the next reading checked.
                PatientSettings settings = PreferenceUtils.getPatientSettings(service.getApplicationContext());
                // 0 below urgent low, 1 below low, 2 above high, -1 otherwise
                int changedState;
                // Unit 0 compares rounded decimal values. A value of exactly 0.0 never enters a
                // state and gives -1. Urgent low is tested first, so a reading under both the
                // urgent-low and low thresholds gets 0, not 1.
                if (settings.unitsOfMeasure == 0) {
                    double value = GlucoseFormatter.roundDecimal(curReading.value);
                    if (curReading.value == 0.0 || !(value < GlucoseFormatter.roundDecimal(settings.urgentLowThreshold))) {
                        if (curReading.value != 0.0 && value < GlucoseFormatter.roundDecimal(settings.lowThreshold)) {
                            changedState = 1;
                        } else if (curReading.value != 0.0 && value > GlucoseFormatter.roundDecimal(settings.highThresholdAlarm)) {
                            changedState = 2;
                        } else {
                            changedState = -1;
                        }
                    } else {
                        changedState = 0;
                    }
                } else {
                    // thresholds and value are multiplied by 18 while the unit setting is not 0
                    double urgentLow = settings.urgentLowThreshold;
                    // This branch runs only when unitsOfMeasure is not 0, and each check rereads
                    // the settings. Scaling by 18 turns a threshold of 4.0 into 72.0.
                    if (PreferenceUtils.getPatientSettings(service.getApplicationContext()).unitsOfMeasure != 0) {
                        urgentLow *= 18.0;
                    }
                    // Thresholds are narrowed to float before they are passed to roundWhole.
                    float urgentLowThreshold = (float) urgentLow;
                    double low = settings.lowThreshold;
                    if (PreferenceUtils.getPatientSettings(service.getApplicationContext()).unitsOfMeasure != 0) {
                        low *= 18.0;
                    }
                    float lowThreshold = (float) low;
                    double high = settings.highThresholdAlarm;
                    if (PreferenceUtils.getPatientSettings(service.getApplicationContext()).unitsOfMeasure != 0) {
                        high *= 18.0;
                    }
                    float highThreshold = (float) high;
                    double readingValue = curReading.value;
                    if (PreferenceUtils.getPatientSettings(service.getApplicationContext()).unitsOfMeasure != 0) {
                        readingValue *= 18.0;
                    }
                    // The ceiling rounds any fraction up: 5.5 scales to 99.0 and stays 99, while
                    // 5.51 scales to 99.18 and becomes 100.
                    int value = (int) Math.ceil(readingValue);
                    if (curReading.value == 0.0 || !(value < GlucoseFormatter.roundWhole(urgentLowThreshold))) {
                        if (curReading.value != 0.0 && value < GlucoseFormatter.roundWhole(lowThreshold)) {
                            changedState = 1;
                        } else if (curReading.value != 0.0 && value > GlucoseFormatter.roundWhole(highThreshold)) {
                            changedState = 2;
                        } else {
                            changedState = -1;
                        }
                    } else {
                        changedState = 0;
                    }
                }
                // A reading qualifies only if it is not abnormal, is no older than 900,000 ms (15
                // minutes) and is in state 0, 1 or 2; a reading 16 minutes old is skipped even
                // when it is low.
                if (!curReading.isAbnormal && (System.currentTimeMillis() - curReading.time) <= 15 * 60 * 1000 && changedState >= 0 && changedState != 3)
                    latestReading = curReading;
            }
            // This block is reached when an event exists or when nothing qualified. If a reading
            // did qualify, latestEvent is non-null here when its time is read. With no prior
            // event, a qualifying reading goes straight to evaluation.
            if (latestEvent != null || latestReading == null) {
                // no alert reading
                if (latestReading == null)
                    return;
                // not newer than the last alarm
                if (latestReading.time <= latestEvent.alarmHappenTime)
                    return;
                // with same one
                if (this.service.latestReading != null && latestReading.time == this.service.latestReading.time)
                    return;
            }
            // Stored before evaluation so that the next run's equal-time check skips this same
            // reading.
            this.service.latestReading = latestReading;
            this.service.evaluateAlarms(latestReading, 1);
            // The notification subscription is renewed after each evaluated alarm.
            this.service.notificationHelper.resubscribe();
        }
    }
}
