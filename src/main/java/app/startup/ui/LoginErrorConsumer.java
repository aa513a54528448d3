package app.startup.ui;

import melsatro.co.uk.infinivocgm.startup_fragments.LoginFragment;

import android.view.View;

public final class LoginErrorConsumer implements g.a.r.e_2 {
    public final LoginFragment fragment;

    @Override
    public final void accept(Object value) {
        LoginFragment loginFragment = this.fragment;
        // Every error, whatever the throwable, shows the same message as a rejected login and
        // hides progress.
        Throwable throwable = (Throwable)value;
        loginFragment.binding.errorText.setVisibility(View.VISIBLE);
        loginFragment.binding.errorText.setText("Login failed");
        loginFragment.binding.progress.setVisibility(View.GONE);
    }

    public LoginErrorConsumer(LoginFragment loginFragment) {
        this.fragment = loginFragment;
    }
}
