package app.cgm.ble.task;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import app.cgm.packet.DeviceBytesPacket;
import app.cgm.packet.LabelStringPacket;

import java.util.Objects;

/**
 * Turns earlier device bytes into a software-label read; TransmitterSoftwareMapper then hands the
 * same device bytes on.
 */
public final class SoftwareReadMapper implements g.a.r.j_2 {
    public final CGMService service;

    public SoftwareReadMapper(CGMService service) {
        this.service = service;
    }

    @Override
    public final Object apply(Object v) {
        CGMService service = this.service;
        DeviceBytesPacket deviceBytesPacket = (DeviceBytesPacket) v;
        CgmBleManager cb = service.cgmManager;
        // Fails fast if the service has no manager yet, before any read is built.
        Objects.requireNonNull(cb);
        ReadSoftwareCall softwareCall = new ReadSoftwareCall(cb);
        g.a.s.e.c.p source = new g.a.s.e.c.p<>(softwareCall);
        // On failure the read falls back to an empty software packet
        LabelStringPacket fallbackPacket = new LabelStringPacket();
        g.a.s.e.c.x fallbackSource = new g.a.s.e.c.x<>(fallbackPacket);
        g.a.s.b.a.k_2 fallbackSourceSupplier = new g.a.s.b.a.k_2<>(fallbackSource);
        g.a.s.e.c.a0 resumed = new g.a.s.e.c.a0<>(source, fallbackSourceSupplier, false);
        // A second, separate empty packet, not the instance above.
        LabelStringPacket fallbackValue = new LabelStringPacket();
        g.a.s.b.a.k_2 fallbackValueSupplier = new g.a.s.b.a.k_2<>(fallbackValue);
        return new g.a.s.e.c.b0<>(resumed, fallbackValueSupplier)
                .m(new TransmitterSoftwareMapper(service, deviceBytesPacket));
    }
}
