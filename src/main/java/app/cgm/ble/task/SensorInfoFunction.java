package app.cgm.ble.task;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;

import app.cgm.packet.SensorRangePacket;

import io.reactivex.functions.Function;

/**
 * Stores the received range on the service and requests the record count.
 */
public final class SensorInfoFunction implements Function {
    public final CGMService service;

    public SensorInfoFunction(CGMService service) {
        this.service = service;
    }

    @Override
    public final Object apply(Object param) {
        CGMService service = this.service;
        SensorRangePacket packet = (SensorRangePacket) param;
        // Bounds are stored before the count request is returned, so later steps see them.
        service.sensorLowerBound = packet.first;
        service.sensorUpperBound = packet.second;
        return service.cgmManager.requestRecordCount();
    }
}
