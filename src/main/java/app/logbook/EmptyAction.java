package app.logbook;

/**
 * Shared stateless instance of an action that does nothing.
 */
public final class EmptyAction implements io.reactivex.functions.Action {
    public static final EmptyAction INSTANCE = new EmptyAction();

    @Override
    public void run() {
    }
}
