package app.startup.ui;

import melsatro.co.uk.infinivocgm.models.auth.LoginRequestModel;
import melsatro.co.uk.infinivocgm.startup_fragments.LoginFragment;

import android.view.View;

public final class LoginClickListener implements View.OnClickListener {
    public final LoginFragment fragment;

    @Override
    public final void onClick(View view) {
        LoginFragment loginFragment = this.fragment;
        // Progress is shown and any earlier error is hidden before the request starts. Both
        // failure consumers hide progress again.
        loginFragment.binding.progress.setVisibility(View.VISIBLE);
        loginFragment.binding.errorText.setVisibility(View.GONE);

        // The subscription joins the fragment's disposables. The email and password are read at
        // the moment of the click.
        loginFragment.disposables.c(
                loginFragment.viewModel.loginUser(new LoginRequestModel(loginFragment.binding.emailInput.getText().toString(), loginFragment.binding.passwordInput.getText().toString()))
                .s(g.a.v.a.c)
                .n(g.a.o.a.a.a())
                .q( new LoginResultConsumer(loginFragment), new LoginErrorConsumer(loginFragment), g.a.s.b.a.c, g.a.s.b.a.d)
        );
    }

    public LoginClickListener(LoginFragment loginFragment) {
        this.fragment = loginFragment;
    }
}
