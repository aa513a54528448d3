/*
 * Shows the login screen. onCreateView inflates the layout under the StartupStyle theme and builds
 * LoginFragmentLayoutBinding from eleven required views, throwing a NullPointerException that
 * names the first missing one. onActivityCreated gets the MainViewModel scoped to the host
 * activity, shows any auth error passed in the arguments, and attaches the login, sign-up and
 * forgot-password click listeners, each of which is given this fragment. onViewCreated attaches
 * the skip-login listener, and onDestroy clears the shared CompositeDisposable.
 */
package melsatro.co.uk.infinivocgm.startup_fragments;

import melsatro.co.uk.infinivocgm._refactor.MainViewModel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.cgm.client.core.databinding.LoginFragmentLayoutBinding;
import app.startup.ui.ForgotPasswordClickListener;
import app.startup.ui.LoginClickListener;
import app.startup.ui.SignupClickListener;
import app.startup.ui.SkipLoginClickListener;

import com.infinovo.android.R;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import io.reactivex.disposables.CompositeDisposable;

public class LoginFragment extends Fragment {

	public static final int STATE_IDLE = 0;

	public LoginFragmentLayoutBinding binding;

	/**
	 * Cleared rather than disposed in onDestroy, so the container stays usable if a subscription
	 * is added to it afterwards.
	 */
	public CompositeDisposable disposables = new CompositeDisposable();

	/**
	 * Because it is obtained from a provider scoped to the host activity, fragments of the same
	 * activity that request MainViewModel get the same instance.
	 */
	public MainViewModel viewModel;

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FragmentActivity context = getActivity();
		// The cloned inflater gives every view in this layout the StartupStyle theme.
		inflater = inflater.cloneInContext(new ContextThemeWrapper(context, R.style.StartupStyle));
		// The root is cast to ScrollView on return, so the layout root must be one.
		View view = inflater.inflate(R.layout.login_fragment_layout, null, false);
		int id;
		// Leaves the block with the id of the first missing view
		getResources_missing_id: {
			// id is set before each lookup so that a break leaves it on the missing view; for
			// example, if login_error is absent, the message names login_error.
			id = R.id.forgot_password;
			TextView forgotPassword = (TextView) view.findViewById(R.id.forgot_password);
			if (forgotPassword == null) {
				break getResources_missing_id;
			}
			id = R.id.login_button;
			AppCompatButton loginButton = (AppCompatButton) view.findViewById(R.id.login_button);
			if (loginButton == null) {
				break getResources_missing_id;
			}
			id = R.id.login_email;
			EditText loginEmail = (EditText) view.findViewById(R.id.login_email);
			if (loginEmail == null) {
				break getResources_missing_id;
			}
			id = R.id.login_error;
			TextView loginError = (TextView) view.findViewById(R.id.login_error);
			if (loginError == null) {
				break getResources_missing_id;
			}
			id = R.id.login_group;
			ConstraintLayout loginGroup = (ConstraintLayout) view.findViewById(R.id.login_group);
			if (loginGroup == null) {
				break getResources_missing_id;
			}
			id = R.id.login_password;
			EditText loginPassword = (EditText) view.findViewById(R.id.login_password);
			if (loginPassword == null) {
				break getResources_missing_id;
			}
			id = R.id.progress_bar;
			ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
			if (progressBar == null) {
				break getResources_missing_id;
			}
			id = R.id.second_login_image;
			AppCompatImageView secondLoginImage = (AppCompatImageView) view.findViewById(R.id.second_login_image);
			if (secondLoginImage == null) {
				break getResources_missing_id;
			}
			id = R.id.signup_now_label;
			TextView signupNowLabel = (TextView) view.findViewById(R.id.signup_now_label);
			if (signupNowLabel == null) {
				break getResources_missing_id;
			}
			id = R.id.skip_login;
			Button skipLogin = (Button) view.findViewById(R.id.skip_login);
			if (skipLogin == null) {
				break getResources_missing_id;
			}
			id = R.id.top_image;
			AppCompatImageView topImage = (AppCompatImageView) view.findViewById(R.id.top_image);
			// This final test is inverted: only when all eleven views were found is the binding
			// built and the root returned.
			if (topImage != null) {
				binding = new LoginFragmentLayoutBinding((ScrollView) view, forgotPassword, loginButton, loginEmail, loginError, loginGroup, loginPassword, progressBar, secondLoginImage, signupNowLabel, skipLogin, topImage);
				return (ScrollView) view;
			}
		}
		// Reached only through a break, with id holding the first view that was not found.
		String s = "Missing required view with ID: ".concat(view.getResources().getResourceName(id));
		throw new NullPointerException(s);
	}

	@Override
	public void onActivityCreated (Bundle bundledInstanceState) {
		super.onActivityCreated(bundledInstanceState);

		// requireActivity throws if the fragment is not attached to an activity.
		viewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);

		// requireArguments throws when the fragment was created without arguments; a missing key
		// gives "", which is treated below as no error.
		String error = requireArguments().getString("key_auth_error", "");

		binding.loginError.setText(error);

		// An empty string hides the label entirely, so it takes no space; any other text, for
		// example "Wrong password", makes it visible.
		binding.loginError.setVisibility(error.isEmpty() ? View.GONE : View.VISIBLE);

		// These three listeners are set in onActivityCreated while skip-login is set in onViewCreated; both depend
		// on binding having been built in onCreateView.
		binding.loginButton.setOnClickListener(new LoginClickListener(this));
		binding.signupNowLabel.setOnClickListener(new SignupClickListener(this));
		binding.forgotPassword.setOnClickListener(new ForgotPasswordClickListener(this));
	}

	@Override
	public void onViewCreated (View view, Bundle savedInstanceState) {
		// Runs before onActivityCreated in the fragment lifecycle, so skip-login is wired before
		// the other three buttons.
		binding.skipLogin.setOnClickListener(new SkipLoginClickListener(this));
	}

	@Override
	public void onDestroy () {
		super.onDestroy();
		// Drops any subscriptions still held when the fragment is destroyed.
		disposables.clear();
	}
}
