package app.logbook;

/**
 * Shared stateless instance; the class declares no members of its own.
 */
public final class EmptyAction implements g.a.r.i_2 {
    public static final EmptyAction INSTANCE = new EmptyAction();
}
