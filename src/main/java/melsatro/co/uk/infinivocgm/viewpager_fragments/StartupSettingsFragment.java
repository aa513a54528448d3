/*
 * Wraps the app's SettingsFragment in a page styled with StartupStyle. onCreateView inflates the
 * wrapper layout under that theme, and onViewCreated places a new SettingsFragment into the
 * wrapper container through the child fragment manager.
 */
package melsatro.co.uk.infinivocgm.viewpager_fragments;

import melsatro.co.uk.infinivocgm.main_fragments.SettingsFragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.infinovo.android.R;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class StartupSettingsFragment extends Fragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A new SettingsFragment is placed in the wrapper each time the view is created, using the
        // manager returned by getChildFragmentManager().
        FragmentManager childManager = getChildFragmentManager();
        FragmentTransaction trans = childManager.beginTransaction();

        // replace discards any SettingsFragment already held in the wrapper, so recreation leaves
        // a single child.
        trans.replace(R.id.settings_fragment_wrapper, new SettingsFragment());
        trans.commit();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only this inflation uses StartupStyle; the child SettingsFragment inflates through its
        // own inflater.
        Context startupStyledContext = new ContextThemeWrapper(getActivity(), R.style.StartupStyle);

        // Passing the container with attachToRoot false applies its layout parameters without
        // adding the view twice.
        return inflater.cloneInContext(startupStyledContext)
                .inflate(R.layout.startup_settings_fragment_layout, container, false);
    }
}
