/*
 * On submit, navigates back from the details screen and saves the edited details to preferences
 * through the view model's application. It then starts a session sync through the repository on
 * the io scheduler.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.main_fragments.MyDetailsFragment;
import melsatro.co.uk.infinivocgm.models.auth.LoginRequestResponse;

import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import app.cgm.ble.task.PreferenceUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class LoginRequestSubmitListener implements View.OnClickListener {
    public final MyDetailsFragment fragment;
    public final LoginRequestResponse request;

    public LoginRequestSubmitListener(MyDetailsFragment fragment, LoginRequestResponse request) {
        this.fragment = fragment;
        this.request = request;
    }

    @Override
    public final void onClick(View v) {
        NavHostFragment.findNavController(fragment).navigateUp();
        // The save and sync go through the view model and its application rather than the
        // fragment's views, so they run after navigating away.
        CgmServiceViewModel viewModel = fragment.viewModel;
        PreferenceUtils.saveLoginDetails(viewModel.getApplication(), request);
        // subscribe() with no callbacks only starts the sync; its result is not observed here, and
        // an error goes to RxJava's global error handler.
        viewModel.repository.syncSession(request)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
    }
}
