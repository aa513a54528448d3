/*
 * Handles a failed operation on the home screen by closing the loading dialog if one is open and
 * re-enabling the action button; the error itself is ignored.
 */
package app.logbook;

import android.app.Dialog;

public final class ProgressErrorHandler implements io.reactivex.functions.Consumer<Throwable> {
    public final HomeFragment presenter;

    public ProgressErrorHandler(HomeFragment presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void accept(Throwable ignore) {
        Dialog progressDialog = this.presenter.loadingDialog;
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                this.presenter.loadingDialog.dismiss();
            }
            // Set to null so later code checking loadingDialog finds no dialog.
            this.presenter.loadingDialog = null;
        }
        this.presenter.binding.actionButton.setEnabled(true);
    }
}
