/*
 * Deferred task that, when run, sends the given controller along the splash-to-login action. It
 * passes the auth status message under key_auth_error.
 */
package melsatro.co.uk.infinivocgm._refactor;

import melsatro.co.uk.infinivocgm.models.auth.AuthStatus;

import android.os.Bundle;

import androidx.navigation.NavController;

import com.infinovo.android.R;

/*
 * Navigates to the login page, passing the auth error message.
 */
public class LoginRedirectRunnable implements java.lang.Runnable
{

	public final SingleActivity activity;
	public final AuthStatus authStatus;
	public final NavController navController;

	public LoginRedirectRunnable(SingleActivity activity, AuthStatus authstatus, NavController navcontroller)
	{
		super();
		this.activity = activity;
		authStatus = authstatus;
		navController = navcontroller;
	}

	@Override
	public void run()
	{
		Bundle args = new Bundle();
		args.putString("key_auth_error", authStatus
				.getMessage());
		// Going through navigateToTargetFragment catches and logs a failed navigation, so it is
		// not thrown from the Handler callback that runs this task.
		activity.navigateToTargetFragment(navController, R.id.splash_to_login, args);
	}

}
