/*
 * Turns each insulin event into its upload stream. It reads the stored patient uuid, posts the
 * event through the gateway's apiService, then maps each response to an (event, status code) Pair
 * via InsulinResultPairer.
 */
package app.cloud.sync;

import melsatro.co.uk.infinivocgm.models.auth.PatientInsulinEvent;

import android.content.Context;

import io.reactivex.functions.Function;

import java.util.Objects;

public final class InsulinSyncMapper implements Function {
    public final RetrofitNetworkGateway repository;
    public final Context context;
    public final String userId;

    @Override
    public final Object apply(Object item) {
        RetrofitNetworkGateway gateway = this.repository;
        Context appContext = this.context;
        String userId = this.userId;
        PatientInsulinEvent event = (PatientInsulinEvent) item;
        // Fails fast with NullPointerException when no gateway was supplied.
        Objects.requireNonNull(gateway);
        // Reads the private preferences file infinovo_sp on every call; a missing uuid becomes the
        // empty string.
        String patientUuid = appContext.getSharedPreferences("infinovo_sp", 0).getString("patient_uuid_key", "");
        // Going by the SyncApi signature, userId fills the X-Auth-Token header and patientUuid
        // fills the {userId} path segment.
        return gateway.apiService.postInsulin(userId, patientUuid, event).map(new InsulinResultPairer(event));
    }

    public InsulinSyncMapper(RetrofitNetworkGateway repository, Context context, String userId) {
        this.repository = repository;
        this.context = context;
        this.userId = userId;
    }
}
