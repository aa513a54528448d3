package app.ui.actions;

import melsatro.co.uk.infinivocgm.AlarmActivity;

import g.a.r.e_2;

/**
 * Ignores every emitted value; it only reads AlarmActivity.initState and discards it.
 */
public final class NoOpConsumer implements e_2 {
    public static final NoOpConsumer instance = new NoOpConsumer();

    @Override
    public final void accept(final Object o) {
        int state = AlarmActivity.initState;
    }
}
