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

    /**
     * Starts the sensor start request for the given sync session.
     */
    @Override
    public final Object apply(Object param) {
        CGMService service = this.service;
        SyncSession session = (SyncSession) param;
        CgmBleManager cgmManager = service.cgmManager;
        SensorStartRequest request = new SensorStartRequest(cgmManager);
        // Both the service and the session go to the mapper, which handles the start result.
        return new g.a.s.e.c.p<>(request).m(new SensorStartMapper(service, session));
    }
}
