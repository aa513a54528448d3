/*
 * Click handler that asks the user to confirm skipping login in a themed alert dialog. Confirming
 * runs LogoutConfirmListener, which empties the saved token and leaves the login screen.
 * Cancelling uses the shared DismissDialogListener, which closes the dialog.
 */
package app.startup.ui;

import melsatro.co.uk.infinivocgm.startup_fragments.LoginFragment;

import android.app.AlertDialog;
import android.view.View;

import com.infinovo.android.R;

import java.util.Objects;

public final class SkipLoginClickListener implements View.OnClickListener {
    public final LoginFragment fragment;

    @Override
    public final void onClick(View view) {
        LoginFragment this$0 = this.fragment;
        Objects.requireNonNull(this$0);
        new AlertDialog.Builder(this$0.getContext(), R.style.AlertDialogTheme).setTitle(R.string.login_skip_dialog_title).setMessage(R.string.login_skip_login_dialog_message).setPositiveButton(R.string.login_ok, new LogoutConfirmListener(this$0)).setNegativeButton(R.string.startup_pairing_cancel, DismissDialogListener.INSTANCE).show();
    }

    public SkipLoginClickListener(LoginFragment loginFragment) {
        this.fragment = loginFragment;
    }
}
