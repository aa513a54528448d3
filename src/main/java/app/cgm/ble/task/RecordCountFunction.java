/*
 * Receives the record count reported by the CGM and loads the current session by transmitter id
 * and session start seconds. It returns an Observable that passes the session to SessionFunction
 * and then to RecordIndexFunction, which gets the highest record index.
 */
package app.cgm.ble.task;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;

import android.util.Log;

import app.alarm.dao.SensorSessionDao;
import app.alarm.dao.SensorSessionDaoImpl;
import app.cgm.packet.SecondaryIntPacket;

import app.util.ServiceHelpers;

import io.reactivex.functions.Function;

/**
 * Loads the current session and continues with the number of stored records.
 */
public class RecordCountFunction implements Function {
    public final CGMService service;
    public final boolean fromLatest;

    public RecordCountFunction(CGMService service, boolean fromLatest) {
        this.service = service;
        this.fromLatest = fromLatest;
    }

    @Override
    public Object apply(Object o) {
        SecondaryIntPacket intPacket = (SecondaryIntPacket) o;
        Log.d("SyncDebug", "there are " + intPacket.value + " records stored in the CGM");
        CGMService service = this.service;
        // Indexes are zero-based, so 120 stored records give 119 and 0 records give -1.
        int lastIndex = intPacket.value - 1;
        boolean fromLatest = this.fromLatest;
        int sharedState = CGMService.sharedState;
        SensorSessionDao sessionDao = ServiceHelpers.getSessionDao(service);
        String transmitterId = PreferenceUtils.getTransmitterId(service.getApplicationContext());
        long startTime = PreferenceUtils.getSessionStartSeconds(service.getApplicationContext());
        // The session is looked up with the same preference keys that CalibrationConsumer uses, so
        // both work on the same session row.
        io.reactivex.Single sessionSource = ((SensorSessionDaoImpl) sessionDao).loadSession(transmitterId, startTime);
        // session source as an observable
        return sessionSource.toObservable()
                .flatMap(new SessionFunction(service))
                .flatMap(new RecordIndexFunction(lastIndex));
    }
}
