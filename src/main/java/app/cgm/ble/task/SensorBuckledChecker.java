/*
 * For one incoming reading, decides whether the sensor buckled fault notification is shown, hidden
 * or left as it is, and which reading triggered it. Only readings with an idWithinSession of 60 or
 * less are examined: the stored non-calibration readings of the same transmitter and session, from
 * ten indices below up to that index, are loaded newest first. The newest abnormal one gives
 * SHOW_NOTIFY if its index has reached the next-id threshold from preferences. Otherwise the
 * result is HIDE_NOTIFY, unless an eleven-row window holds an abnormal reading, which gives NONE.
 * Readings past index 60 always give HIDE_NOTIFY.
 */
package app.cgm.ble.task;

import androidx.room.RoomSQLiteQuery;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.models.auth.BgReading;

import android.database.Cursor;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import app.alarm.dao.BgReadingDaoImpl;
import app.util.ServiceHelpers;

public class SensorBuckledChecker implements io.reactivex.functions.Function<BgReading, Pair<CGMService.SensorBuckledFaultNotifyStatus, BgReading>> {
    /**
     * Supplies the application context for preferences and the reading DAO.
     */
    public final CGMService service;

    public SensorBuckledChecker(CGMService service) {
        this.service = service;
    }

    @Override
    public Pair<CGMService.SensorBuckledFaultNotifyStatus, BgReading> apply(BgReading reading) {
//      Decides whether the sensor buckled fault notification should be shown or hidden.
        boolean isSensorWarmup = reading.idWithinSession <= 60;
        // Stays NONE unless a branch below picks SHOW_NOTIFY or HIDE_NOTIFY.
        CGMService.SensorBuckledFaultNotifyStatus needShowNotifyStatus = CGMService.SensorBuckledFaultNotifyStatus.NONE;
        // An abnormal reading only triggers the notification when its idWithinSession is at or
        // above this stored value.
        long notifyNextIdWithSession = PreferenceUtils.getNextIdWithSession(service.getApplicationContext());
        // Set only together with SHOW_NOTIFY and null in every other outcome.
        BgReading targetReading = null;

        if (isSensorWarmup) {
            long idWithSession = reading.idWithinSession;
            // The window start is clamped at zero: for index 40 the window is 30 to 40, eleven
            // indices; for index 5 it is 0 to 5, six indices.
            long startIdWithSession = Math.max(0L, idWithSession - 10L);
            BgReadingDaoImpl dao = (BgReadingDaoImpl) ServiceHelpers.getBgReadingDao(service);
            // Ordered by time descending so the first abnormal row the loop below meets is the
            // newest one.
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from bg_readings_table WHERE isCalibration = 0  AND transmitterId = ? AND startTime = ? AND idWithinSession >= ? AND idWithinSession <= ? ORDER BY time DESC",
                    4);
            // A null transmitter id is bound as SQL NULL, which matches no row and leaves the list
            // empty.
            if (reading.transmitterId == null) {
                query.bindNull(1);
            } else {
                query.bindString(1, reading.transmitterId);
            }
            // The session start comes from the reading itself rather than from preferences.
            query.bindLong(2, reading.startTime);
            query.bindLong(3, startIdWithSession);
            query.bindLong(4, idWithSession);
            // Room guard that this blocking query is not issued from inside a suspending
            // transaction.
            dao.database.assertNotSuspendingTransaction();
            Cursor cursor = androidx.room.util.DBUtil.query(dao.database, query, false);
            List<BgReading> bgReadingList;
            try {
                // Column positions are resolved once by name; a column missing from the table
                // makes this throw.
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
                bgReadingList = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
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
                    // Flags are stored as integers, and any nonzero value means true.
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
                    bgReadingList.add(row);
                }
            } finally {
                // Closes the cursor and returns the pooled query even if reading a row throws.
                cursor.close();
                query.release();
            }
            // Only the newest abnormal reading decides whether to show the notification.
            for (BgReading r : bgReadingList) {
                if (PreferenceUtils.isAbnormalReading(r)) {
                    // Example: with a threshold of 35, a newest abnormal reading at index 38 gives
                    // SHOW_NOTIFY with that reading as the target; at index 33 the status stays
                    // NONE.
                    if (r.idWithinSession >= notifyNextIdWithSession) {
                        targetReading = r;
                        needShowNotifyStatus = CGMService.SensorBuckledFaultNotifyStatus.SHOW_NOTIFY;
                    }
                    // Breaks on the first abnormal reading either way, so older abnormal readings
                    // in the window are never compared with the threshold.
                    break;
                }
            }

            if (needShowNotifyStatus == CGMService.SensorBuckledFaultNotifyStatus.NONE) {
                // Starts true, so a window that does not hold exactly eleven rows counts as
                // normal.
                boolean isAllDataNormal = true;
                // With any other size, e.g. six rows for the window 0 to 5, the scan is skipped
                // and the result is HIDE_NOTIFY.
                if (bgReadingList.size() == 11) {
                    for (BgReading r : bgReadingList) {
                        if (PreferenceUtils.isAbnormalReading(r)) {
                            isAllDataNormal = false;
                            break;
                        }
                    }
                }
                // With eleven rows, a single abnormal reading below the threshold keeps the status
                // NONE.
                if (isAllDataNormal) {
                    needShowNotifyStatus = CGMService.SensorBuckledFaultNotifyStatus.HIDE_NOTIFY;
                }
                Log.i(
                    "CgmService",
                    String.format(
                        "checkForSensorBuckled needShowNotifyStatus=%s, isAllDataNormal=%s, bgReadingListSize=%s",
                        needShowNotifyStatus.name(),
                        isAllDataNormal,
                        bgReadingList.size()
                    )
                );
            }
        } else {
            // Past index 60 no query is made, and the notification is hidden with no target
            // reading.
            needShowNotifyStatus = CGMService.SensorBuckledFaultNotifyStatus.HIDE_NOTIFY;
        }
        Log.i(
            "CgmService",
            String.format(
                "checkForSensorBuckled needShowNotifyStatus=%s, isSensorWarmup=%s, " +
                    "notifyNextIdWithSession=%s, targetId=%s, targetIsHistory=%s, " +
                    "idWithSession=%s, isHistory=%s",
                needShowNotifyStatus.name(),
                isSensorWarmup,
                notifyNextIdWithSession,
                targetReading == null ? null : targetReading.idWithinSession,
                targetReading == null ? null : targetReading.isHistoryExport,
                reading.idWithinSession,
                reading.isHistoryExport
            )
        );

        // The first element is never null; the second is non-null only with SHOW_NOTIFY.
        return Pair.create(needShowNotifyStatus, targetReading);
    }
}
