package app.cloud.sync;

import melsatro.co.uk.infinivocgm.models.auth.LoginRequestModel;
import melsatro.co.uk.infinivocgm.models.auth.LoginRequestResponse;
import melsatro.co.uk.infinivocgm.models.auth.PatientSettings;
import melsatro.co.uk.infinivocgm.models.auth.RegisterUserRequestModel;
import melsatro.co.uk.infinivocgm.models.auth.ResetPassword;

import android.content.Context;

import app.cgm.ble.task.PreferenceUtils;

import g.a.s.e.c.x;

import n.z;

/**
 * Offline stand-in for the network gateway that answers with canned responses.
 */
public class StubNetworkGateway extends SyncRepository {

    public final Context context;

    public StubNetworkGateway(Context context) {
        this.context = context;
    }

    @Override
    public void onSynced() {
    }

    /**
     * Returns the same shared constant as getStatus and resetPassword. No settings are stored.
     */
    @Override
    public g.a.g_2<z<Void>> updateSettings(PatientSettings settings) {
        return (g.a.g_2<z<Void>>) (g.a.g_2) g.a.s.e.c.i_2.c;
    }

    @Override
    public g.a.g_2<z<Void>> sendHeartbeat(String patientUUID) {
        // The argument is ignored. Every call gets the same 200 result.
        z<Void> successEvent = z.b(200, null);
        return new x<>(successEvent);
    }

    @Override
    public g.a.g_2<z<LoginRequestResponse>> login(LoginRequestModel requestModel) {
        // Credentials are ignored. The answer replays whatever login response is saved in
        // preferences, such as the one registerUser stores.
        z<LoginRequestResponse> successEvent = z.b(200, PreferenceUtils.getLoginResponse(context));
        return new x<>(successEvent);
    }

    @Override
    public g.a.g_2<z<Void>> registerUser(RegisterUserRequestModel user) {
        // Registration only saves name, email and mobile number locally as the login response. A
        // later stub login then returns them.
        LoginRequestResponse response = new LoginRequestResponse();
        response.firstName = user.getFirstName();
        response.lastName = user.getLastName();
        response.email = user.getEmail();
        response.mobileNumber = user.getMobileNumber();
        PreferenceUtils.saveLoginResponse(context, response);
        z<Void> successEvent = z.b(200, null);
        return new x<>(successEvent);
    }

    @Override
    public g.a.g_2<z<Void>> resetPassword(ResetPassword.ResetPasswordEmail reset) {
        return (g.a.g_2<z<Void>>) (g.a.g_2) g.a.s.e.c.i_2.c;
    }

    @Override
    public g.a.g_2<z<Void>> syncSession(LoginRequestResponse session) {
        return (g.a.g_2<z<Void>>) (g.a.g_2) g.a.s.e.c.i_2.c;
    }

    @Override
    public g.a.g_2<Object> getStatus() {
        return g.a.s.e.c.i_2.c;
    }
}
