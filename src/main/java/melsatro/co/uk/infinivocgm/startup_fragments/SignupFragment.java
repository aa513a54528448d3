/*
 * Shows a sign-up form, checks what the user typed and sends a registration request through a
 * SyncRepository. onCreateView builds the view binding and fails at once if any required view is
 * absent; onViewCreated adapts the form to the server_sync_enabled flag, preselects the country
 * matching the device locale and wires the buttons. A register click validates the fields,
 * buildRequestModel turns the form into a RegisterUserRequestModel, and submitRegistration runs
 * the network call on an IO thread and hands the result to consumer objects on the main thread.
 * Subscriptions live in a shared CompositeDisposable that onDestroy clears, and a stored
 * beta_portal_agreed preference decides whether the agreement dialog appears.
 */
package melsatro.co.uk.infinivocgm.startup_fragments;

import melsatro.co.uk.infinivocgm.PrivacyPolicyActivity;
import melsatro.co.uk.infinivocgm.models.auth.RegisterUserRequestModel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;

import app.cgm.ble.task.PreferenceUtils;
import app.cgm.core.main.databinding.SignupFragmentBinding;
import app.startup.ui.BetaPortalAgreeListener;
import app.startup.ui.ExitAppDialogListener;
import app.startup.ui.SignupErrorConsumer;
import app.startup.ui.SignupLoginFunction;
import app.startup.ui.SignupResultConsumer;
import app.cloud.sync.RetrofitNetworkGateway;
import app.cloud.sync.SyncRepository;

import com.google.android.material.button.MaterialButton;
import com.infinovo.android.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;
import java.util.UUID;

public class SignupFragment
        extends Fragment {

    /**
     * Assigned in onCreateView and read by onViewCreated, the click listeners and the static
     * helpers, so it is null before the view is created.
     */
    public SignupFragmentBinding binding;

    /**
     * Created in onActivityCreated, which the fragment lifecycle runs after onViewCreated but
     * before any button click can be handled, so submitRegistration always finds it set.
     */
    public SyncRepository registrationService;

    /**
     * Holds every registration subscription so that onDestroy can dispose of them together.
     */
    public CompositeDisposable disposables = new CompositeDisposable();



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Context context = getContext();
        registrationService = new RetrofitNetworkGateway(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing disposes of pending registration calls, so their consumers are not invoked on a
        // destroyed fragment; clear also leaves the container usable for new subscriptions.
        registrationService.onSynced();
        disposables.clear();
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The form is inflated with the StartupStyle theme layered over the activity's theme, so
        // its views take the startup styling whatever theme the host uses.
        Context context = new ContextThemeWrapper(getActivity(), R.style.StartupStyle);
        LayoutInflater localInflater = inflater.cloneInContext(context);
        // The inflater gets no parent, so the layout root itself is returned and later cast to
        // ScrollView.
        View rootView = localInflater.inflate(R.layout.signup_fragment_layout, null, false);

        // Every view is required; the first missing one is reported by its resource name
        int missingId = R.id.betaPortalCheckbox;
        CheckBox betaPortalCheckbox = (CheckBox) rootView.findViewById(R.id.betaPortalCheckbox);
        if(betaPortalCheckbox != null) {
            missingId = R.id.debug_register_button;
            Button debugRegisterButton = (Button) rootView.findViewById(R.id.debug_register_button);
            if(debugRegisterButton != null) {
                missingId = R.id.form_confirm_password;
                EditText formConfirmPassword = (EditText) rootView.findViewById(R.id.form_confirm_password);
                if(formConfirmPassword != null) {
                    missingId = R.id.form_country;
                    Spinner formCountry = (Spinner) rootView.findViewById(R.id.form_country);
                    if(formCountry != null) {
                        missingId = R.id.form_email;
                        EditText formEmail = (EditText) rootView.findViewById(R.id.form_email);
                        if(formEmail != null) {
                            missingId = R.id.form_email_confirmation;
                            EditText formEmailConfirmation = (EditText) rootView.findViewById(R.id.form_email_confirmation);
                            if(formEmailConfirmation != null) {
                                missingId = R.id.form_first_name;
                                EditText formFirstName = (EditText) rootView.findViewById(R.id.form_first_name);
                                if(formFirstName != null) {
                                    missingId = R.id.form_last_name;
                                    EditText formLastName = (EditText) rootView.findViewById(R.id.form_last_name);
                                    if(formLastName != null) {
                                        missingId = R.id.form_mobile_number;
                                        EditText formMobileNumber = (EditText) rootView.findViewById(R.id.form_mobile_number);
                                        if(formMobileNumber != null) {
                                            missingId = R.id.form_password;
                                            EditText formPassword = (EditText) rootView.findViewById(R.id.form_password);
                                            if(formPassword != null) {
                                                missingId = R.id.register_button;
                                                MaterialButton registerButton = (MaterialButton) rootView.findViewById(R.id.register_button);
                                                if(registerButton != null) {
                                                    missingId = R.id.registration_error;
                                                    TextView registrationError = (TextView) rootView.findViewById(R.id.registration_error);
                                                    if(registrationError != null) {
                                                        missingId = R.id.user_treaty_checkbox;
                                                        CheckBox userTreatyCheckbox = (CheckBox) rootView.findViewById(R.id.user_treaty_checkbox);
                                                        if(userTreatyCheckbox != null) {
                                                            missingId = R.id.user_treaty_lable;
                                                            TextView userTreatyLable = (TextView) rootView.findViewById(R.id.user_treaty_lable);
                                                            if(userTreatyLable != null) {
                                                                // This cast holds only while the layout root stays a
                                                                // ScrollView; any other root type throws
                                                                // ClassCastException here.
                                                                ScrollView root = (ScrollView) rootView;
                                                                binding = new SignupFragmentBinding(root, betaPortalCheckbox,
                                                                        debugRegisterButton, formConfirmPassword, formCountry,
                                                                        formEmail, formEmailConfirmation, formFirstName,
                                                                        formLastName, formMobileNumber, formPassword,
                                                                        registerButton, registrationError, userTreatyCheckbox,
                                                                        userTreatyLable);
                                                                return root;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; missingId still holds that view's ID, so the
        // message names it in the form package:id/form_email.
        String message = "Missing required view with ID: ".concat(rootView.getResources().getResourceName(missingId));
        throw new NullPointerException(message);
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        // Captured as final because the register click listener reads it later to decide whether
        // to apply the password and beta-portal checks.
        final boolean syncEnabled = getResources().getBoolean(R.bool.server_sync_enabled);
        if(!syncEnabled) {
            // Without server sync the credential and contact fields are hidden, leaving only name,
            // country and the privacy checkbox in play.
            binding.formPassword.setVisibility(View.GONE);
            binding.formConfirmPassword.setVisibility(View.GONE);
            binding.betaPortalCheckbox.setVisibility(View.GONE);
            binding.formEmailConfirmation.setVisibility(View.GONE);
            binding.formEmail.setVisibility(View.GONE);
            binding.formMobileNumber.setVisibility(View.GONE);
        } else {
            binding.betaPortalCheckbox.setVisibility(View.VISIBLE);
            // If the user has not agreed yet, the agreement dialog opens straight away; otherwise
            // the checkbox is restored to checked.
            boolean isBetaPortalAgreed = PreferenceUtils.getBoolean(getContext(), "beta_portal_agreed", false);
            if(!isBetaPortalAgreed) {
                showBetaPortalAgreement();
            } else {
                binding.betaPortalCheckbox.setChecked(true);
            }
        }
        // The listener is attached only after the checkbox is restored, so restoring it neither
        // writes the preference nor reopens the dialog; afterwards each toggle is saved, and
        // unchecking shows the agreement again.
        binding.betaPortalCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtils.saveBoolean(getContext(), "beta_portal_agreed", isChecked);
                if(!isChecked) {
                    showBetaPortalAgreement();
                }
            }
        });
        // The selected item and the dropdown rows use separate layouts, and the items come from
        // the countries string array.
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(getContext(),
                        R.layout.spinner_item_selected, getResources().getStringArray(R.array.countries));
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        Configuration configuration = getContext().getResources().getConfiguration();
        // The locale's country name in the device language, for example United Kingdom for en_GB,
        // which is compared against the array entries.
        String userLocal = configuration.locale.getDisplayCountry();
        binding.formCountry.setPopupBackgroundResource(R.drawable.bg_country_select);
        binding.formCountry.setAdapter(adapter);
        Spinner countrySpinner = binding.formCountry;

        // The first exact match is selected; if none matches, the spinner keeps its default first
        // entry.
        for(int i = 0, itemCount = countrySpinner.getAdapter().getCount(); i < itemCount; i++) {
            String country = countrySpinner
                    .getAdapter()
                    .getItem(i)
                    .toString();
            if(TextUtils.equals(userLocal, country)) {
                countrySpinner.setSelection(i, true);
                break;
            }
        }

        binding.userTreatyLable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent privacyIntent = new Intent(getActivity(),
                        PrivacyPolicyActivity.class);
                startActivity(privacyIntent);
            }
        });
        // Checks run in a fixed order and stop at the first failure: first name, last name,
        // privacy checkbox, then (with sync only) password strength, password confirmation and
        // beta-portal agreement.
        binding.registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This model is built only so its password can be checked; its pid is not sent.
                RegisterUserRequestModel requestModel = buildRequestModel(SignupFragment.this);

                String password = requestModel.getPassword();
                // Trimming makes a name of only spaces count as empty; because of the else-if, an
                // empty last name is flagged only once the first name is filled in.
                if(binding.formFirstName
                        .getText()
                        .toString()
                        .trim()
                        .length() == 0) {
                    binding.formFirstName.setError(getString(R.string.invalid_field));
                    return;
                } else if(binding.formLastName
                        .getText()
                        .toString()
                        .trim()
                        .length() == 0) {
                    binding.formLastName.setError(getString(R.string.invalid_field));
                    return;
                }

                // Without privacy-policy consent the user gets a toast and nothing is submitted.
                if(!binding.userTreatyCheckbox.isChecked()) {
                    Toast.makeText(getContext(),
                            getResources().getString(R.string.check_privacy_policy),
                            Toast.LENGTH_SHORT)
                            .show();
                } else {
                    if(syncEnabled) {
                        // Requires a digit, a lowercase letter, an uppercase letter, one of
                        // @#$%^&+=, no whitespace and at least 10 characters: Abcdefgh1@ passes,
                        // while abcdefgh1@ fails for lacking an uppercase letter.
                        final String pattern =
                                "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[@#$%^&+=])(?=\\S+$).{10,}$";
                        if(!password.matches(pattern)) {
                            binding.formPassword.setError(getString(R.string.register_password_error));
                            return;
                        }

                        if(!password.equals(binding.formConfirmPassword.getText().toString())) {
                            // Mismatch and beta-portal errors are also shown on the password field
                            // rather than on the field concerned.
                            binding.formPassword.setError(getString(R.string.passwords_not_match));
                            return;
                        }

                        if(!binding.betaPortalCheckbox.isChecked()) {
                            binding.formPassword.setError(getString(R.string.please_agree_beta_portal));
                            return;
                        }
                    }
                    // A fresh model is built for sending, so the submitted pid is a new random
                    // UUID.
                    submitRegistration(SignupFragment.this, buildRequestModel(SignupFragment.this));
                }
            }
        });

        // Debug shortcut: submits an empty request
        binding.debugRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRegistration(SignupFragment.this, new RegisterUserRequestModel());
            }
        });
    }

    /**
     * Static, reading the form through the given fragment's binding, so it may only be called
     * while that binding is set.
     */
    public static RegisterUserRequestModel buildRequestModel(
            SignupFragment fragment) {
        RegisterUserRequestModel requestModel = new RegisterUserRequestModel();
        requestModel.setPid(UUID.randomUUID().toString());
        requestModel.setFirstName(fragment.binding.formFirstName.getText().toString());
        requestModel.setLastName(fragment.binding.formLastName.getText().toString());
        requestModel.setMobileNumber(fragment.binding.formMobileNumber.getText().toString());
        requestModel.setEmail(fragment.binding.formEmail.getText().toString());
        // Uses the display name of the JVM default locale's language, for example English, not a
        // language code.
        requestModel.setLanguage(Locale.getDefault().getDisplayLanguage());
        requestModel.setPassword(fragment.binding.formPassword.getText().toString());
        RegisterUserRequestModel.Address address = new RegisterUserRequestModel.Address();
        // The second address line is always this fixed literal; only the country comes from the
        // form.
        address.setAddress2("address2");
        address.setCountry(fragment.binding.formCountry.getSelectedItem().toString());
        requestModel.setAddress(address);

        return requestModel;
    }

    /**
     * Used by both the register button and the debug button, so any request model, even an empty
     * one, goes through the same pipeline.
     */
    public static void submitRegistration(SignupFragment fragment,
                                          RegisterUserRequestModel requestModel) {
        // Hides any earlier error before the new attempt; the error consumer can show it again.
        fragment.binding.registrationError.setVisibility(View.GONE);
        // The registerUser result is passed through SignupLoginFunction, built with the same
        // fragment and request, before reaching the consumers; subscribeOn moves the network work
        // to the IO scheduler and observeOn brings the outcome back to the UI thread.
        fragment.disposables.add(fragment
                .registrationService
                .registerUser(requestModel)
                .flatMap(new SignupLoginFunction(fragment,
                        requestModel))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SignupResultConsumer(fragment),
                        new SignupErrorConsumer(fragment),
                        Functions.EMPTY_ACTION));
    }

    /**
     * Opened on first view when no agreement is stored, and again whenever the beta-portal
     * checkbox is unchecked.
     */
    public final void showBetaPortalAgreement() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
        builder.setTitle(R.string.beta_portal_agreement_title);

        // The agreement text is stored as HTML in resources and is parsed here into styled text
        // for the dialog.
        Spanned message = Html.fromHtml(getString(R.string.beta_portal_agreement_text));

        builder.setMessage(message);
        // With cancelable set to false, back presses and outside touches do not dismiss the
        // dialog, so the user normally has to choose one of the two buttons.
        builder.setCancelable(false);
        // Both button handlers receive this fragment, so they act on this fragment and its
        // activity.
        builder.setPositiveButton(R.string.ok, new BetaPortalAgreeListener(this));
        builder.setNegativeButton(R.string.cancel, new ExitAppDialogListener(this));

        // If the dialog is cancelled without pressing either button, finish() is called on getActivity(),
        // the same object used as the Intent context above.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getActivity().finish();
            }
        });

        builder.show();
    }
}
