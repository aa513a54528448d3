/*
 * Maps an emitted CGMService to that service's signalSubject, a stream of Integer pairs, so a
 * stream of services can become a stream of their signal values. It holds no state and is shared
 * through INSTANCE.
 */
package app.ui.viewmodel;

import melsatro.co.uk.infinivocgm._refactor.SingleActivity;
import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;

import android.util.Pair;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

public final class SensorValueMapper implements Function<Object, Observable<Pair<Integer, Integer>>> {
    public static final SensorValueMapper INSTANCE = new SensorValueMapper();

    @Override
    public final Observable<Pair<Integer, Integer>> apply(final Object o) {
        final CGMService service = (CGMService)o;
        int state = SingleActivity.initState;
        return service.signalSubject;
    }
}
