package app.logbook;

public final class AtLeastTenPredicate implements io.reactivex.functions.Predicate {

    public static final AtLeastTenPredicate INSTANCE = new AtLeastTenPredicate();

    @Override
    public final boolean test(Object obj) {
        // Inclusive, so 10 ends the ticks and 9 does not. Input must be a non-null Long.
        return ((Long) obj).longValue() >= 10L;
    }
}
