package app.cloud.sync;

import melsatro.co.uk.infinivocgm.models.auth.PatientInsulinEvent;

import n.z;

/**
 * Pairs the insulin event with the response status as a boxed Integer.
 */
public final class InsulinResultPairer implements g.a.r.j_2 {
    public final PatientInsulinEvent event;

    @Override
    public final Object apply(Object response) {
        PatientInsulinEvent insulinEvent = this.event;
        z status = (z) response;
        // The same event instance is kept, so InsulinSyncResultHandler's synced flag change
        // reaches the caller's object.
        return new d.h.j.c_2(insulinEvent, Integer.valueOf(status.a_4.x));
    }

    public InsulinResultPairer(PatientInsulinEvent event) {
        this.event = event;
    }
}
