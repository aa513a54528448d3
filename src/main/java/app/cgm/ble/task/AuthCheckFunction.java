package app.cgm.ble.task;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;

import app.cgm.packet.ShortBytesPacket;

import io.reactivex.functions.Function;

/**
 * Check result for authentication.
 */
public final class AuthCheckFunction implements Function {
    public final CGMService service;

    public AuthCheckFunction(CGMService service) {
        this.service = service;
    }

    @Override
    public final Object apply(Object param) throws Exception {
        CGMService service = this.service;
        ShortBytesPacket packet = (ShortBytesPacket) param;
        // Only a first byte of 1 passes; anything else fails the chain, and empty data throws.
        if (packet.bytes[0] != 1) {
            throw new Exception("Authentication failed");
        }
        CgmBleManager cgmManager = service.cgmManager;
        SensorInfoRequest request = new SensorInfoRequest(cgmManager);
        // After authentication, the chain continues with the sensor info request, whose reply
        // ReadingMapper wraps in a SyncSession.
        return io.reactivex.Observable.fromCallable(request).map(ReadingMapper.INSTANCE);
    }
}
