package app.startup.ui;

import melsatro.co.uk.infinivocgm.startup_fragments.SignupFragment;

import android.util.Log;
import android.view.View;

public class SignupErrorConsumer implements g.a.r.e_2 {

    public final SignupFragment fragment;

    public SignupErrorConsumer(SignupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object r) {
        // A failed request shows the same error text as a rejected signup. The stack trace goes
        // only to the log.
        Throwable throwable = (Throwable) r;
        Log.e("devuser", "errorRegisteringPatient: ");
        throwable.printStackTrace();
        fragment.binding.errorText.setVisibility(View.VISIBLE);
    }
}
