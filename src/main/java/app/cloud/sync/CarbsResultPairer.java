/*
 * Maps an upload response to a Pair of the carbs event it belongs to and the HTTP status code, so
 * the downstream handler knows which record the code refers to.
 */
package app.cloud.sync;

import melsatro.co.uk.infinivocgm.models.auth.PatientCarbsEvent;

import androidx.core.util.Pair;

import io.reactivex.functions.Function;

import retrofit2.Response;

public final class CarbsResultPairer implements Function {
    public final PatientCarbsEvent event;

    @Override
    public final Object apply(Object response) {
        PatientCarbsEvent carbsEvent = this.event;
        Response status = (Response) response;
        // Only the status code is kept; the response body is dropped.
        return new Pair(carbsEvent, Integer.valueOf(status.code()));
    }

    public CarbsResultPairer(PatientCarbsEvent event) {
        this.event = event;
    }
}
