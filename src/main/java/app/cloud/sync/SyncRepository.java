/*
 * Abstract contract for cloud account and sync operations. Each network operation returns a
 * Flowable of the HTTP Response, so status handling stays with the caller. onSynced is the
 * callback that SyncSuccessHandler invokes after it finishes a sync job.
 */
package app.cloud.sync;

import melsatro.co.uk.infinivocgm.models.auth.LoginRequestModel;
import melsatro.co.uk.infinivocgm.models.auth.LoginRequestResponse;
import melsatro.co.uk.infinivocgm.models.auth.PatientSettings;
import melsatro.co.uk.infinivocgm.models.auth.RegisterUserRequestModel;
import melsatro.co.uk.infinivocgm.models.auth.ResetPassword;

import io.reactivex.Flowable;

import retrofit2.Response;

public abstract class SyncRepository {
    public abstract Flowable<Response<Void>> sendHeartbeat(String token);

    public abstract Flowable<Response<Void>> syncSession(LoginRequestResponse response);

    public abstract Flowable<Response<Void>> resetPassword(ResetPassword.ResetPasswordEmail email);

    public abstract Flowable<Response<LoginRequestResponse>> login(LoginRequestModel request);

    public abstract <T> Flowable<Response<Void>> registerUser(RegisterUserRequestModel request);

    public abstract Flowable<Response<Void>> updateSettings(PatientSettings settings);

    /**
     * Unlike the other operations, getStatus emits untyped Objects rather than a Response.
     */
    public abstract Flowable<Object> getStatus();

    public abstract void onSynced();
}
