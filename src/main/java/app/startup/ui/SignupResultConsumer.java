/*
 * Handles the login response after signup. An exact 200 status stores the patient id from the body
 * and the token from the X-Auth-Token header, saves the whole login response and navigates to the
 * first-use view pager. Any other status shows the registration error.
 */
package app.startup.ui;

import io.reactivex.functions.Consumer;

import melsatro.co.uk.infinivocgm.models.auth.LoginRequestResponse;
import melsatro.co.uk.infinivocgm.startup_fragments.SignupFragment;

import android.content.SharedPreferences;
import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import app.cgm.ble.task.PreferenceUtils;

import com.infinovo.android.R;

import retrofit2.Response;

public class SignupResultConsumer implements Consumer {

    public final SignupFragment fragment;

    public SignupResultConsumer(SignupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object r) {
        Response res = (Response) r;

        // Only exactly 200 counts as success, so a 201 or a 204 takes the error branch.
        if (res.code() == 200) {
            SharedPreferences.Editor editor = PreferenceUtils.getPreferences(fragment.getContext()).edit();

            editor.putString("patient_uuid_key", ((LoginRequestResponse)res.body()).getId());
            // Headers.get returns null when the header is absent. LogoutConfirmListener empties
            // this same key.
            editor.putString("http_token_key", res.headers().get("X-Auth-Token"));
            editor.apply();

            PreferenceUtils.saveLoginResponse(fragment.getContext(), (LoginRequestResponse)res.body());
            NavHostFragment.findNavController(fragment).navigate(R.id.signup_to_ftu_viewpager, null, null);
        } else {
            fragment.binding.registrationError.setVisibility(View.VISIBLE);
        }
    }
}
