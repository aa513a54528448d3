/*
 * Dialog button handler for the forgot-password screen. It dismisses the dialog first and then
 * pops the back stack, which returns to the previous destination, such as the login screen that
 * opens it through ForgotPasswordClickListener.
 */
package app.startup.ui;

import melsatro.co.uk.infinivocgm.startup_fragments.ForgotPasswordFragment;

import android.content.DialogInterface;

import androidx.navigation.fragment.NavHostFragment;

public class ForgotPasswordDialogListener implements DialogInterface.OnClickListener {

    public final ForgotPasswordFragment outer;

    public ForgotPasswordDialogListener(ForgotPasswordFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        NavHostFragment.findNavController(outer).popBackStack();
    }
}
