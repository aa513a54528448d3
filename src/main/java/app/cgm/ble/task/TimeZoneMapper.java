/*
 * Turns the session start packet into a stored time-zone string and writes the session start time
 * into the shared SyncSession. It returns that same holder, so the next step sees the update.
 */
package app.cgm.ble.task;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import app.cgm.packet.SessionStartTimePacket;

import java.util.Objects;

public final class TimeZoneMapper implements io.reactivex.functions.Function {
    public final CGMService service;
    public final SyncSession holder;

    public TimeZoneMapper(CGMService service, SyncSession holder) {
        this.service = service;
        this.holder = holder;
    }

    @Override
    public final Object apply(Object startTime) {
        CGMService service = this.service;
        SyncSession holder = this.holder;
        SessionStartTimePacket startTime2 = (SessionStartTimePacket) startTime;
        Objects.requireNonNull(service);
        String zone;
        int i = startTime2.timeZone;
        // Code 236 and anything up to 30 store "236". Codes 31–66 store the code minus 50, e.g. 58
        // gives "8". Codes above 66 store (code − 150) / 4 as a double string, e.g. 130 gives
        // "-5.0".
        if (i != 236 && i > 30) {
            if (i <= 66) {
                StringBuilder obj = new StringBuilder();
                obj.append(startTime2.timeZone - 50);
                zone = obj.toString();
            } else {
                StringBuilder obj2 = new StringBuilder();
                obj2.append((double) (startTime2.timeZone - 150) / 4.0d);
                zone = obj2.toString();
            }
        } else {
            zone = "236";
        }
        PreferenceUtils.putString(service, "timeZone2", zone);
        holder.startTime = startTime2.getSessionStart().getTime();
        return holder;
    }
}
