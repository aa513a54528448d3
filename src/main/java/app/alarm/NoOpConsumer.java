package app.alarm;

/**
 * Shared, stateless consumer that drops its value. It is used where only errors matter.
 */
public final class NoOpConsumer implements g.a.r.e_2<Object> {
    public final static NoOpConsumer INSTANCE = new NoOpConsumer();

    @Override
    public final void accept(Object o) {
    }
}
