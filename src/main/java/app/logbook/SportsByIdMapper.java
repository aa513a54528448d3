/*
 * Maps each Long in an Rx chain to the sports events that observeEventsSince returns for it,
 * limited to the stored transmitter id and session start, as an Observable.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import app.alarm.dao.SportsEventDaoImpl;
import app.cgm.ble.task.PreferenceUtils;

public final class SportsByIdMapper implements io.reactivex.functions.Function {

    public final HomeFragment source;

    public SportsByIdMapper(HomeFragment source) {
        this.source = source;
    }

    @Override
    public final Object apply(Object obj) {
        // The input must be a non-null Long or the cast throws; the preferences are read again for
        // every value.
        return ((SportsEventDaoImpl) InfinovoDb.getInstance(source.getContext()).getSportsEventDao())
                .observeEventsSince(((Long) obj).longValue(),
                        PreferenceUtils.getTransmitterId(source.getContext()),
                        PreferenceUtils.getSessionStartMillis(source.getContext())).toObservable();
    }
}
