/*
 * A shared consumer that ignores every item, for results nobody needs.
 */
package app.alarm;

public final class NoOpConsumer implements io.reactivex.functions.Consumer<Object> {
    public final static NoOpConsumer INSTANCE = new NoOpConsumer();

    @Override
    public final void accept(Object o) {
    }
}
