package app.logbook;

import melsatro.co.uk.infinivocgm.models.auth.BgReading;

import g.a.v.a;

import java.util.concurrent.TimeUnit;

/**
 * Holds no state, so the shared INSTANCE can serve every caller.
 */
public final class ReadingTickMapper implements g.a.r.j_2 {
    public static final ReadingTickMapper INSTANCE = new ReadingTickMapper();

    public ReadingTickMapper() {
    }

    @Override
    public final Object apply(Object latest) {
        // The input must be a BgReading; anything else throws ClassCastException.
        BgReading reading = (BgReading) latest;
        // ticks once a second, starting right away
        return g.a.g_2.k(0L, 1L, TimeUnit.SECONDS, a.b).m(new ReadingIntervalMapper(reading));
    }
}
