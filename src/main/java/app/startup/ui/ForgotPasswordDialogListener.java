package app.startup.ui;

import melsatro.co.uk.infinivocgm.startup_fragments.ForgotPasswordFragment$SubmitListener$ResponseListener;

import android.content.DialogInterface;

import d.m.b.b0;

/**
 * Dismisses the forgot-password response dialog and then returns to the previous screen.
 */
public class ForgotPasswordDialogListener implements DialogInterface.OnClickListener {

    public final ForgotPasswordFragment$SubmitListener$ResponseListener outer;

    public ForgotPasswordDialogListener(ForgotPasswordFragment$SubmitListener$ResponseListener outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed before the back-stack pop is enqueued.
        dialog.dismiss();
        final b0 fragmentManager = outer.this$1.this$0.K1;
        // Enqueues a pop of the fragment back stack.
        fragmentManager.A(fragmentManager.new m_2(null, -1, 0), false);
    }
}
