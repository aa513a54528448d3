/*
 * Handles the transmitter's record-count reply by comparing lastRecord.value with the
 * non-calibration readings stored for the current transmitter id and session start, both read from
 * preferences. A count above zero with nothing stored stops history receive first. From a count of
 * 62 upward, reading 61 of the session is looked up; if it is absent, records 61 to 61 are
 * requested and RecordCountConsumer finishes the decision asynchronously. Otherwise a count above
 * 10 that differs from the stored total triggers loadReadingRange, and in the remaining cases the
 * "hasGetLast10" flag is cleared and the connect sequence is rerun with false.
 */
package app.cgm.ble.task;

import androidx.room.RoomSQLiteQuery;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.alarm.dao.BgReadingDaoImpl;
import app.alarm.dao.SensorSessionDaoImpl;
import app.cgm.packet.SecondaryIntPacket;
import app.model.SessionRecord;
import app.util.ServiceHelpers;

public class Last10ReadingsConsumer implements io.reactivex.functions.Consumer<SecondaryIntPacket> {
    /**
     * Gives access to the running CGMService; the preference reads and service calls in accept all
     * go through binder.service.
     */
    public final CGMService.CgmBinder binder;
    /**
     * Used only for the sensor session lookup; the reading DAO comes from the service instead.
     */
    public final InfinovoDb db;

    public Last10ReadingsConsumer(CGMService.CgmBinder binder, InfinovoDb db) {
        this.binder = binder;
        this.db = db;
    }

    @Override
    public void accept(SecondaryIntPacket lastRecord) {
        // The transmitter id and the session start select the session to count, with defaults when
        // the keys are unset.
        String txId = PreferenceUtils.getString(binder.service.getApplicationContext(), "transmitter_id_key", "");
        // The session start is stored in seconds but matched against startTime in milliseconds,
        // e.g. 1,000 s becomes 1,000,000 ms.
        long sessionStartMs = TimeUnit.SECONDS.toMillis(PreferenceUtils.getLong(binder.service.getApplicationContext(), "session_start_time", 0L));
        BgReadingDaoImpl dao = (BgReadingDaoImpl) ServiceHelpers.getBgReadingDao(binder.service);
        // Pooled query with two arguments, ordered by idWithinSession ascending; it must be
        // released after use, which the finally block does.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM bg_readings_table WHERE isCalibration = 0 AND transmitterId = ? AND startTime = ? ORDER BY idWithinSession ASC",
                2);
        // A null id is bound as SQL NULL, and because "= NULL" never matches, the result is then
        // empty.
        if (txId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, txId);
        }
        query.bindLong(2, sessionStartMs);
        // Room guard that this blocking query is not issued from inside a suspending transaction.
        dao.database.assertNotSuspendingTransaction();
        Cursor cursor = androidx.room.util.DBUtil.query(dao.database, query, false);
        final List<BgReading> readings;
        try {
            // Column positions are resolved once by name before the loop; a column missing from
            // bg_readings_table makes getColumnIndexOrThrow throw, so a renamed column must be
            // renamed here too.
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
            // Sized to the row count so the list does not grow while it is filled.
            readings = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Each row becomes a BgReading built from time and value, and every other column
                // is then copied field by field.
                BgReading row = new BgReading(cursor.getLong(timeIndex), cursor.getDouble(valueIndex));
                row.timeString = cursor.getString(timeStringIndex);
                row.id = cursor.getString(idIndex);
                row.byteArray = cursor.getString(byteArrayIndex);
                row.patientId = cursor.getString(patientIdIndex);
                row.rawValue = cursor.getInt(rawValueIndex);
                row.sensorId = cursor.getString(sensorIdIndex);
                row.transmitterId = cursor.getString(transmitterIdIndex);
                row.unitsOfMeasure = cursor.getString(unitsOfMeasureIndex);
                row.trend = cursor.getDouble(trendIndex);
                row.sessionId = cursor.getInt(sessionIdIndex);
                row.idWithinSession = cursor.getInt(idWithinSessionIndex);
                row.readingCurrent = cursor.getDouble(readingCurrentIndex);
                // SQLite holds these flags as integers; any nonzero value reads as true.
                row.isCalibration = cursor.getInt(isCalibrationIndex) != 0;
                row.isSynced = cursor.getInt(isSyncedIndex) != 0;
                row.startTime = cursor.getLong(startTimeIndex);
                row.isAbnormal = cursor.getInt(isAbnormalIndex) != 0;
                row.isWaitShow = cursor.getInt(isWaitShowIndex) != 0;
                row.isGetInHistory = cursor.getInt(isGetInHistoryIndex) != 0;
                row.timeZone = cursor.getInt(timeZoneIndex);
                row.startTimeZone = cursor.getDouble(startTimeZoneIndex);
                row.dataTimeZone = cursor.getDouble(dataTimeZoneIndex);
                row.isHistoryExport = cursor.getInt(isHistoryExportIndex) != 0;
                row.waitUpload = cursor.getInt(waitUploadIndex) != 0;
                row.cv = cursor.getDouble(cvIndex);
                row.abnormalType = cursor.getInt(abnormalTypeIndex);
                readings.add(row);
            }
        } finally {
            // Runs even when mapping a row throws, so the cursor is closed and the query is
            // returned to Room's pool.
            cursor.close();
            query.release();
        }
        // The transmitter reports records but none are stored locally; history receive is stopped,
        // yet the method still continues to the checks below.
        if (lastRecord.value > 0 && readings.size() == 0) {
            binder.service.stopHistoryReceive();
        }
        // Example: a count of 70 enters this branch, while a count of 61 goes to the else-if
        // below.
        if (lastRecord.value >= 62) {
            // Session row for the current transmitter and session start; it may be null, which the
            // log below allows for.
            SessionRecord cgmSessionId = ((SensorSessionDaoImpl) db.getSensorSessionDao()).getSession(
                PreferenceUtils.getTransmitterId(binder.service.getApplicationContext()),
                PreferenceUtils.getSessionStartSeconds(binder.service.getApplicationContext())
            );

            // Looks up reading 61 of the same session.
            BgReading bgReading = ((BgReadingDaoImpl) ServiceHelpers.getBgReadingDao(binder.service)).getSingleSessionReading(
                61,
                PreferenceUtils.getTransmitterId(binder.service.getApplicationContext()),
                PreferenceUtils.getSessionStartSeconds(binder.service.getApplicationContext())
            );
            // Reading 61 is not stored yet, so it is fetched from the transmitter and the rest of
            // the decision moves to RecordCountConsumer.
            if (bgReading == null) {
                List tasks = new ArrayList<>();
                // Single-record request for the range 61 to 61.
                tasks.add(binder.service.cgmManager.requestRecords(61, 61));
                // Runs on the io scheduler. RecordCountConsumer receives the readings list loaded
                // above, so its size comparison uses the count taken before this fetch, and
                // ErrorPrinter handles failures.
                io.reactivex.Observable.concat(tasks)
                    .flatMap(new LastReadingMapper(binder.service))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(
                        new RecordCountConsumer(binder.service, lastRecord, readings),
                        new ErrorPrinter(binder.service), io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer());
                // Returns at once because the subscription completes the flow; the flag reset at
                // the end must not also run in this path.
                return;
            } else {
                // The fault check result is only logged in this path.
                boolean isCgmSessionFault = binder.service.checkIsCgmSessionFault(cgmSessionId, bgReading);

                Log.i(
                    "CgmService",
                    String.format(
                        "getRecordCountRx bgReadingId=%s, isCgmSessionFault=%s, cgmSessionId=%s",
                        bgReading.idWithinSession,
                        isCgmSessionFault,
                        cgmSessionId == null ? null : cgmSessionId.id
                    )
                );
                // Example: a count of 75 with 70 stored loads the range and returns; with 75
                // stored, the method falls through to the reset below.
                if (lastRecord.value > 10 && lastRecord.value != readings.size()) {
                    CGMService.loadReadingRange(binder.service, lastRecord.value);
                    return;
                }
            }
        } else if (lastRecord.value > 10 && lastRecord.value != readings.size()) {
            // Same rule below 62: a count of 20 with 12 stored loads the range, and a count of 10
            // or less never does.
            CGMService.loadReadingRange(binder.service, lastRecord.value);
            return;
        }
        // Reached when the counts match or the count is 10 or less, or when reading 61 exists and
        // no range load was needed.
        PreferenceUtils.putBoolean(binder.service, "hasGetLast10", false);
        CGMService.runConnectSequence(binder.service, false);
    }
}
