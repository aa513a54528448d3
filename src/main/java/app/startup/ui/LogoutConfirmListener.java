package app.startup.ui;

import melsatro.co.uk.infinivocgm.MainActivity;
import melsatro.co.uk.infinivocgm.startup_fragments.LoginFragment;

import android.content.DialogInterface;

import app.cgm.ble.task.PreferenceUtils;

public final class LogoutConfirmListener implements DialogInterface.OnClickListener {
    public final LoginFragment fragment;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        LoginFragment this$0 = this.fragment;
        // The saved token is overwritten with an empty string before the start screen is shown.
        // The cast below requires a MainActivity.
        PreferenceUtils.saveString(this$0.getContext(), "http_token_key", "");
        ((MainActivity)this$0.getActivity()).showStartScreen();
    }

    public LogoutConfirmListener(LoginFragment loginFragment) {
        this.fragment = loginFragment;
    }
}
