/*
 * Takes the DeviceBytesPacket from the previous step and reads a LabelStringPacket through
 * GatewayServiceFetcher. TransmitterSoftwareMapper then stores the label and hands back the
 * original DeviceBytesPacket, so downstream steps still receive the earlier packet.
 */
package app.cgm.ble.task;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import app.cgm.packet.DeviceBytesPacket;
import app.cgm.packet.LabelStringPacket;

import java.util.Objects;

public final class SoftwareReadMapper implements io.reactivex.functions.Function {
    public final CGMService service;

    public SoftwareReadMapper(CGMService service) {
        this.service = service;
    }

    @Override
    public final Object apply(Object v) {
        CGMService service = this.service;
        DeviceBytesPacket deviceBytesPacket = (DeviceBytesPacket) v;
        // A null manager throws here before the read is built; failures of the read itself never
        // reach downstream because of the fallbacks below.
        CgmBleManager cb = service.cgmManager;
        Objects.requireNonNull(cb);
        GatewayServiceFetcher softwareCall = new GatewayServiceFetcher(cb);
        io.reactivex.Observable source = io.reactivex.Observable.fromCallable(softwareCall);
        // On failure the read falls back to an empty software packet
        LabelStringPacket fallbackPacket = new LabelStringPacket();
        io.reactivex.Observable fallbackSource = io.reactivex.Observable.just(fallbackPacket);
        io.reactivex.Observable resumed = source.onErrorResumeNext(fallbackSource);
        LabelStringPacket fallbackValue = new LabelStringPacket();
        return resumed.onErrorReturnItem(fallbackValue)
                .map(new TransmitterSoftwareMapper(service, deviceBytesPacket));
    }
}
