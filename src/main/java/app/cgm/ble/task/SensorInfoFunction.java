package app.cgm.ble.task;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;

import app.cgm.packet.SensorRangePacket;

import io.reactivex.functions.Function;

/**
 * Stores the received intervals on the service and requests the record count.
 */
public final class SensorInfoFunction implements Function {
    public final CGMService service;

    public SensorInfoFunction(CGMService service) {
        this.service = service;
    }

    @Override
    public final Object apply(Object param) {
        CGMService service = this.service;
        SensorRangePacket packet = ((SyncSession) param).range;
        // The transmitter's intervals are stored before the count request is returned, so later
        // steps see them; the session then goes on to the subscriber.
        service.communicationInterval = packet.first;
        service.measurementInterval = packet.second;
        return service.cgmManager.requestRecordCount().map(count -> param);
    }
}
