package app.ui.viewmodel;

import melsatro.co.uk.infinivocgm._refactor.MainViewModel;
import melsatro.co.uk.infinivocgm.models.auth.AuthStatus;

import g.a.r.e_2;

public final class AuthErrorConsumer implements e_2 {
    public final MainViewModel viewModel;

    public AuthErrorConsumer(final MainViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void accept(final Object o) {
        // Any error becomes a failed status carrying the throwable's message, which can be null.
        this.viewModel.authStatus.g(new AuthStatus(false, ((Throwable)o).getMessage()));
    }
}
