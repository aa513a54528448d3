/*
 * Consumes the (event, status code) Pairs from a carbs upload. On status 200 it marks the event
 * synced and writes it back through the carbs DAO. On any other code it logs a warning that names
 * the event's dbId.
 */
package app.cloud.sync;

import melsatro.co.uk.infinivocgm.models.auth.PatientCarbsEvent;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import android.content.Context;
import android.util.Log;

import androidx.core.util.Pair;

import app.alarm.dao.CarbsEventDao;
import app.alarm.dao.CarbsEventDaoImpl;

import io.reactivex.functions.Consumer;

public final class CarbsSyncResultHandler implements Consumer {
    public final Context context;

    @Override
    public final void accept(Object result) {
        Context appContext = this.context;
        Pair pair = (Pair) result;
        // second holds the HTTP status code of the upload
        if (((Integer) pair.second).intValue() == 200) {
            ((PatientCarbsEvent) pair.first).synced = true;
            // The synced flag is set on the event before updateEvent receives it.
            CarbsEventDao carbsDao = InfinovoDb.getInstance(appContext).getCarbsEventDao();
            PatientCarbsEvent event = (PatientCarbsEvent) pair.first;
            ((CarbsEventDaoImpl) carbsDao).updateEvent(event);
        } else {
            // Any code other than exactly 200, such as 201 or 500, lands here and leaves synced
            // unchanged.
            StringBuilder message = new StringBuilder("Failed to sync event ");
            PatientCarbsEvent event = (PatientCarbsEvent) pair.first;
            message.append(event.dbId);
            Log.w("cgmlog", message.toString());
        }
    }

    public CarbsSyncResultHandler(Context context) {
        this.context = context;
    }
}
