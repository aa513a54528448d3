/*
 * Turns a session-check HTTP response into an AuthStatus and posts it to the view model.
 */
package app.ui.viewmodel;

import melsatro.co.uk.infinivocgm._refactor.MainViewModel;
import melsatro.co.uk.infinivocgm.models.auth.AuthStatus;

import io.reactivex.functions.Consumer;

import retrofit2.Response;

public final class SessionCheckConsumer implements Consumer {
    public final MainViewModel viewModel;

    public SessionCheckConsumer(final MainViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void accept(final Object o) {
        final MainViewModel viewModel = this.viewModel;
        // Only status 200 counts as a valid session. Any other code, including other 2xx codes
        // such as 204, is reported as an expired session.
        if (((Response)o).code() == 200) {
            viewModel.authStatus.postValue(new AuthStatus(true, "Session check successful"));
        }
        else {
            viewModel.authStatus.postValue(new AuthStatus(false, "Session expired, please login again"));
        }
    }
}
