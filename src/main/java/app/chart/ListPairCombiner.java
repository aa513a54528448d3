/*
 * Pairs the two inputs, readings first and journals second.
 */
package app.chart;

import android.util.Pair;

import io.reactivex.functions.BiFunction;

/**
 * Combines the two loaded lists into one pair.
 */
public final class ListPairCombiner implements BiFunction
{
    /**
     * Holds no state, so one shared instance serves every caller.
     */
    public static final ListPairCombiner INSTANCE = new ListPairCombiner();

    @Override
    public final Object apply(Object bgReadings, Object journals)
    {
        Pair<Object, Object> userData =
                new Pair<>(bgReadings, journals);

        return userData;
    }
}
