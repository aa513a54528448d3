/*
 * Turns an authentication error into a failed AuthStatus carrying the error's message, which is
 * null when the Throwable has none, and posts it to the view model.
 */
package app.ui.viewmodel;

import melsatro.co.uk.infinivocgm._refactor.MainViewModel;
import melsatro.co.uk.infinivocgm.models.auth.AuthStatus;

import io.reactivex.functions.Consumer;

public final class AuthErrorConsumer implements Consumer {
    public final MainViewModel viewModel;

    public AuthErrorConsumer(final MainViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void accept(final Object o) {
        this.viewModel.authStatus.postValue(new AuthStatus(false, ((Throwable)o).getMessage()));
    }
}
