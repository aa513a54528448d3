/*
 * Maps a timestamp to an Observable of what the medication-event DAO's getEventsAfter returns. The
 * query uses the timestamp, the stored transmitter id and the stored session start time.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import app.alarm.dao.MedicationEventDao;
import app.cgm.ble.task.PreferenceUtils;

public final class EventCountMapper implements io.reactivex.functions.Function {
    public final HomeFragment fragment;

    public EventCountMapper(HomeFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final Object apply(Object eventId) {
        // The emitted value must be a Long. It is unboxed and passed as the first query argument,
        // and each value starts a new query.
        long nearstBgTime = ((Long)eventId).longValue();
        HomeFragment homeFragment = fragment;
        String nightscoutId = PreferenceUtils.getTransmitterId(homeFragment.getContext());
        long nightscoutProfileStartMs = PreferenceUtils.getSessionStartMillis(homeFragment.getContext());
        return ((MedicationEventDao) InfinovoDb.getInstance(fragment.getContext())
                .getMedicationEventDao())
                .getEventsAfter(nearstBgTime, nightscoutId, nightscoutProfileStartMs).toObservable();
    }
}
