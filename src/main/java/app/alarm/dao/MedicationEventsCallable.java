package app.alarm.dao;

import melsatro.co.uk.infinivocgm.models.auth.PatientMedicationEvent;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Reads every row of a bound query on patient_medication_events. The query is kept bound, so each
 * call reruns it with the same arguments.
 */
public class MedicationEventsCallable implements Callable<List<PatientMedicationEvent>> {
    public final MedicationEventDao dao;
    public final RoomSQLiteQuery query;

    public MedicationEventsCallable(MedicationEventDao dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public List<PatientMedicationEvent> call() {
        Cursor cursor = DBUtil.query(dao.database, query, false);
        try {
            List<PatientMedicationEvent> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(MedicationEventDao.read(cursor));
            }
            return result;
        } finally {
            cursor.close();
        }
    }

    @Override
    protected void finalize() {
        query.release();
    }
}
