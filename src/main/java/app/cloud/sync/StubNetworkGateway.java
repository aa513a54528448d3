/*
 * Answers each SyncRepository call on the device without a network. Heartbeat and login succeed
 * with status 200, and the login body is the stored login response. registerUser saves a response
 * built from the user's details and then succeeds, so a later login returns that profile.
 * Settings, password reset, session sync and status return flows that complete with no item, and
 * onSynced does nothing.
 */
package app.cloud.sync;

import melsatro.co.uk.infinivocgm.models.auth.LoginRequestModel;
import melsatro.co.uk.infinivocgm.models.auth.LoginRequestResponse;
import melsatro.co.uk.infinivocgm.models.auth.PatientSettings;
import melsatro.co.uk.infinivocgm.models.auth.RegisterUserRequestModel;
import melsatro.co.uk.infinivocgm.models.auth.ResetPassword;

import android.content.Context;

import app.cgm.ble.task.PreferenceUtils;

import io.reactivex.Flowable;

import retrofit2.Response;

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
     * Returns an empty result, as resetPassword does. No settings are stored.
     */
    @Override
    public Flowable<Response<Void>> updateSettings(PatientSettings settings) {
        return Flowable.<Response<Void>>empty();
    }

    @Override
    public Flowable<Response<Void>> sendHeartbeat(String patientUUID) {
        // The patient id passed in is ignored; every heartbeat succeeds with 200 and no body.
        Response<Void> successEvent = Response.success(200, null);
        return Flowable.just(successEvent);
    }

    @Override
    public Flowable<Response<LoginRequestResponse>> login(LoginRequestModel requestModel) {
        // The body is whatever login response is stored, such as the one registerUser saved,
        // whatever credentials are given.
        Response<LoginRequestResponse> successEvent = Response.success(200, PreferenceUtils.getLoginResponse(context));
        return Flowable.just(successEvent);
    }

    @Override
    public Flowable<Response<Void>> registerUser(RegisterUserRequestModel user) {
        // The stored profile takes the registration's names, email and mobile number; its other
        // fields keep their defaults.
        LoginRequestResponse response = new LoginRequestResponse();
        response.firstName = user.getFirstName();
        response.lastName = user.getLastName();
        response.email = user.getEmail();
        response.mobileNumber = user.getMobileNumber();
        PreferenceUtils.saveLoginResponse(context, response);
        Response<Void> successEvent = Response.success(200, null);
        return Flowable.just(successEvent);
    }

    @Override
    public Flowable<Response<Void>> resetPassword(ResetPassword.ResetPasswordEmail reset) {
        return Flowable.<Response<Void>>empty();
    }

    @Override
    public Flowable<Response<Void>> syncSession(LoginRequestResponse session) {
        return Flowable.<Response<Void>>empty();
    }

    @Override
    public Flowable<Object> getStatus() {
        // Subscribers see completion with no status item, where the Retrofit gateway emits one
        // value.
        return Flowable.<Object>empty();
    }
}
