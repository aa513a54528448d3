package app.ui.actions;

import melsatro.co.uk.infinivocgm.AlarmActivity;

import io.reactivex.functions.Consumer;

/**
 * Ignores every emitted value; it only reads AlarmActivity.DEFAULT_MODE and discards it.
 */
public final class NoOpConsumer implements Consumer<Object> {
    public static final NoOpConsumer instance = new NoOpConsumer();

    @Override
    public final void accept(final Object o) {
        int state = AlarmActivity.DEFAULT_MODE;
    }
}
