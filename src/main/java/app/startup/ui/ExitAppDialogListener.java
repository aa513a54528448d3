/*
 * Dialog button handler that calls finish() on the activity hosting the signup fragment and then
 * dismisses the dialog.
 */
package app.startup.ui;

import melsatro.co.uk.infinivocgm.startup_fragments.SignupFragment;

import android.content.DialogInterface;

public final class ExitAppDialogListener implements DialogInterface.OnClickListener {
    public final SignupFragment fragment;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.fragment.getActivity().finish();
        dialogInterface.dismiss();
    }

    public ExitAppDialogListener(SignupFragment signupFragment) {
        this.fragment = signupFragment;
    }
}
