package app.startup.ui;

import melsatro.co.uk.infinivocgm.models.auth.LoginRequestModel;
import melsatro.co.uk.infinivocgm.models.auth.RegisterUserRequestModel;
import melsatro.co.uk.infinivocgm.startup_fragments.SignupFragment;

import n.z;

public class SignupLoginFunction implements g.a.r.j_2 {

    public final SignupFragment fragment;
    public final RegisterUserRequestModel model;

    public SignupLoginFunction(SignupFragment fragment, RegisterUserRequestModel model) {
        this.fragment = fragment;
        this.model = model;
    }

    // Logs in with the credentials that were just registered.
    @Override
    public Object apply(Object t) {
        // The registration response is not used. The login reuses the email and password from the
        // request model given at construction.
        z res = (z) t;
        return fragment.registrationService.login(new LoginRequestModel(model.getEmail(), model.getPassword()));
    }
}
