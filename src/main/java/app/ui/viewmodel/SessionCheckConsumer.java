package app.ui.viewmodel;

import melsatro.co.uk.infinivocgm._refactor.MainViewModel;
import melsatro.co.uk.infinivocgm.models.auth.AuthStatus;

import g.a.r.e_2;

import n.z;

public final class SessionCheckConsumer implements e_2 {
    public final MainViewModel viewModel;

    public SessionCheckConsumer(final MainViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void accept(final Object o) {
        final MainViewModel viewModel = this.viewModel;
        // Only a status of exactly 200 counts as a live session; any other code, even another 2xx,
        // reports it expired.
        if (((z)o).a_4.x == 200) {
            viewModel.authStatus.g(new AuthStatus(true, "Session check successful"));
        }
        else {
            viewModel.authStatus.g(new AuthStatus(false, "Session expired, please login again"));
        }
    }
}
