/*
 * Shared predicate that lets through only insulin events whose synced flag is false, so events
 * that already uploaded are skipped.
 */
package app.cloud.sync;

import melsatro.co.uk.infinivocgm.models.auth.PatientInsulinEvent;

import io.reactivex.functions.Predicate;

public final class UnsyncedInsulinFilter implements Predicate {
    public static final UnsyncedInsulinFilter INSTANCE;

    @Override
    public final boolean test(Object item) {
        // Input that is not a PatientInsulinEvent throws ClassCastException.
        PatientInsulinEvent event = (PatientInsulinEvent) item;
        boolean synced = event.synced;
        return !synced;
    }

    static {
        UnsyncedInsulinFilter filter = new UnsyncedInsulinFilter();
        INSTANCE = filter;
    }
}
