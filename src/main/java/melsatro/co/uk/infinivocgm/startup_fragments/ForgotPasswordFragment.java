package melsatro.co.uk.infinivocgm.startup_fragments;

import melsatro.co.uk.infinivocgm.models.auth.ResetPassword;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.cloud.sync.RetrofitNetworkGateway;
import app.cloud.sync.SyncRepository;
import app.startup.ui.ForgotPasswordDialogListener;

import com.infinovo.android.R;

import d.b.c.h_2;

import g.a.p.b_2;

import n.z;

/**
 * Screen that asks for an account email and requests a password reset for it.
 */
public class ForgotPasswordFragment extends Fragment {

    public Button sendCodeButton;
    public EditText emailField;
    public ProgressBar progressBar;

    public b_2 disposables = new b_2();

    public SyncRepository passwordResetter;

    /**
     * passwordResetter is only assigned in onViewCreated, so this relies on the view having been
     * created first.
     */
    @Override
    public void R () {
        W1 = true;
        passwordResetter.onSynced();
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forgot_password_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        emailField = view.findViewById(R.id.forgot_pass_email);
        sendCodeButton = view.findViewById(R.id.forgot_password_send_code_button);

        progressBar = view.findViewById(R.id.forgot_pass_p1);

        passwordResetter = new RetrofitNetworkGateway(g());

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Editable email = emailField.getText();

                // An empty field fails before the pattern is tried, and the pattern must match the
                // whole text, so surrounding spaces also fail.
                boolean goodEmail = !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();

                // On a bad address no request is sent and the progress bar stays hidden.
                if(!goodEmail) {
                    emailField.setError(z(R.string.invalid_email_address));
                    return;
                }

                // Both the success and the error callback hide the bar again, so every request
                // ends with it gone.
                progressBar.setVisibility(View.VISIBLE);

                disposables.c(passwordResetter.resetPassword(new ResetPassword.ResetPasswordEmail(emailField.getText().toString()))
                .s(g.a.v.a.c)
                .n(g.a.o.a.a.a())
                .q(new g.a.r.e_2<z>() {
                    @Override
                    public void accept (z s) {
                        progressBar.setVisibility(View.GONE);

                        new h_2.a(ForgotPasswordFragment.this.g())
                            .b(R.string.reset_password_success)
                            .e(R.string.ok, new ForgotPasswordDialogListener(this))
                            .i();
                    }
                },
                new g.a.r.e_2<Throwable>() {
                    @Override
                    public void accept (Throwable e) {
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        // Every failure gives the same short toast; the stack trace is the only
                        // detail kept.
                        Toast.makeText(ForgotPasswordFragment.this.g(), R.string.registration_error, Toast.LENGTH_SHORT).show();
                    }
                },
                    g.a.s.b.a.c, g.a.s.b.a.d));
            }
        });
    }
}
