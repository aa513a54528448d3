/*
 * Shows an onboarding page about location permission. onCreateView inflates the layout, builds
 * PermissionsFragmentLayoutBinding from an icon and three text views, and throws a
 * NullPointerException that names the first one missing. onViewCreated then makes the third text
 * visible on newer Android versions.
 */
package melsatro.co.uk.infinivocgm.startup_fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.cgm.client.core.databinding.PermissionsFragmentLayoutBinding;

import com.infinovo.android.R;

public class PermissionsFragment extends Fragment {
	public PermissionsFragmentLayoutBinding binding;

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflater passed in is replaced by the fragment's own getLayoutInflater, so unlike
		// the other startup fragments no StartupStyle wrapper is applied.
		inflater = getLayoutInflater();
		// The root is cast to ConstraintLayout on return, so the layout root must be one.
		View view = inflater.inflate(R.layout.permissions_fragment_layout, null, false);
		int id;
		// Leaves the block with the id of the first missing view
		getResources_missing_id: {
			// id is updated before each lookup, so the exception message names the first missing
			// view, for example onboarding_location_t2.
			id = R.id.onboarding_location_icon;
			ImageView onboardingLocationIcon = (ImageView) view.findViewById(R.id.onboarding_location_icon);
			if (onboardingLocationIcon == null) {
				break getResources_missing_id;
			}
			id = R.id.onboarding_location_t1;
			TextView onboardingLocationT1 = (TextView) view.findViewById(R.id.onboarding_location_t1);
			if (onboardingLocationT1 == null) {
				break getResources_missing_id;
			}
			id = R.id.onboarding_location_t2;
			TextView onboardingLocationT2 = (TextView) view.findViewById(R.id.onboarding_location_t2);
			if (onboardingLocationT2 == null) {
				break getResources_missing_id;
			}
			id = R.id.onboarding_location_t3;
			TextView onboardingLocationT3 = (TextView) view.findViewById(R.id.onboarding_location_t3);
			// The final lookup inverts the test: the binding is built only when all four views
			// exist.
			if (onboardingLocationT3 != null) {
				binding = new PermissionsFragmentLayoutBinding((ConstraintLayout) view, onboardingLocationIcon, onboardingLocationT1, onboardingLocationT2, onboardingLocationT3);
				return (ConstraintLayout) view;
			}
		}
		String s = "Missing required view with ID: ".concat(view.getResources().getResourceName(id));
		throw new NullPointerException(s);
	}

	@Override
	public void onViewCreated (View view, Bundle savedInstanceState) {
		// Shown only on Android 10 and later
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// VERSION_CODES.Q is API level 29; below it, the text keeps whatever visibility the
			// layout gives it.
			binding.onboardingLocationT3.setVisibility(View.VISIBLE);
		}
	}
}
