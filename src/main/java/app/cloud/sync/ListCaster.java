/*
 * Shared, stateless mapper that passes its input through as a List.
 */
package app.cloud.sync;

import io.reactivex.functions.Function;

import java.util.List;

public final class ListCaster implements Function {
    public static final ListCaster INSTANCE;

    @Override
    public final Object apply(Object input) {
        Object value = input;
        // Input that is not a List throws ClassCastException; null passes through.
        return (List) value;
    }

    static {
        ListCaster caster = new ListCaster();
        INSTANCE = caster;
    }
}
