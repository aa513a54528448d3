/*
 * Continues a sync chain: for each SyncSession it builds a SecondaryServiceFetcher on the
 * service's CgmBleManager and maps its result with SensorInfoMapper.
 */
package app.cgm.ble.task;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;

import io.reactivex.functions.Function;

/**
 * Runs the sensor stop request and maps its result with the session.
 */
public final class SensorStopFunction implements Function {
    public final CGMService service;

    public SensorStopFunction(CGMService service) {
        this.service = service;
    }

    @Override
    public final Object apply(Object param) {
        CGMService service = this.service;
        SyncSession session = (SyncSession) param;
        CgmBleManager cgmManager = service.cgmManager;
        SecondaryServiceFetcher request = new SecondaryServiceFetcher(cgmManager);
        // A new mapper is built for each call with this session, so each sync carries its own
        // session forward.
        return io.reactivex.Observable.fromCallable(request).map(new SensorInfoMapper(session));
    }
}
