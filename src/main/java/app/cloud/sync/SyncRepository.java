package app.cloud.sync;

import melsatro.co.uk.infinivocgm.models.auth.LoginRequestModel;
import melsatro.co.uk.infinivocgm.models.auth.LoginRequestResponse;
import melsatro.co.uk.infinivocgm.models.auth.PatientSettings;
import melsatro.co.uk.infinivocgm.models.auth.RegisterUserRequestModel;
import melsatro.co.uk.infinivocgm.models.auth.ResetPassword;

import n.z;

/**
 * Repository surface for session, account, settings and status calls.
 */
public abstract class SyncRepository {
    public abstract g.a.g_2<z<Void>> sendHeartbeat(String token);

    public abstract g.a.g_2<z<Void>> syncSession(LoginRequestResponse response);

    public abstract g.a.g_2<z<Void>> resetPassword(ResetPassword.ResetPasswordEmail email);

    public abstract g.a.g_2<z<LoginRequestResponse>> login(LoginRequestModel request);

    public abstract <T> g.a.g_2<z<Void>> registerUser(RegisterUserRequestModel request);

    public abstract g.a.g_2<z<Void>> updateSettings(PatientSettings settings);

    /**
     * getStatus is the only method typed on Object rather than a response.
     */
    public abstract g.a.g_2<Object> getStatus();

    /**
     * SyncSuccessHandler calls this after it has marked its job finished.
     */
    public abstract void onSynced();
}
