/*
 * Stateless RxJava consumer that discards every value it receives, shared through INSTANCE.
 */
package app.logbook;

public final class IgnoreResultConsumer implements io.reactivex.functions.Consumer {

    public static final IgnoreResultConsumer INSTANCE = new IgnoreResultConsumer();

    @Override
    public void accept(Object o) {
        // Do nothing
    }
}
