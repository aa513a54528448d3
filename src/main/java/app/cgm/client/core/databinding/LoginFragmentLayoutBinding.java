/*
 * Groups the views of the login layout into one object of public final fields, filled once by the
 * constructor and never reassigned. Login code then works on fields such as the two text inputs,
 * the error text and the progress bar without repeated lookups. getRoot() returns the top
 * ScrollView for the framework to show.
 */
package app.cgm.client.core.databinding;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Views of layout login_fragment_layout, looked up by LoginFragment.
 */
public final class LoginFragmentLayoutBinding implements ViewBinding {
    public final ScrollView root;
    public final TextView forgotPassword;
    public final AppCompatButton loginButton;
    public final EditText loginEmail;
    public final TextView loginError;
    public final ConstraintLayout loginGroup;
    public final EditText loginPassword;
    public final ProgressBar progressBar;
    public final AppCompatImageView secondLoginImage;
    public final TextView signupNowLabel;
    public final Button skipLogin;
    public final AppCompatImageView topImage;

    /**
     * Positional and unchecked. loginEmail and loginPassword are both EditText, and
     * secondLoginImage and topImage are both AppCompatImageView, so exchanging either pair
     * compiles yet wires input or images to the wrong field. A null argument is stored as is.
     */
    public LoginFragmentLayoutBinding(ScrollView root, TextView forgotPassword, AppCompatButton loginButton,
                                      EditText loginEmail, TextView loginError, ConstraintLayout loginGroup,
                                      EditText loginPassword, ProgressBar progressBar,
                                      AppCompatImageView secondLoginImage, TextView signupNowLabel,
                                      Button skipLogin, AppCompatImageView topImage) {
        this.root = root;
        this.forgotPassword = forgotPassword;
        this.loginButton = loginButton;
        this.loginEmail = loginEmail;
        this.loginError = loginError;
        this.loginGroup = loginGroup;
        this.loginPassword = loginPassword;
        this.progressBar = progressBar;
        this.secondLoginImage = secondLoginImage;
        this.signupNowLabel = signupNowLabel;
        this.skipLogin = skipLogin;
        this.topImage = topImage;
    }

    /**
     * The covariant ScrollView return lets callers use scroll methods without casting.
     */
    @Override
    public ScrollView getRoot() {
        return root;
    }
}
