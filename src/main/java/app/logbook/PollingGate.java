package app.logbook;

import g.a.v.a;

import java.util.concurrent.TimeUnit;

public final class PollingGate implements g.a.r.j_2 {

    /**
     * Stateless, so one shared instance serves every caller.
     */
    public static final PollingGate INSTANCE = new PollingGate();

    // When enabled: a tick every second, passing only tick values of at least 10.
    @Override
    public final Object apply(Object obj) {
        g.a.g_2 ticks;
        // A null input throws NullPointerException when unboxed.
        if ((Boolean) obj) {
            ticks = new g.a.s.e.c.j0<>(g.a.g_2.k(1L, 1L, TimeUnit.SECONDS, a.b), AtLeastTenPredicate.INSTANCE);
        } else {
            ticks = g.a.s.e.c.i_2.c;
        }
        return ticks;
    }
}
