/*
 * Maps an upload response to a Pair of the insulin event it belongs to and the HTTP status code,
 * so the downstream handler knows which record the code refers to.
 */
package app.cloud.sync;

import melsatro.co.uk.infinivocgm.models.auth.PatientInsulinEvent;

import androidx.core.util.Pair;

import io.reactivex.functions.Function;

import retrofit2.Response;

public final class InsulinResultPairer implements Function {
    public final PatientInsulinEvent event;

    @Override
    public final Object apply(Object response) {
        PatientInsulinEvent insulinEvent = this.event;
        Response status = (Response) response;
        // Only the status code is kept; the response body is dropped.
        return new Pair(insulinEvent, Integer.valueOf(status.code()));
    }

    public InsulinResultPairer(PatientInsulinEvent event) {
        this.event = event;
    }
}
