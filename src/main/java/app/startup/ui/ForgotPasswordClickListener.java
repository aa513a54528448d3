/*
 * Click handler on the login screen. It moves to the forgot-password destination through the
 * fragment's navigation controller, using the login_to_forgot_password action with no arguments
 * and no navigation options.
 */
package app.startup.ui;

import melsatro.co.uk.infinivocgm.startup_fragments.LoginFragment;

import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import com.infinovo.android.R;

public final class ForgotPasswordClickListener implements View.OnClickListener {
    public final LoginFragment fragment;

    @Override
    public final void onClick(View view) {
        LoginFragment loginFragment = this.fragment;
        loginFragment.getClass();
        NavHostFragment.findNavController(loginFragment).navigate(R.id.login_to_forgot_password, null, null);
    }

    public ForgotPasswordClickListener(LoginFragment loginFragment) {
        this.fragment = loginFragment;
    }
}
