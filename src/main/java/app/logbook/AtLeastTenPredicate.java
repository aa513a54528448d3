package app.logbook;

public final class AtLeastTenPredicate implements g.a.r.k_2 {

    public static final AtLeastTenPredicate INSTANCE = new AtLeastTenPredicate();

    @Override
    public final boolean a(Object obj) {
        // Inclusive, so 10 passes and 9 fails. Input must be a non-null Long.
        return ((Long) obj).longValue() >= 10L;
    }
}
