package app.startup.ui;

import melsatro.co.uk.infinivocgm.MainActivity;
import melsatro.co.uk.infinivocgm.startup_fragments.LoginFragment;

import android.content.DialogInterface;

import androidx.navigation.fragment.NavHostFragment;

import app.cgm.ble.task.PreferenceUtils;

import com.infinovo.android.R;

public final class LogoutConfirmListener implements DialogInterface.OnClickListener {
    public final LoginFragment fragment;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        LoginFragment this$0 = this.fragment;
        // The saved token is overwritten with an empty string before the start screen is shown.
        PreferenceUtils.saveString(this$0.getContext(), "http_token_key", "");
        if (this$0.getActivity() instanceof MainActivity) {
            ((MainActivity)this$0.getActivity()).showStartScreen();
        } else {
            // SingleActivity, which opens login after a failed sign-in check, starts at add-sensor.
            NavHostFragment.findNavController(this$0).navigate(R.id.add_sensor_fragment);
        }
    }

    public LogoutConfirmListener(LoginFragment loginFragment) {
        this.fragment = loginFragment;
    }
}
