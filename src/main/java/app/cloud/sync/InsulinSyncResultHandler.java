package app.cloud.sync;

import melsatro.co.uk.infinivocgm.models.auth.PatientInsulinEvent;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import android.content.Context;
import android.util.Log;

import app.alarm.dao.InsulinDaoBase;
import app.alarm.dao.InsulinEventDao;

/**
 * Handles one insulin upload result. On status 200 it marks the event and persists it; otherwise
 * it only logs.
 */
public final class InsulinSyncResultHandler implements g.a.r.e_2 {
    public final Context context;

    @Override
    public final void accept(Object result) {
        Context appContext = this.context;
        d.h.j.c_2 pair = (d.h.j.c_2) result;
        // second holds the HTTP status code of the upload
        if (((Integer) pair.b).intValue() == 200) {
            ((PatientInsulinEvent) pair.a_4).synced = true;
            // The DAO is cast to InsulinEventDao, so any other implementation throws
            // ClassCastException.
            InsulinDaoBase insulinDao = InfinovoDb.getInstance(appContext).getMedicationDao();
            PatientInsulinEvent event = (PatientInsulinEvent) pair.a_4;
            ((InsulinEventDao) insulinDao).update(event);
        } else {
            // Any status other than exactly 200 leaves synced false, so the filter selects the
            // event again on the next run.
            StringBuilder message = new StringBuilder("Failed to sync event ");
            PatientInsulinEvent event = (PatientInsulinEvent) pair.a_4;
            message.append(event.dbId);
            Log.w("cgmlog", message.toString());
        }
    }

    public InsulinSyncResultHandler(Context context) {
        this.context = context;
    }
}
