/*
 * Continues a sync chain: for each SyncSession it builds a SessionInfoReadCallable on the
 * service's CgmBleManager and maps its result with FeatureResponseMapper.
 */
package app.cgm.ble.task;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;

import io.reactivex.functions.Function;

/**
 * Runs the sensor state request and maps its result with the session.
 */
public final class SensorStateFunction implements Function {
    public final CGMService service;

    public SensorStateFunction(CGMService service) {
        this.service = service;
    }

    @Override
    public final Object apply(Object param) {
        CGMService service = this.service;
        SyncSession session = (SyncSession) param;
        CgmBleManager cgmManager = service.cgmManager;
        SessionInfoReadCallable request = new SessionInfoReadCallable(cgmManager);
        // fromCallable defers the read until subscription and emits its single result, or its
        // error.
        return io.reactivex.Observable.fromCallable(request).map(new FeatureResponseMapper(session));
    }
}
