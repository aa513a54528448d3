/*
 * Consumes the (event, status code) Pairs from an insulin upload. On status 200 it marks the event
 * synced and writes it back through the insulin DAO. On any other code it logs a warning that
 * names the event's dbId.
 */
package app.cloud.sync;

import melsatro.co.uk.infinivocgm.models.auth.PatientInsulinEvent;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import android.content.Context;
import android.util.Log;

import androidx.core.util.Pair;

import app.alarm.dao.InsulinDaoBase;
import app.alarm.dao.InsulinEventDao;

import io.reactivex.functions.Consumer;

public final class InsulinSyncResultHandler implements Consumer {
    public final Context context;

    @Override
    public final void accept(Object result) {
        Context appContext = this.context;
        Pair pair = (Pair) result;
        // second holds the HTTP status code of the upload
        if (((Integer) pair.second).intValue() == 200) {
            ((PatientInsulinEvent) pair.first).synced = true;
            // The synced flag is set on the event before update receives it.
            InsulinDaoBase insulinDao = InfinovoDb.getInstance(appContext).getInsulinEventDao();
            PatientInsulinEvent event = (PatientInsulinEvent) pair.first;
            ((InsulinEventDao) insulinDao).update(event);
        } else {
            // Any code other than exactly 200, such as 201 or 500, lands here and leaves synced
            // unchanged.
            StringBuilder message = new StringBuilder("Failed to sync event ");
            PatientInsulinEvent event = (PatientInsulinEvent) pair.first;
            message.append(event.dbId);
            Log.w("cgmlog", message.toString());
        }
    }

    public InsulinSyncResultHandler(Context context) {
        this.context = context;
    }
}
