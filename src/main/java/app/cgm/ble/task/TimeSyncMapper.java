/*
 * Maps the session start packet to the next step of the connect chain. It records the session
 * start in seconds on the service, converts the packet's encoded time zone to a string saved under
 * "timeZone2", and then either reads status through ReadStatus257Call or emits a fixed
 * MonthPacket, depending on transferData.
 */
package app.cgm.ble.task;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;

import app.cgm.packet.MonthPacket;
import app.cgm.packet.SessionStartTimePacket;

import java.util.concurrent.TimeUnit;

public final class TimeSyncMapper implements io.reactivex.functions.Function<SessionStartTimePacket, io.reactivex.Observable<MonthPacket>> {
    public final CGMService service;
    public final boolean transferData;

    public TimeSyncMapper(final CGMService service, final boolean transferData) {
        this.service = service;
        this.transferData = transferData;
    }

    @Override
    public final io.reactivex.Observable<MonthPacket> apply(final SessionStartTimePacket p) {
        // Milliseconds are truncated to whole seconds, e.g. 1,500 ms becomes 1 s.
        service.sessionStartSeconds = TimeUnit.MILLISECONDS.toSeconds(p.getSessionStart().getTime());
        // 236 and values up to 30 are stored as "236"; up to 66 as offset from 50; above as quarter hours from 150.
        int timeZone = p.timeZone;
        String timeZoneValue;
        // Examples: 40 gives "-10"; 70 gives (70 - 150) / 4.0 = -20.0, stored as "-20.0"; and both
        // 20 and 236 give "236".
        if (timeZone != 236 && timeZone > 30) {
            if (timeZone <= 66) {
                timeZoneValue = "" + (p.timeZone - 50);
            } else {
                timeZone -= 150;
                timeZoneValue = "" + timeZone / 4.0;
            }
        } else {
            timeZoneValue = "236";
        }
        PreferenceUtils.putString(service, "timeZone2", timeZoneValue);
        io.reactivex.Observable result;
        if (transferData) {
            CgmBleManager manager = service.binder.service.cgmManager;
            ReadStatus257Call fetcher = new ReadStatus257Call(manager);
            // fromCallable defers the status read until subscription and delivers any exception it
            // throws downstream as an error.
            result = io.reactivex.Observable.fromCallable(fetcher);
        } else {
            // Without transferData, a fixed MonthPacket(1) is returned and no ReadStatus257Call
            // is built on the manager.
            MonthPacket packet = new MonthPacket(1);
            result = io.reactivex.Observable.just(packet);
        }
        return result;
    }
}
