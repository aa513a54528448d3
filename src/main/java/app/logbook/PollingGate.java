/*
 * Maps a Boolean flag to a tick stream: true gives ticks on the computation scheduler, and false
 * gives a stream that completes at once.
 */
package app.logbook;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public final class PollingGate implements io.reactivex.functions.Function {

    public static final PollingGate INSTANCE = new PollingGate();

    // When enabled: a tick every second, ending after the tick of value 10.
    @Override
    public final Object apply(Object obj) {
        Observable ticks;
        if ((Boolean) obj) {
            // After a one-second initial delay, values 0 to 10 arrive about 1 s to 11 s in, eleven
            // ticks in all. takeUntil passes on the tick that meets the predicate before it
            // completes.
            ticks = Observable.interval(1L, 1L, TimeUnit.SECONDS, Schedulers.computation()).takeUntil(AtLeastTenPredicate.INSTANCE);
        } else {
            ticks = Observable.empty();
        }
        return ticks;
    }
}
