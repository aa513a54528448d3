package app.cgm.ble.task;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.models.auth.BgReading;

import android.database.Cursor;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import app.alarm.dao.BgReadingDaoImpl;
import app.util.ServiceHelpers;

/**
 * Maps a reading to a notify status (SHOW_NOTIFY, HIDE_NOTIFY or NONE) and to the abnormal reading
 * behind SHOW_NOTIFY, which is null for the other statuses.
 */
public class SensorBuckledChecker implements g.a.r.j_2<BgReading, Pair<CGMService.SensorBuckledFaultNotifyStatus, BgReading>> {
    public final CGMService service;

    public SensorBuckledChecker(CGMService service) {
        this.service = service;
    }

    @Override
    public Pair<CGMService.SensorBuckledFaultNotifyStatus, BgReading> apply(BgReading reading) {
//      Decides whether the sensor buckled fault notification should be shown or hidden.
        boolean isSensorWarmup = reading.idWithinSession <= 60;
        CGMService.SensorBuckledFaultNotifyStatus needShowNotifyStatus = CGMService.SensorBuckledFaultNotifyStatus.NONE;
        // Abnormal readings whose idWithinSession is below this stored value never produce
        // SHOW_NOTIFY.
        long notifyNextIdWithSession = PreferenceUtils.getNextIdWithinSession(service.getApplicationContext());
        BgReading targetReading = null;

        // Only readings with idWithinSession up to 60 are examined. Any later reading always gets
        // HIDE_NOTIFY.
        if (isSensorWarmup) {
            long idWithSession = reading.idWithinSession;
            // The window holds the last 11 ids, inclusive, with the lower bound clamped at 0. Id
            // 45 queries 35..45, while id 5 queries 0..5, so at most 6 rows come back.
            long startIdWithSession = Math.max(0L, idWithSession - 10L);
            BgReadingDaoImpl dao = (BgReadingDaoImpl) ServiceHelpers.getBgReadingDao(service);
            // Four placeholders, in order: transmitter, session start, window low, window high.
            // Rows come newest first by time, which the loops below depend on.
            d.u.i_2 query = d.u.i_2.e("SELECT * from bg_readings_table WHERE isCalibration = 0  AND transmitterId = ? AND startTime = ? AND idWithinSession >= ? AND idWithinSession <= ? ORDER BY time DESC",
                    4);
            if (reading.transmitterId == null) {
                query.m(1);
            } else {
                query.o(1, reading.transmitterId);
            }
            query.l(2, reading.startTime);
            query.l(3, startIdWithSession);
            query.l(4, idWithSession);
            dao.database.b();
            Cursor cursor = d.u.p.a.a(dao.database, query, false);
            List<BgReading> bgReadingList;
            try {
                int timeIndex = d.o.i0.d_2.i(cursor, "time");
                int timeStringIndex = d.o.i0.d_2.i(cursor, "timeString");
                int valueIndex = d.o.i0.d_2.i(cursor, "value");
                int idIndex = d.o.i0.d_2.i(cursor, "id");
                int byteArrayIndex = d.o.i0.d_2.i(cursor, "byteArray");
                int patientIdIndex = d.o.i0.d_2.i(cursor, "patientId");
                int rawValueIndex = d.o.i0.d_2.i(cursor, "rawValue");
                int sensorIdIndex = d.o.i0.d_2.i(cursor, "sensorId");
                int transmitterIdIndex = d.o.i0.d_2.i(cursor, "transmitterId");
                int unitsOfMeasureIndex = d.o.i0.d_2.i(cursor, "unitsOfMeasure");
                int trendIndex = d.o.i0.d_2.i(cursor, "trend");
                int sessionIdIndex = d.o.i0.d_2.i(cursor, "sessionId");
                int idWithinSessionIndex = d.o.i0.d_2.i(cursor, "idWithinSession");
                int readingCurrentIndex = d.o.i0.d_2.i(cursor, "readingCurrent");
                int isCalibrationIndex = d.o.i0.d_2.i(cursor, "isCalibration");
                int isSyncedIndex = d.o.i0.d_2.i(cursor, "isSynced");
                int startTimeIndex = d.o.i0.d_2.i(cursor, "startTime");
                int isAbnormalIndex = d.o.i0.d_2.i(cursor, "isAbnormal");
                int isWaitShowIndex = d.o.i0.d_2.i(cursor, "isWaitShow");
                int isGetInHistoryIndex = d.o.i0.d_2.i(cursor, "isGetInHistory");
                int timeZoneIndex = d.o.i0.d_2.i(cursor, "timeZone");
                int startTimeZoneIndex = d.o.i0.d_2.i(cursor, "startTimeZone");
                int dataTimeZoneIndex = d.o.i0.d_2.i(cursor, "dataTimeZone");
                int isHistoryExportIndex = d.o.i0.d_2.i(cursor, "isHistoryExport");
                int waitUploadIndex = d.o.i0.d_2.i(cursor, "waitUpload");
                int cvIndex = d.o.i0.d_2.i(cursor, "cv");
                int abnormalTypeIndex = d.o.i0.d_2.i(cursor, "abnormalType");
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
                // Runs even if reading a column throws, so the cursor is closed and the query
                // released on every path.
                cursor.close();
                query.p();
            }
            // Only the newest abnormal reading decides whether to show the notification.
            for (BgReading r : bgReadingList) {
                if (PreferenceUtils.isAbnormalReading(r)) {
                    // The loop stops at the first abnormal row, so an abnormal reading already
                    // below the stored next id gives NONE. Older abnormal rows are never
                    // considered.
                    if (r.idWithinSession >= notifyNextIdWithSession) {
                        targetReading = r;
                        needShowNotifyStatus = CGMService.SensorBuckledFaultNotifyStatus.SHOW_NOTIFY;
                    }
                    break;
                }
            }

            if (needShowNotifyStatus == CGMService.SensorBuckledFaultNotifyStatus.NONE) {
                boolean isAllDataNormal = true;
                // Only a full window of 11 rows can keep the status at NONE. With fewer rows, for
                // example early in the session, the scan is skipped. The result is then
                // HIDE_NOTIFY even when an abnormal reading below the next id exists.
                if (bgReadingList.size() == 11) {
                    for (BgReading r : bgReadingList) {
                        if (PreferenceUtils.isAbnormalReading(r)) {
                            isAllDataNormal = false;
                            break;
                        }
                    }
                }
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

        // The second element is non-null only when the status is SHOW_NOTIFY.
        return Pair.create(needShowNotifyStatus, targetReading);
    }
}
