/*
 * Runs a prebuilt Room query and returns every matching row as a BgReading, packaged as a Callable
 * so the caller chooses the thread and the moment of execution. The dao contributes only the
 * database it exposes, and the statement is bound before it reaches this class. Each call looks up
 * the positions of 27 named columns, then copies each row's values onto a fresh object. The
 * statement survives between calls and is handed back only when the object is finalized.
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
 * Holds a dao and a bound query together so that call() can run the query later without any
 * arguments.
 */
public class BgReadingQueryB implements Callable<List<BgReading>> {

    /**
     * call() reads only this dao's database field.
     */
    public final BgReadingDaoImpl dao;
    /**
     * Kept for the whole lifetime of this object: every call() reuses it and only finalize()
     * releases it, so it must not be released or rebound by anyone else in the meantime.
     */
    public final RoomSQLiteQuery statement;

    public BgReadingQueryB(BgReadingDaoImpl dao, RoomSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    public List<BgReading> call() {
        // The finally block below closes this cursor on every path, including when a column lookup
        // or a read throws.
        final Cursor cursor = DBUtil.query(dao.database, this.statement, false);
        try {
            // Looking up each position once by name lets the loop ignore the order of columns in
            // the result; if any named column is absent, getColumnIndexOrThrow throws and no rows
            // are read.
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            final int _cursorIndexOfTimeString = CursorUtil.getColumnIndexOrThrow(cursor, "timeString");
            final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(cursor, "value");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfByteArray = CursorUtil.getColumnIndexOrThrow(cursor, "byteArray");
            final int _cursorIndexOfPatientId = CursorUtil.getColumnIndexOrThrow(cursor, "patientId");
            final int _cursorIndexOfRawValue = CursorUtil.getColumnIndexOrThrow(cursor, "rawValue");
            final int _cursorIndexOfSensorId = CursorUtil.getColumnIndexOrThrow(cursor, "sensorId");
            final int _cursorIndexOfTransmitterId = CursorUtil.getColumnIndexOrThrow(cursor, "transmitterId");
            final int _cursorIndexOfUnitsOfMeasure = CursorUtil.getColumnIndexOrThrow(cursor, "unitsOfMeasure");
            final int _cursorIndexOfTrend = CursorUtil.getColumnIndexOrThrow(cursor, "trend");
            final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(cursor, "sessionId");
            final int _cursorIndexOfIdWithinSession = CursorUtil.getColumnIndexOrThrow(cursor, "idWithinSession");
            final int _cursorIndexOfReadingCurrent = CursorUtil.getColumnIndexOrThrow(cursor, "readingCurrent");
            final int _cursorIndexOfIsCalibration = CursorUtil.getColumnIndexOrThrow(cursor, "isCalibration");
            final int _cursorIndexOfIsSynced = CursorUtil.getColumnIndexOrThrow(cursor, "isSynced");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(cursor, "startTime");
            final int _cursorIndexOfIsAbnormal = CursorUtil.getColumnIndexOrThrow(cursor, "isAbnormal");
            final int _cursorIndexOfIsWaitShow = CursorUtil.getColumnIndexOrThrow(cursor, "isWaitShow");
            final int _cursorIndexOfIsGetInHistory = CursorUtil.getColumnIndexOrThrow(cursor, "isGetInHistory");
            final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(cursor, "timeZone");
            final int _cursorIndexOfStartTimeZone = CursorUtil.getColumnIndexOrThrow(cursor, "startTimeZone");
            final int _cursorIndexOfDataTimeZone = CursorUtil.getColumnIndexOrThrow(cursor, "dataTimeZone");
            final int _cursorIndexOfIsHistoryExport = CursorUtil.getColumnIndexOrThrow(cursor, "isHistoryExport");
            final int _cursorIndexOfWaitUpload = CursorUtil.getColumnIndexOrThrow(cursor, "waitUpload");
            final int _cursorIndexOfCv = CursorUtil.getColumnIndexOrThrow(cursor, "cv");
            final int _cursorIndexOfAbnormalType = CursorUtil.getColumnIndexOrThrow(cursor, "abnormalType");
            // Pre-sized to the row count, so adding rows never regrows it; a query with no matches
            // gives an empty list rather than null.
            final List<BgReading> _result = new ArrayList<BgReading>(cursor.getCount());
            // The first moveToNext() moves from before the first row onto it, and the loop ends
            // when it returns false after the last row.
            while(cursor.moveToNext()) {
                final BgReading _item;
                final long _tmpTime;
                _tmpTime = cursor.getLong(_cursorIndexOfTime);
                final double _tmpValue;
                _tmpValue = cursor.getDouble(_cursorIndexOfValue);
                // The object is built from time and value alone; every remaining field is set
                // below and overrides whatever the constructor left there.
                _item = new BgReading(_tmpTime,_tmpValue);
                final String _tmpTimeString;
                // A NULL text column leaves the field null, since the string is copied as read.
                _tmpTimeString = cursor.getString(_cursorIndexOfTimeString);
                _item.timeString = _tmpTimeString;
                final String _tmpId;
                _tmpId = cursor.getString(_cursorIndexOfId);
                _item.id = _tmpId;
                final String _tmpByteArray;
                _tmpByteArray = cursor.getString(_cursorIndexOfByteArray);
                _item.byteArray = _tmpByteArray;
                final String _tmpPatientId;
                _tmpPatientId = cursor.getString(_cursorIndexOfPatientId);
                _item.patientId = _tmpPatientId;
                final int _tmpRawValue;
                // Numeric fields are primitives, so a NULL column never yields null; Android's
                // SQLite cursor returns 0 for it.
                _tmpRawValue = cursor.getInt(_cursorIndexOfRawValue);
                _item.rawValue = _tmpRawValue;
                final String _tmpSensorId;
                _tmpSensorId = cursor.getString(_cursorIndexOfSensorId);
                _item.sensorId = _tmpSensorId;
                final String _tmpTransmitterId;
                _tmpTransmitterId = cursor.getString(_cursorIndexOfTransmitterId);
                _item.transmitterId = _tmpTransmitterId;
                final String _tmpUnitsOfMeasure;
                _tmpUnitsOfMeasure = cursor.getString(_cursorIndexOfUnitsOfMeasure);
                _item.unitsOfMeasure = _tmpUnitsOfMeasure;
                final double _tmpTrend;
                _tmpTrend = cursor.getDouble(_cursorIndexOfTrend);
                _item.trend = _tmpTrend;
                final int _tmpSessionId;
                _tmpSessionId = cursor.getInt(_cursorIndexOfSessionId);
                _item.sessionId = _tmpSessionId;
                final int _tmpIdWithinSession;
                _tmpIdWithinSession = cursor.getInt(_cursorIndexOfIdWithinSession);
                _item.idWithinSession = _tmpIdWithinSession;
                final double _tmpReadingCurrent;
                _tmpReadingCurrent = cursor.getDouble(_cursorIndexOfReadingCurrent);
                _item.readingCurrent = _tmpReadingCurrent;
                // Flags are kept as integers: for example a stored 1 or 5 reads as true, and only
                // 0 reads as false.
                final boolean _tmpIsCalibration;
                final int _tmp;
                _tmp = cursor.getInt(_cursorIndexOfIsCalibration);
                _tmpIsCalibration = _tmp != 0;
                _item.isCalibration = _tmpIsCalibration;
                final boolean _tmpIsSynced;
                final int _tmp_1;
                _tmp_1 = cursor.getInt(_cursorIndexOfIsSynced);
                _tmpIsSynced = _tmp_1 != 0;
                _item.isSynced = _tmpIsSynced;
                final long _tmpStartTime;
                _tmpStartTime = cursor.getLong(_cursorIndexOfStartTime);
                _item.startTime = _tmpStartTime;
                final boolean _tmpIsAbnormal;
                final int _tmp_2;
                _tmp_2 = cursor.getInt(_cursorIndexOfIsAbnormal);
                _tmpIsAbnormal = _tmp_2 != 0;
                _item.isAbnormal = _tmpIsAbnormal;
                final boolean _tmpIsWaitShow;
                final int _tmp_3;
                _tmp_3 = cursor.getInt(_cursorIndexOfIsWaitShow);
                _tmpIsWaitShow = _tmp_3 != 0;
                _item.isWaitShow = _tmpIsWaitShow;
                final boolean _tmpIsGetInHistory;
                final int _tmp_4;
                _tmp_4 = cursor.getInt(_cursorIndexOfIsGetInHistory);
                _tmpIsGetInHistory = _tmp_4 != 0;
                _item.isGetInHistory = _tmpIsGetInHistory;
                final int _tmpTimeZone;
                // getInt truncates a stored 5.5 to 5, whereas startTimeZone and dataTimeZone are
                // read with getDouble and keep their fraction.
                _tmpTimeZone = cursor.getInt(_cursorIndexOfTimeZone);
                _item.timeZone = _tmpTimeZone;
                final double _tmpStartTimeZone;
                _tmpStartTimeZone = cursor.getDouble(_cursorIndexOfStartTimeZone);
                _item.startTimeZone = _tmpStartTimeZone;
                final double _tmpDataTimeZone;
                _tmpDataTimeZone = cursor.getDouble(_cursorIndexOfDataTimeZone);
                _item.dataTimeZone = _tmpDataTimeZone;
                final boolean _tmpIsHistoryExport;
                final int _tmp_5;
                _tmp_5 = cursor.getInt(_cursorIndexOfIsHistoryExport);
                _tmpIsHistoryExport = _tmp_5 != 0;
                _item.isHistoryExport = _tmpIsHistoryExport;
                final boolean _tmpWaitUpload;
                final int _tmp_6;
                _tmp_6 = cursor.getInt(_cursorIndexOfWaitUpload);
                _tmpWaitUpload = _tmp_6 != 0;
                _item.waitUpload = _tmpWaitUpload;
                final double _tmpCv;
                _tmpCv = cursor.getDouble(_cursorIndexOfCv);
                _item.cv = _tmpCv;
                final int _tmpAbnormalType;
                _tmpAbnormalType = cursor.getInt(_cursorIndexOfAbnormalType);
                _item.abnormalType = _tmpAbnormalType;
                // Rows are added in the order the cursor returns them, so any ORDER BY in the
                // bound statement carries through to the list.
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing per call frees the cursor at once, while the statement stays open for later
            // calls.
            cursor.close();
        }
    }

    /**
     * Because call() can run any number of times on the same statement, the statement is released
     * only when this object is collected; after that it is back in Room's pool and must not be
     * touched.
     */
    @Override
    public void finalize() {
        statement.release();
    }
}
