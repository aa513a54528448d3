package app.cgm.ble.task;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;

/**
 * Rx mapping function that turns each SyncSession into the manager's readSessionInfo observable,
 * with each session-info packet mapped through FeatureResponseMapper bound to that session.
 */
public final class ReadingStreamMapper implements io.reactivex.functions.Function {
    public final CGMService service;

    public ReadingStreamMapper(CGMService service) {
        this.service = service;

    }

    @Override
    public final Object apply(Object readingData) {
        final SyncSession holder = (SyncSession)readingData;
        return service.cgmManager.readSessionInfo().map(new FeatureResponseMapper(holder));
    }
}
