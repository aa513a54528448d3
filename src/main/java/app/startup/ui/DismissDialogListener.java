/*
 * Dialog button handler that closes the dialog it belongs to. It holds no state, so one INSTANCE
 * is shared, as the skip-login dialog's cancel button does.
 */
package app.startup.ui;

import melsatro.co.uk.infinivocgm.startup_fragments.LoginFragment;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public static final DismissDialogListener INSTANCE = new DismissDialogListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int i = LoginFragment.STATE_IDLE;
        dialogInterface.dismiss();
    }
}
