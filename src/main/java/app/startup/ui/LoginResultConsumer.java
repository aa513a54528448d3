/*
 * Receives the boolean outcome of the login request, on the main thread when used by
 * LoginClickListener. True navigates to the first-use view pager. False shows "Login failed" and
 * hides the progress bar, and only this branch hides it.
 */
package app.startup.ui;

import io.reactivex.functions.Consumer;

import melsatro.co.uk.infinivocgm.startup_fragments.LoginFragment;

import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import com.infinovo.android.R;

public final class LoginResultConsumer implements Consumer {
    public final LoginFragment fragment;

    @Override
    public final void accept(Object value) {
        LoginFragment loginFragment = this.fragment;
        // The value must be a Boolean: any other type fails the cast, and null fails on unboxing.
        boolean login = ((Boolean)value).booleanValue();
        loginFragment.getClass();
        if (login) {
            NavHostFragment.findNavController(loginFragment).navigate(R.id.login_to_ftu_viewpager, null, null);
        } else {
            loginFragment.binding.loginError.setVisibility(View.VISIBLE);
            loginFragment.binding.loginError.setText("Login failed");
            loginFragment.binding.progressBar.setVisibility(View.GONE);
        }
    }

    public LoginResultConsumer(LoginFragment loginFragment) {
        this.fragment = loginFragment;
    }
}
