/*
 * Turns each incoming glucose reading into a stream that ticks once a second and maps every tick
 * through ReadingAgeFunction for that reading.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.models.auth.BgReading;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public final class ReadingTickMapper implements io.reactivex.functions.Function {
    /**
     * One shared instance, since the mapper keeps no state.
     */
    public static final ReadingTickMapper INSTANCE = new ReadingTickMapper();

    public ReadingTickMapper() {
    }

    @Override
    public final Object apply(Object latest) {
        BgReading reading = (BgReading) latest;
        // ticks once a second, starting right away
        return Observable.interval(0L, 1L, TimeUnit.SECONDS, Schedulers.computation()).map(new ReadingAgeFunction(reading));
    }
}
