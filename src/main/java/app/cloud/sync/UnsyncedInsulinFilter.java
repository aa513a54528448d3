package app.cloud.sync;

import melsatro.co.uk.infinivocgm.models.auth.PatientInsulinEvent;

/**
 * Passes only insulin events whose synced flag is false. Other types throw ClassCastException.
 */
public final class UnsyncedInsulinFilter implements g.a.r.k_2 {
    public static final UnsyncedInsulinFilter INSTANCE;

    @Override
    public final boolean a(Object item) {
        PatientInsulinEvent event = (PatientInsulinEvent) item;
        boolean synced = event.synced;
        return !synced;
    }

    static {
        UnsyncedInsulinFilter filter = new UnsyncedInsulinFilter();
        INSTANCE = filter;
    }
}
