/*
 * Rx function that takes a CGMService and returns its batteryLevelSubject; an input of any other
 * type fails the cast with a ClassCastException.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;

public final class CgmServiceStateMapper implements io.reactivex.functions.Function {
    public static final CgmServiceStateMapper INSTANCE = new CgmServiceStateMapper();

    @Override
    public final Object apply(Object obj) {
        int unused = HomeFragment.ZERO_INDEX;
        return ((CGMService) obj).batteryLevelSubject;
    }
}
