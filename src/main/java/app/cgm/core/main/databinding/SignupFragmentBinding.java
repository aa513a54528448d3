/*
 * Bundles the sign-up screen's inputs, checkboxes, buttons and error text into one object built
 * once from an inflated hierarchy. Every field is final, so a new binding is needed whenever the
 * views are inflated again.
 */
package app.cgm.core.main.databinding;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

/**
 * Views of layout signup_fragment_layout, looked up by SignupFragment.
 */
public final class SignupFragmentBinding implements ViewBinding {
    public final ScrollView root;
    public final CheckBox betaPortalCheckbox;
    public final Button debugRegisterButton;
    public final EditText formConfirmPassword;
    /**
     * formCountry is a Spinner, not an EditText, so its value is read as a selected item rather
     * than as typed text.
     */
    public final Spinner formCountry;
    public final EditText formEmail;
    public final EditText formEmailConfirmation;
    public final EditText formFirstName;
    public final EditText formLastName;
    public final EditText formMobileNumber;
    public final EditText formPassword;
    public final MaterialButton registerButton;
    public final TextView registrationError;
    public final CheckBox userTreatyCheckbox;
    public final TextView userTreatyLable;

    /**
     * Fifteen parameters are assigned in declaration order. Because several share the EditText
     * type, swapping two of them compiles without error but wires the wrong field to a view.
     */
    public SignupFragmentBinding(ScrollView root, CheckBox betaPortalCheckbox, Button debugRegisterButton,
                                 EditText formConfirmPassword, Spinner formCountry, EditText formEmail,
                                 EditText formEmailConfirmation, EditText formFirstName, EditText formLastName,
                                 EditText formMobileNumber, EditText formPassword, MaterialButton registerButton,
                                 TextView registrationError, CheckBox userTreatyCheckbox, TextView userTreatyLable) {
        this.root = root;
        this.betaPortalCheckbox = betaPortalCheckbox;
        this.debugRegisterButton = debugRegisterButton;
        this.formConfirmPassword = formConfirmPassword;
        this.formCountry = formCountry;
        this.formEmail = formEmail;
        this.formEmailConfirmation = formEmailConfirmation;
        this.formFirstName = formFirstName;
        this.formLastName = formLastName;
        this.formMobileNumber = formMobileNumber;
        this.formPassword = formPassword;
        this.registerButton = registerButton;
        this.registrationError = registrationError;
        this.userTreatyCheckbox = userTreatyCheckbox;
        this.userTreatyLable = userTreatyLable;
    }

    /**
     * Returns the ScrollView passed in as root, the same object on every call.
     */
    @Override
    public ScrollView getRoot() {
        return root;
    }
}
