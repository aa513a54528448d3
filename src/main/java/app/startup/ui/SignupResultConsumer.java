package app.startup.ui;

import melsatro.co.uk.infinivocgm.models.auth.LoginRequestResponse;
import melsatro.co.uk.infinivocgm.startup_fragments.SignupFragment;

import android.content.SharedPreferences;
import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import app.cgm.ble.task.PreferenceUtils;

import com.infinovo.android.R;

import n.z;

public class SignupResultConsumer implements g.a.r.e_2 {

    public final SignupFragment fragment;

    public SignupResultConsumer(SignupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object r) {
        z res = (z) r;

        // Only a value of exactly 200 counts as success. Anything else shows the error text and
        // stays on signup.
        if (res.a_4.x == 200) {
            SharedPreferences.Editor editor = PreferenceUtils.getPreferences(fragment.g()).edit();

            editor.putString("patient_uuid_key", ((LoginRequestResponse)res.b).getId());
            // The token is stored under the same key that the skip-login confirmation overwrites.
            editor.putString("http_token_key", res.a_4.x1.l("X-Auth-Token"));
            // apply() writes asynchronously, and the in-memory preferences see the new values at
            // once.
            editor.apply();

            PreferenceUtils.saveLoginResponse(fragment.g(), (LoginRequestResponse)res.b);
            // Navigation happens only after the id, the token and the login response have been
            // saved.
            NavHostFragment.findNavController(fragment).navigate(R.id.signup_to_ftu_viewpager, null, null);
        } else {
            fragment.binding.errorText.setVisibility(View.VISIBLE);
        }
    }
}
