/*
 * Maps each emitted CGMService to its signalSubject. INSTANCE is a shared instance with no state
 * of its own.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;

public final class CgmValueMapper implements io.reactivex.functions.Function {
    public static final CgmValueMapper INSTANCE = new CgmValueMapper();

    public CgmValueMapper() {
        super();
    }

    @Override
    public final Object apply(Object service) {
        return ((CGMService)service).signalSubject;
    }
}
