package app.cgm.ble.task;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;

import app.cgm.packet.MonthPacket;
import app.cgm.packet.SessionStartTimePacket;

import java.util.concurrent.TimeUnit;

public final class TimeSyncMapper implements g.a.r.j_2<SessionStartTimePacket, g.a.g_2<MonthPacket>> {
    public final CGMService service;
    public final boolean transferData;

    public TimeSyncMapper(final CGMService service, final boolean transferData) {
        this.service = service;
        this.transferData = transferData;
    }

    @Override
    public final g.a.g_2<MonthPacket> apply(final SessionStartTimePacket p) {
        // Stored in whole seconds; toSeconds truncates, so a start time of 1500 ms becomes 1.
        service.sessionStartTimeSeconds = TimeUnit.MILLISECONDS.toSeconds(p.getStartTime().getTime());
        // 236 and values up to 30 are stored as "236"; up to 66 as offset from 50; above as quarter hours from 150.
        int timeZone = p.timeZone;
        String timeZoneValue;
        if (timeZone != 236 && timeZone > 30) {
            if (timeZone <= 66) {
                timeZoneValue = "" + (p.timeZone - 50);
            } else {
                timeZone -= 150;
                // Example: 182 gives (182 - 150) / 4.0 = "8.0", which always has a decimal part.
                // The offset branch gives integers such as 58 -> "8".
                timeZoneValue = "" + timeZone / 4.0;
            }
        } else {
            timeZoneValue = "236";
        }
        PreferenceUtils.putString(service, "timeZone2", timeZoneValue);
        g.a.g_2 result;
        if (transferData) {
            CgmBleManager manager = service.binder.service.cgmManager;
            MonthPacketFetcher fetcher = new MonthPacketFetcher(manager);
            result = new g.a.s.e.c.p<>(fetcher);
        } else {
            // Without transferData, a fixed MonthPacket(1) is returned and no MonthPacketFetcher
            // is built on the manager.
            MonthPacket packet = new MonthPacket(1);
            result = new g.a.s.e.c.x<>(packet);
        }
        return result;
    }
}
