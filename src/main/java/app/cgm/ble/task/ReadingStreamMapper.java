package app.cgm.ble.task;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;

public final class ReadingStreamMapper implements g.a.r.j_2 {
    public final CGMService service;

    public ReadingStreamMapper(CGMService service) {
        this.service = service;

    }

    @Override
    public final Object apply(Object readingData) {
        final ScanReadingHolder holder = (ScanReadingHolder)readingData;
        return service.cgmManager.readSessionInfo().m(new VersionMapper(holder));
    }
}
