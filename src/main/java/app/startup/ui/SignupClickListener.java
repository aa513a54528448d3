/*
 * Click handler on the login screen that goes to signup through the login_to_signup action, with
 * no arguments or options. requireNonNull makes a null fragment fail with NullPointerException
 * before navigation starts.
 */
package app.startup.ui;

import melsatro.co.uk.infinivocgm.startup_fragments.LoginFragment;

import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import com.infinovo.android.R;

import java.util.Objects;

public final class SignupClickListener implements View.OnClickListener {
    public final LoginFragment fragment;

    @Override
    public final void onClick(View view) {
        LoginFragment this$0 = this.fragment;
        Objects.requireNonNull(this$0);
        NavHostFragment.findNavController(this$0).navigate(R.id.login_to_signup, null, null);
    }

    public SignupClickListener(LoginFragment loginFragment) {
        this.fragment = loginFragment;
    }
}
