package app.logbook;

import android.app.Dialog;

/**
 * Error consumer. It removes any progress dialog and enables the action button again.
 */
public final class ProgressErrorHandler implements g.a.r.e_2<Throwable> {
    public final HomeFragment presenter;

    public ProgressErrorHandler(HomeFragment presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void accept(Throwable ignore) {
        Dialog progressDialog = this.presenter.progressDialog;
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                this.presenter.progressDialog.dismiss();
            }
            // The reference is cleared even when the dialog was already hidden.
            this.presenter.progressDialog = null;
        }
        this.presenter.binding.actionButton.setEnabled(true);
    }
}
