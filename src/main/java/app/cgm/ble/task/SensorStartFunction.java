/*
 * Continues a sync chain: for each SyncSession it builds a GetSensorInfoCall on the service's
 * CgmBleManager and returns an Observable that runs that call on subscription.
 */
package app.cgm.ble.task;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;

import io.reactivex.functions.Function;

/**
 * Runs the sensor start request and maps its result with the service and session.
 */
public final class SensorStartFunction implements Function {
    public final CGMService service;

    public SensorStartFunction(CGMService service) {
        this.service = service;
    }

    @Override
    public final Object apply(Object param) {
        CGMService service = this.service;
        SyncSession session = (SyncSession) param;
        CgmBleManager cgmManager = service.cgmManager;
        GetSensorInfoCall request = new GetSensorInfoCall(cgmManager);
        // TimeZoneMapper is given both the service and the session to map the call's result.
        return io.reactivex.Observable.fromCallable(request).map(new TimeZoneMapper(service, session));
    }
}
