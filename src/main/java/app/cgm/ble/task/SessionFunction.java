/*
 * Ignores its input and, when applied, reads the transmitter id and session start from
 * preferences, then queries the reading DAO for that session and emits the list once.
 */
package app.cgm.ble.task;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.models.auth.BgReading;

import app.util.ServiceHelpers;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Turns the current session into the readings already stored for it.
 */
public final class SessionFunction implements Function<Object, Observable<List<BgReading>>> {
    public final CGMService service;

    public SessionFunction(CGMService service) {
        this.service = service;
    }

    @Override
    public Observable<List<BgReading>> apply(Object session) {
        String transmitterId = PreferenceUtils.getString(service.getApplicationContext(), "transmitter_id_key", "");
        // The preference holds seconds while the DAO takes milliseconds, e.g. 1000 becomes
        // 1000000; a missing key gives 0.
        long startMillis = TimeUnit.SECONDS.toMillis(PreferenceUtils.getLong(service.getApplicationContext(), "session_start_time", 0L));
        return Observable.just(ServiceHelpers.getBgReadingDao(service).getRecentReadings(Integer.MAX_VALUE, transmitterId, startMillis));
    }
}
