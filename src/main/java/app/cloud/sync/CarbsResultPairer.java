package app.cloud.sync;

import melsatro.co.uk.infinivocgm.models.auth.PatientCarbsEvent;

import n.z;

/**
 * Pairs the carbs event with the response status as a boxed Integer.
 */
public final class CarbsResultPairer implements g.a.r.j_2 {
    public final PatientCarbsEvent event;

    @Override
    public final Object apply(Object response) {
        PatientCarbsEvent carbsEvent = this.event;
        z status = (z) response;
        // The same event instance is kept, so a later synced flag change affects the caller's
        // object.
        return new d.h.j.c_2(carbsEvent, Integer.valueOf(status.a_4.x));
    }

    public CarbsResultPairer(PatientCarbsEvent event) {
        this.event = event;
    }
}
