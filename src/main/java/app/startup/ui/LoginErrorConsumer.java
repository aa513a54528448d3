/*
 * Error handler for the login request. Whatever the failure, it shows the fixed "Login failed"
 * message and hides the progress bar, the same as LoginResultConsumer does for a false result.
 */
package app.startup.ui;

import io.reactivex.functions.Consumer;

import melsatro.co.uk.infinivocgm.startup_fragments.LoginFragment;

import android.view.View;

public final class LoginErrorConsumer implements Consumer {
    public final LoginFragment fragment;

    @Override
    public final void accept(Object value) {
        LoginFragment loginFragment = this.fragment;
        Throwable throwable = (Throwable)value;
        loginFragment.binding.loginError.setVisibility(View.VISIBLE);
        loginFragment.binding.loginError.setText("Login failed");
        loginFragment.binding.progressBar.setVisibility(View.GONE);
    }

    public LoginErrorConsumer(LoginFragment loginFragment) {
        this.fragment = loginFragment;
    }
}
