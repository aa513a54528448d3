/*
 * Lets the user request a password-reset email for an address typed into the screen. A click on
 * the send button checks the text, shows a progress bar and sends the address through a
 * RetrofitNetworkGateway. The reply is handled on the main thread: success hides the bar and opens
 * a dialog whose OK button is handled by ForgotPasswordDialogListener, and failure hides the bar
 * and shows a short toast. Each request's subscription goes into one CompositeDisposable, which
 * onDestroy clears before calling onSynced on the gateway.
 */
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

import androidx.appcompat.app.AlertDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

public class ForgotPasswordFragment extends Fragment {

    public Button sendCodeButton;
    public EditText emailField;
    public ProgressBar progressBar;

    /**
     * clear() disposes the held subscriptions but leaves the container usable, so a request sent
     * after a clear is still tracked.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Assigned only in onViewCreated, and onDestroy calls onSynced on it, so the view must have
     * been created before the fragment is destroyed.
     */
    public SyncRepository passwordResetter;

    @Override
    public void onDestroy () {
        super.onDestroy();
        // Disposing pending requests here stops their callbacks from touching the views of a
        // destroyed fragment.
        disposables.clear();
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

        // A new gateway is built each time the view is created, replacing the one from any earlier
        // view.
        passwordResetter = new RetrofitNetworkGateway(getContext());

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Editable email = emailField.getText();

                boolean goodEmail = !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();

                if(!goodEmail) {
                    // The error is shown on the field and no request is sent.
                    emailField.setError(getString(R.string.invalid_email_address));
                    return;
                }

                // The bar is shown only once the address is valid, and both result callbacks hide
                // it again.
                progressBar.setVisibility(View.VISIBLE);

                // The call runs on an IO thread and its result is delivered on the main thread,
                // which both callbacks need because they change views; the third argument is an
                // empty completion action.
                disposables.add(passwordResetter.resetPassword(new ResetPassword.ResetPasswordEmail(emailField.getText().toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<Void>>() {
                    @Override
                    public void accept (Response<Void> s) {
                        progressBar.setVisibility(View.GONE);

                        // The dialog's OK button passes control to ForgotPasswordDialogListener,
                        // which is given this fragment.
                        new AlertDialog.Builder(ForgotPasswordFragment.this.getContext())
                            .setMessage(R.string.reset_password_success)
                            .setPositiveButton(R.string.ok, new ForgotPasswordDialogListener(ForgotPasswordFragment.this))
                            .show();
                    }
                },
                new Consumer<Throwable>() {
                    @Override
                    public void accept (Throwable e) {
                        // Any error from the call ends here: the stack trace is printed, the bar
                        // is hidden and a short toast is shown.
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(ForgotPasswordFragment.this.getContext(), R.string.registration_error, Toast.LENGTH_SHORT).show();
                    }
                },
                    Functions.EMPTY_ACTION));
            }
        });
    }
}
