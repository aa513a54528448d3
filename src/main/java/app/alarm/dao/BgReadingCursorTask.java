/*
 * Runs an already bound Room query against the DAO's database and turns each result row into a
 * BgReading, returning the list in cursor order. call() opens a cursor and resolves every expected
 * column index once. It then walks the rows, copying each column into the matching field, and
 * closes the cursor in a finally block whether or not mapping succeeds. The query object is
 * supplied at construction and kept for the task's lifetime. It goes back to Room's query pool
 * only in finalize, so call() can run again with the same statement until the task is
 * garbage-collected.
 */
package app.alarm.dao;

import melsatro.co.uk.infinivocgm.models.auth.BgReading;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.room.util.CursorUtil;

/**
 * Being a Callable lets the caller pick the thread or scheduler the read runs on. The task keeps
 * no state between calls beyond its two fields.
 */
public class BgReadingCursorTask implements Callable<List<BgReading>> {
    /**
     * Supplies the database through its public field. The task never writes through the DAO.
     */
    public final BgReadingDaoImpl dao;
    /**
     * Arrives bound. The task neither binds nor changes it and reads it afresh on every call.
     */
    public final RoomSQLiteQuery statement;

    @Override
    public List<BgReading> call() throws Exception {
        // The cursor belongs to this method. If the query itself throws, no cursor exists and the
        // try block is never entered.
        Cursor cursor = DBUtil.query(this.dao.database, this.statement, false);
        ArrayList<BgReading> readings;
        try {
            // Each lookup throws if the result has no column of that name, so the statement must
            // select all 27 of these columns, as SELECT * on the readings table would. Indexes are
            // resolved once here rather than per row.
            int timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            int timeStringIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timeString");
            int valueIndex = CursorUtil.getColumnIndexOrThrow(cursor, "value");
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int byteArrayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "byteArray");
            int patientIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "patientId");
            int rawValueIndex = CursorUtil.getColumnIndexOrThrow(cursor, "rawValue");
            int sensorIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sensorId");
            int transmitterIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "transmitterId");
            int unitsOfMeasureIndex = CursorUtil.getColumnIndexOrThrow(cursor, "unitsOfMeasure");
            int trendIndex = CursorUtil.getColumnIndexOrThrow(cursor, "trend");
            int sessionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sessionId");
            int idWithinSessionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "idWithinSession");
            int readingCurrentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "readingCurrent");
            int isCalibrationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isCalibration");
            int isSyncedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isSynced");
            int startTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "startTime");
            int isAbnormalIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isAbnormal");
            int isWaitShowIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isWaitShow");
            int isGetInHistoryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isGetInHistory");
            int timeZoneIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timeZone");
            int startTimeZoneIndex = CursorUtil.getColumnIndexOrThrow(cursor, "startTimeZone");
            int dataTimeZoneIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dataTimeZone");
            int isHistoryExportIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isHistoryExport");
            int waitUploadIndex = CursorUtil.getColumnIndexOrThrow(cursor, "waitUpload");
            int cvIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cv");
            int abnormalTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "abnormalType");
            // The row count is only the starting capacity. An empty result gives an empty list,
            // never null.
            readings = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                long time = cursor.getLong(timeIndex);
                double value = cursor.getDouble(valueIndex);
                // Time and value go through the constructor. Every other column is copied straight
                // into the public fields below.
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
                // The flag columns hold integers, and any non-zero value becomes true. For
                // example, 1 or 2 give true and 0 gives false. The same rule applies to every
                // boolean field below.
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
            // Closing here releases the cursor even when a column lookup or getter throws. The
            // exception then propagates and no list is returned.
            cursor.close();
        }
        return readings;
    }

    public BgReadingCursorTask(BgReadingDaoImpl dao, RoomSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    public void finalize() {
        // Returns the query to Room's shared pool. This runs only when the task is
        // garbage-collected, so the statement must not be released elsewhere while the task may
        // still be called.
        this.statement.release();
    }
}
