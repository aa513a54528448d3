/*
 * Saves the version string from a VersionStringPacket under the "transmitter_firmware" preference,
 * then continues the Rx chain with an Observable that runs the shared FirmwareDoneCallable
 * instance when subscribed.
 */
package app.cgm.ble.task;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;

import app.cgm.packet.VersionStringPacket;

public final class FirmwareVersionMapper implements io.reactivex.functions.Function<VersionStringPacket, io.reactivex.Observable<Integer>> {
    public final CGMService service;

    public FirmwareVersionMapper(final CGMService service) {
        this.service = service;
    }

    @Override
    public final io.reactivex.Observable<Integer> apply(final VersionStringPacket p) {
        PreferenceUtils.putString(service, "transmitter_firmware", p.version);
        FirmwareDoneCallable callable = FirmwareDoneCallable.INSTANCE;
        return io.reactivex.Observable.fromCallable(callable);
    }
}
