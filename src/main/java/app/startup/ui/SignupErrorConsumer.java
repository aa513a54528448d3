/*
 * Error handler for the signup chain. It logs under the "devuser" tag, prints the stack trace and
 * makes the registration error view visible. It does not hide the view again.
 */
package app.startup.ui;

import io.reactivex.functions.Consumer;

import melsatro.co.uk.infinivocgm.startup_fragments.SignupFragment;

import android.util.Log;
import android.view.View;

public class SignupErrorConsumer implements Consumer {

    public final SignupFragment fragment;

    public SignupErrorConsumer(SignupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object r) {
        Throwable throwable = (Throwable) r;
        Log.e("devuser", "errorRegisteringPatient: ");
        throwable.printStackTrace();
        fragment.binding.registrationError.setVisibility(View.VISIBLE);
    }
}
