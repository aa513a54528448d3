/*
 * Takes the sensor integer packet from the previous step, stores its value on the service as the
 * communication interval, and returns an Observable that runs ReadFirmwareVersionCall once
 * subscribed.
 */
package app.cgm.ble.task;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import app.cgm.packet.SensorIntPacket;

import java.util.Objects;

/**
 * Stores the received value as the communication interval, then chains a read through
 * ReadFirmwareVersionCall.
 */
public final class DeviceIdMapper implements io.reactivex.functions.Function {
    public final CGMService service;

    public DeviceIdMapper(CGMService service) {
        this.service = service;
    }

    @Override
    public final Object apply(Object v) {
        CGMService service = this.service;
        SensorIntPacket timeDelaysData = (SensorIntPacket) v;
        Objects.requireNonNull(service);
        service.communicationInterval = timeDelaysData.value;
        // The manager is reached through the binder. If it is null, requireNonNull throws after
        // the interval has already been stored.
        CgmBleManager cb = service.binder.service.cgmManager;
        Objects.requireNonNull(cb);
        ReadFirmwareVersionCall nextCall = new ReadFirmwareVersionCall(cb);
        return io.reactivex.Observable.fromCallable(nextCall);
    }
}
