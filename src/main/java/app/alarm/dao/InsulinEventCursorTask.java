package app.alarm.dao;

import melsatro.co.uk.infinivocgm.models.auth.PatientInsulinEvent;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Maps every row of the caller's bound query to a PatientInsulinEvent. The query must return all
 * the columns named below.
 */
public class InsulinEventCursorTask implements Callable<List<PatientInsulinEvent>> {
    public final InsulinEventDao dao;
    public final d.u.i_2 statement;

    @Override
    public List<PatientInsulinEvent> call() throws Exception {
        Cursor cursor = d.u.p.a.a(this.dao.__db, this.statement, false);
        ArrayList<PatientInsulinEvent> events;
        try {
            // Looked up once by name, so the mapping does not depend on the column order of the
            // query.
            int dbIdIndex = d.o.i0.d_2.i(cursor, "dbId");
            int timestampIndex = d.o.i0.d_2.i(cursor, "timestamp");
            int nearestBgValueIndex = d.o.i0.d_2.i(cursor, "nearestBgValue");
            int dateIndex = d.o.i0.d_2.i(cursor, "date");
            int idIndex = d.o.i0.d_2.i(cursor, "id");
            int insulinTypeIndex = d.o.i0.d_2.i(cursor, "insulinType");
            int insulinTypeNameIndex = d.o.i0.d_2.i(cursor, "insulinTypeName");
            int pidIndex = d.o.i0.d_2.i(cursor, "pid");
            int typeIndex = d.o.i0.d_2.i(cursor, "type");
            int valueIndex = d.o.i0.d_2.i(cursor, "value");
            int syncedIndex = d.o.i0.d_2.i(cursor, "synced");
            int transmitterIdIndex = d.o.i0.d_2.i(cursor, "transmitterId");
            int sessionIdIndex = d.o.i0.d_2.i(cursor, "sessionId");
            int startTimeIndex = d.o.i0.d_2.i(cursor, "startTime");
            int addOrEditOrDelFlagIndex = d.o.i0.d_2.i(cursor, "addOrEditOrDelFlag");
            int timeZoneIndex = d.o.i0.d_2.i(cursor, "timeZone");
            int startTimeZoneIndex = d.o.i0.d_2.i(cursor, "startTimeZone");
            int dataTimeZoneIndex = d.o.i0.d_2.i(cursor, "dataTimeZone");
            events = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                PatientInsulinEvent patientInsulinEvent = new PatientInsulinEvent();
                patientInsulinEvent.dbId = cursor.getInt(dbIdIndex);
                patientInsulinEvent.timestamp = cursor.getLong(timestampIndex);
                patientInsulinEvent.nearestBgValue = cursor.getDouble(nearestBgValueIndex);
                patientInsulinEvent.date = cursor.getString(dateIndex);
                patientInsulinEvent.id = cursor.getString(idIndex);
                patientInsulinEvent.insulinType = cursor.getString(insulinTypeIndex);
                patientInsulinEvent.insulinTypeName = cursor.getString(insulinTypeNameIndex);
                patientInsulinEvent.pid = cursor.getString(pidIndex);
                patientInsulinEvent.type = cursor.getString(typeIndex);
                patientInsulinEvent.value = cursor.getDouble(valueIndex);
                // synced is true for any nonzero stored value and false only for 0.
                boolean synced = true;
                if (cursor.getInt(syncedIndex) == 0) {
                    synced = false;
                }
                patientInsulinEvent.synced = synced;
                patientInsulinEvent.transmitterId = cursor.getString(transmitterIdIndex);
                patientInsulinEvent.sessionId = cursor.getInt(sessionIdIndex);
                patientInsulinEvent.startTime = cursor.getLong(startTimeIndex);
                patientInsulinEvent.addOrEditOrDelFlag = cursor.getInt(addOrEditOrDelFlagIndex);
                patientInsulinEvent.timeZone = cursor.getInt(timeZoneIndex);
                patientInsulinEvent.startTimeZone = cursor.getDouble(startTimeZoneIndex);
                patientInsulinEvent.dataTimeZone = cursor.getDouble(dataTimeZoneIndex);
                events.add(patientInsulinEvent);
            }
        } finally {
            // Closed in finally so the cursor is released even when a read throws.
            cursor.close();
        }
        return events;
    }

    public InsulinEventCursorTask(InsulinEventDao dao, d.u.i_2 statement) {
        this.dao = dao;
        this.statement = statement;
    }

    /**
     * Runs at garbage collection, not after call(), so the statement stays bound across repeated
     * calls.
     */
    @Override
    public void finalize() {
        this.statement.p();
    }
}
