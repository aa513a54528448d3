package app.alarm.dao;

import melsatro.co.uk.infinivocgm.models.auth.BgReading;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Maps every row of a query built and bound by the caller into a BgReading. Columns are read by
 * name, so the query must return every column named below.
 */
public class BgReadingCursorTask implements Callable<List<BgReading>> {
    public final BgReadingDaoImpl dao;
    public final d.u.i_2 statement;

    @Override
    public List<BgReading> call() throws Exception {
        Cursor cursor = d.u.p.a.a(this.dao.database, this.statement, false);
        ArrayList<BgReading> readings;
        try {
            // Indices are looked up once by name, before the loop, which keeps the mapping
            // independent of the column order in the query.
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
                long time = cursor.getLong(timeIndex);
                double value = cursor.getDouble(valueIndex);
                // time and value go through the constructor. Every other field is assigned
                // afterwards from the same row.
                BgReading bgReading = new BgReading(time, value);
                bgReading.timeString = cursor.getString(timeStringIndex);
                bgReading.id = cursor.getString(idIndex);
                bgReading.byteArray = cursor.getString(byteArrayIndex);
                bgReading.patientId = cursor.getString(patientIdIndex);
                bgReading.rawValue = cursor.getInt(rawValueIndex);
                bgReading.sensorId = cursor.getString(sensorIdIndex);
                bgReading.transmitterId = cursor.getString(transmitterIdIndex);
                bgReading.unitsOfMeasure = cursor.getString(unitsOfMeasureIndex);
                bgReading.trend = cursor.getDouble(trendIndex);
                bgReading.sessionId = cursor.getInt(sessionIdIndex);
                bgReading.idWithinSession = cursor.getInt(idWithinSessionIndex);
                bgReading.readingCurrent = cursor.getDouble(readingCurrentIndex);
                // Flag columns are stored as integers, and any nonzero value reads as true.
                bgReading.isCalibration = cursor.getInt(isCalibrationIndex) != 0;
                bgReading.isSynced = cursor.getInt(isSyncedIndex) != 0;
                bgReading.startTime = cursor.getLong(startTimeIndex);
                bgReading.isAbnormal = cursor.getInt(isAbnormalIndex) != 0;
                bgReading.isWaitShow = cursor.getInt(isWaitShowIndex) != 0;
                bgReading.isGetInHistory = cursor.getInt(isGetInHistoryIndex) != 0;
                bgReading.timeZone = cursor.getInt(timeZoneIndex);
                bgReading.startTimeZone = cursor.getDouble(startTimeZoneIndex);
                bgReading.dataTimeZone = cursor.getDouble(dataTimeZoneIndex);
                bgReading.isHistoryExport = cursor.getInt(isHistoryExportIndex) != 0;
                bgReading.waitUpload = cursor.getInt(waitUploadIndex) != 0;
                bgReading.cv = cursor.getDouble(cvIndex);
                bgReading.abnormalType = cursor.getInt(abnormalTypeIndex);
                readings.add(bgReading);
            }
        } finally {
            // Closed in finally so the cursor is released even if a column read throws.
            cursor.close();
        }
        return readings;
    }

    public BgReadingCursorTask(BgReadingDaoImpl dao, d.u.i_2 statement) {
        this.dao = dao;
        this.statement = statement;
    }

    /**
     * Runs at garbage collection rather than after call(), so call() may run repeatedly on the
     * same bound statement.
     */
    @Override
    public void finalize() {
        this.statement.p();
    }
}
