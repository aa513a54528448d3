/*
 * Maps an emitted id to an Observable of insulin events recorded after that id. The events are
 * read from the Room insulin-event DAO and filtered by the stored transmitter id and the session
 * start millis.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import app.alarm.dao.InsulinDaoBase;
import app.alarm.dao.InsulinEventDao;
import app.cgm.ble.task.PreferenceUtils;

public final class ReadingsByIdMapper implements io.reactivex.functions.Function {

    public final HomeFragment fragment;

    public ReadingsByIdMapper(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object apply(Object o) {
        Long id = (Long) o;
        InsulinDaoBase dao = InfinovoDb.getInstance(fragment.getContext()).getInsulinEventDao();
        // The boxed Long is unboxed here, so a null id would throw NullPointerException.
        long idValue = id;
        String username = PreferenceUtils.getTransmitterId(fragment.getContext());
        long patientId = PreferenceUtils.getSessionStartMillis(fragment.getContext());
        // toObservable turns the DAO's result into a stream, so each id yields an Observable that
        // the caller must flatten.
        return ((InsulinEventDao) dao).getEventsAfter(idValue, username, patientId).toObservable();
    }
}
