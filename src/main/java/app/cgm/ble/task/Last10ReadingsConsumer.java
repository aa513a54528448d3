package app.cgm.ble.task;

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

/**
 * Compares the transmitter's last record number with the readings stored for the current session.
 * It then loads the missing range, re-requests record 61, or finishes by clearing "hasGetLast10"
 * and running the connect sequence.
 */
public class Last10ReadingsConsumer implements g.a.r.e_2<SecondaryIntPacket> {
    public final CGMService.LocalBinder binder;
    public final InfinovoDb db;

    public Last10ReadingsConsumer(CGMService.LocalBinder binder, InfinovoDb db) {
        this.binder = binder;
        this.db = db;
    }

    @Override
    public void accept(SecondaryIntPacket lastRecord) {
        String txId = PreferenceUtils.getString(binder.service.getApplicationContext(), "transmitter_id_key", "");
        // session_start_time is kept in seconds and converted to match the millisecond startTime
        // column, so 5 becomes 5000.
        long sessionStartMs = TimeUnit.SECONDS.toMillis(PreferenceUtils.getLong(binder.service.getApplicationContext(), "session_start_time", 0L));
        BgReadingDaoImpl dao = (BgReadingDaoImpl) ServiceHelpers.getBgReadingDao(binder.service);
        d.u.i_2 query = d.u.i_2.e("SELECT * FROM bg_readings_table WHERE isCalibration = 0 AND transmitterId = ? AND startTime = ? ORDER BY idWithinSession ASC",
                2);
        if (txId == null) {
            query.m(1);
        } else {
            query.o(1, txId);
        }
        query.l(2, sessionStartMs);
        dao.database.b();
        Cursor cursor = d.u.p.a.a(dao.database, query, false);
        final List<BgReading> readings;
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
            readings = new ArrayList<>(cursor.getCount());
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
                readings.add(row);
            }
        } finally {
            // Runs even if a column read fails, so the cursor and query are always released.
            cursor.close();
            query.p();
        }
        // The transmitter reports records but none are stored for this session. Monitoring stops,
        // yet execution still continues into the checks below.
        if (lastRecord.value > 0 && readings.size() == 0) {
            binder.service.stopMonitoring();
        }
        // From 62 records on, record 61 is expected locally. If it is missing, it is fetched and
        // handling moves to RecordCountConsumer, returning early here.
        if (lastRecord.value >= 62) {
            SessionRecord cgmSessionId = ((SensorSessionDaoImpl) db.getCarbsDao()).findSession(
                PreferenceUtils.getTransmitterId(binder.service.getApplicationContext()),
                PreferenceUtils.getSessionTimestamp(binder.service.getApplicationContext())
            );

            BgReading bgReading = ((BgReadingDaoImpl) ServiceHelpers.getBgReadingDao(binder.service)).getSingleSessionReading(
                61,
                PreferenceUtils.getTransmitterId(binder.service.getApplicationContext()),
                PreferenceUtils.getSessionStartTime(binder.service.getApplicationContext())
            );
            if (bgReading == null) {
                List tasks = new ArrayList<>();
                // Requests the single record 61, with both range ends equal.
                tasks.add(binder.service.cgmManager.requestRecords(61, 61));
                g.a.g_2.d(tasks)
                    .i(new LastReadingMapper(binder.service))
                    .s(g.a.v.a.c).n(g.a.v.a.c)
                    .q(
                        new RecordCountConsumer(binder.service, lastRecord, readings),
                        new ErrorPrinter(binder.service), g.a.s.b.a.c, g.a.s.b.a.d);
                return;
            } else {
                // Here the fault check result is only logged and does not change the flow.
                boolean isCgmSessionFault = binder.service.checkIsCgmSessionFault(cgmSessionId, bgReading);

                Log.i(
                    "CgmService",
                    String.format(
                        "getRecordCountRx bgReadingId=%s, isCgmSessionFault=%s, cgmSessionId=%s",
                        bgReading.idWithinSession,
                        isCgmSessionFault,
                        cgmSessionId == null ? null : cgmSessionId.sessionId
                    )
                );
                // With more than 10 records and a count mismatch, the range is loaded and
                // "hasGetLast10" stays untouched. For example, 40 reported with 38 stored loads;
                // 10 reported with 3 stored finishes.
                if (lastRecord.value > 10 && lastRecord.value != readings.size()) {
                    CGMService.loadReadingRange(binder.service, lastRecord.value);
                    return;
                }
            }
        } else if (lastRecord.value > 10 && lastRecord.value != readings.size()) {
            CGMService.loadReadingRange(binder.service, lastRecord.value);
            return;
        }
        // Reached when the counts match or when 10 or fewer records are reported.
        PreferenceUtils.putBoolean(binder.service, "hasGetLast10", false);
        CGMService.runConnectSequence(binder.service, false);
    }
}
