/*
 * Maps a begin time to a Room query of calibration readings for the stored transmitter and session
 * start, returned as an Observable.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import app.alarm.dao.BgReadingDaoImpl;
import app.cgm.ble.task.PreferenceUtils;

public final class ReadingsQueryFunction implements io.reactivex.functions.Function {
    public final HomeFragment fragment;

    public ReadingsQueryFunction(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object apply(Object beginTime) {
        // The transmitter id and session start in milliseconds are read from preferences on each
        // call, so every new begin time uses the current values.
        return ((BgReadingDaoImpl) InfinovoDb.getInstance(this.fragment.getContext()).getBgReadingDao()).observeCalibrations(
            (Long) beginTime,
            PreferenceUtils.getTransmitterId(this.fragment.getContext()),
            PreferenceUtils.getSessionStartMillis(this.fragment.getContext())
        ).toObservable();
    }
}
