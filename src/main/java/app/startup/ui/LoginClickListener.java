/*
 * Starts a login when the button is clicked. It shows the progress bar, hides any earlier error
 * and sends the typed email and password through the view model. A result goes to
 * LoginResultConsumer and a failure goes to LoginErrorConsumer.
 */
package app.startup.ui;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

import melsatro.co.uk.infinivocgm.models.auth.LoginRequestModel;
import melsatro.co.uk.infinivocgm.startup_fragments.LoginFragment;

import android.view.View;

public final class LoginClickListener implements View.OnClickListener {
    public final LoginFragment fragment;

    @Override
    public final void onClick(View view) {
        LoginFragment loginFragment = this.fragment;
        loginFragment.binding.progressBar.setVisibility(View.VISIBLE);
        loginFragment.binding.loginError.setVisibility(View.GONE);

        // The request runs on the io scheduler and is observed on the main thread because both
        // consumers change views. The subscription is added to the fragment's disposables so it
        // can be disposed with the fragment. The completion and subscribe callbacks do nothing.
        loginFragment.disposables.add(
                loginFragment.viewModel.loginUser(new LoginRequestModel(loginFragment.binding.loginEmail.getText().toString(), loginFragment.binding.loginPassword.getText().toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( new LoginResultConsumer(loginFragment), new LoginErrorConsumer(loginFragment), Functions.EMPTY_ACTION, Functions.emptyConsumer())
        );
    }

    public LoginClickListener(LoginFragment loginFragment) {
        this.fragment = loginFragment;
    }
}
