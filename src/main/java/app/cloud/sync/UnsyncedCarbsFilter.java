package app.cloud.sync;

import melsatro.co.uk.infinivocgm.models.auth.PatientCarbsEvent;

/**
 * Passes only carbs events whose synced flag is false. Other types throw ClassCastException.
 */
public final class UnsyncedCarbsFilter implements g.a.r.k_2 {
    public static final UnsyncedCarbsFilter INSTANCE;

    @Override
    public final boolean a(Object item) {
        PatientCarbsEvent event = (PatientCarbsEvent) item;
        boolean synced = event.synced;
        return !synced;
    }

    static {
        UnsyncedCarbsFilter filter = new UnsyncedCarbsFilter();
        INSTANCE = filter;
    }
}
