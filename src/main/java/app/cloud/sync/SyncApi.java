/*
 * Retrofit declaration of the cloud endpoints. Each call yields a Flowable of the raw Response, so
 * callers read the status code themselves, as CarbsResultPairer does. Paths are relative to the
 * base URL of the Retrofit instance that builds this interface.
 */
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

import io.reactivex.Flowable;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface SyncApi {
    /**
     * login, registerUser and resetPassword send no token header; of all the calls, only login
     * declares a typed response body.
     */
    @POST("login")
    Flowable<Response<LoginRequestResponse>> login(@Body LoginRequestModel request);

    @POST("users")
    Flowable<Response<Void>> registerUser(@Body RegisterUserRequestModel request);

    /**
     * Sends all readings as one list body; the token goes in X-Auth-Token and userId replaces
     * {userId} in the path.
     */
    @POST("measurements/bloodGlucose/{userId}/batch")
    Flowable<Response<Void>> postBgBatch(@Header("X-Auth-Token") String token, @Path("userId") String userId, @Body List<BgReading> readings);

    @POST("measurements/carbs/{userId}")
    Flowable<Response<Void>> postCarbs(@Header("X-Auth-Token") String token, @Path("userId") String userId, @Body PatientCarbsEvent event);

    @POST("users/settings/{userId}")
    Flowable<Response<Void>> updateSettings(@Header("X-Auth-Token") String token, @Path("userId") String userId, @Body PatientSettings settings);

    /**
     * heartbeat carries only the token header and has no body.
     */
    @GET("heartbeat")
    Flowable<Response<Void>> heartbeat(@Header("X-Auth-Token") String token);

    @POST("measurements/insulin/{userId}")
    Flowable<Response<Void>> postInsulin(@Header("X-Auth-Token") String token, @Path("userId") String userId, @Body PatientInsulinEvent event);

    /**
     * resetPassword sends only the email wrapper as its body.
     */
    @POST("users/resetPassword")
    Flowable<Response<Void>> resetPassword(@Body ResetPassword.ResetPasswordEmail email);
}
