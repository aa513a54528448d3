package app.cloud.sync;

import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.models.auth.LoginRequestModel;
import melsatro.co.uk.infinivocgm.models.auth.LoginRequestResponse;
import melsatro.co.uk.infinivocgm.models.auth.PatientCarbsEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientInsulinEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientSettings;
import melsatro.co.uk.infinivocgm.models.auth.RegisterUserRequestModel;
import melsatro.co.uk.infinivocgm.models.auth.ResetPassword;

import java.util.List;

import n.h0.o;
import n.z;

/**
 * Remote endpoints. Every method except login returns a response typed on Void, so callers use
 * only the response itself.
 */
public interface SyncApi {
    /**
     * login, registerUser and resetPassword take no token argument.
     */
    @o("login")
    g.a.g_2<z<LoginRequestResponse>> login(@n.h0.a LoginRequestModel request);

    @o("users")
    g.a.g_2<z<Void>> registerUser(@n.h0.a RegisterUserRequestModel request);

    /**
     * Readings go up as a whole list in one call. Carbs and insulin go one event per call.
     */
    @o("measurements/bloodGlucose/{userId}/batch")
    g.a.g_2<z<Void>> postBgBatch(@n.h0.i_2("X-Auth-Token") String token, @n.h0.s("userId") String userId, @n.h0.a List<BgReading> readings);

    /**
     * Argument order is token, then the path id, then the body.
     */
    @o("measurements/carbs/{userId}")
    g.a.g_2<z<Void>> postCarbs(@n.h0.i_2("X-Auth-Token") String token, @n.h0.s("userId") String userId, @n.h0.a PatientCarbsEvent event);

    @o("users/settings/{userId}")
    g.a.g_2<z<Void>> updateSettings(@n.h0.i_2("X-Auth-Token") String token, @n.h0.s("userId") String userId, @n.h0.a PatientSettings settings);

    /**
     * Takes only the token, with no path id or body.
     */
    @n.h0.f_2("heartbeat")
    g.a.g_2<z<Void>> heartbeat(@n.h0.i_2("X-Auth-Token") String token);

    @o("measurements/insulin/{userId}")
    g.a.g_2<z<Void>> postInsulin(@n.h0.i_2("X-Auth-Token") String token, @n.h0.s("userId") String userId, @n.h0.a PatientInsulinEvent event);

    @o("users/resetPassword")
    g.a.g_2<z<Void>> resetPassword(@n.h0.a ResetPassword.ResetPasswordEmail email);
}
