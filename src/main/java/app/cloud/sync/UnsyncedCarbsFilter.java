/*
 * Shared predicate that lets through only carbs events whose synced flag is false, so events that
 * already uploaded are skipped.
 */
package app.cloud.sync;

import melsatro.co.uk.infinivocgm.models.auth.PatientCarbsEvent;

import io.reactivex.functions.Predicate;

public final class UnsyncedCarbsFilter implements Predicate {
    public static final UnsyncedCarbsFilter INSTANCE;

    @Override
    public final boolean test(Object item) {
        // Input that is not a PatientCarbsEvent throws ClassCastException.
        PatientCarbsEvent event = (PatientCarbsEvent) item;
        boolean synced = event.synced;
        return !synced;
    }

    static {
        UnsyncedCarbsFilter filter = new UnsyncedCarbsFilter();
        INSTANCE = filter;
    }
}
