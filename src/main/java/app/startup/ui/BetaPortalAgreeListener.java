/*
 * Handles a dialog button on the signup screen. It records in preferences that the beta-portal
 * terms were agreed to, then ticks the signup form's beta-portal checkbox to match.
 */
package app.startup.ui;

import melsatro.co.uk.infinivocgm.startup_fragments.SignupFragment;

import android.content.DialogInterface;

import app.cgm.ble.task.PreferenceUtils;

public final class BetaPortalAgreeListener implements DialogInterface.OnClickListener {
    public final SignupFragment fragment;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        SignupFragment this$0 = this.fragment;
        PreferenceUtils.saveBoolean(this$0.getContext(), "beta_portal_agreed", true);
        this$0.binding.betaPortalCheckbox.setChecked(true);
    }

    public BetaPortalAgreeListener(SignupFragment signupFragment) {
        this.fragment = signupFragment;
    }
}
