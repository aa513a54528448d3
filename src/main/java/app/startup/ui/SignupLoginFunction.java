/*
 * Chain step that turns a finished registration into a login request. It uses the email and
 * password from the registration model captured at construction.
 */
package app.startup.ui;

import io.reactivex.functions.Function;

import melsatro.co.uk.infinivocgm.models.auth.LoginRequestModel;
import melsatro.co.uk.infinivocgm.models.auth.RegisterUserRequestModel;
import melsatro.co.uk.infinivocgm.startup_fragments.SignupFragment;

import retrofit2.Response;

public class SignupLoginFunction implements Function {

    public final SignupFragment fragment;
    public final RegisterUserRequestModel model;

    public SignupLoginFunction(SignupFragment fragment, RegisterUserRequestModel model) {
        this.fragment = fragment;
        this.model = model;
    }

    // Logs in with the credentials that were just registered.
    @Override
    public Object apply(Object t) {
        // The input must be a Retrofit Response or the cast throws. The login request is built
        // from the model, not from this response.
        Response res = (Response) t;
        return fragment.registrationService.login(new LoginRequestModel(model.getEmail(), model.getPassword()));
    }
}
