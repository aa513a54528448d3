package melsatro.co.uk.infinivocgm.viewpager_fragments;

import melsatro.co.uk.infinivocgm.main_fragments.SettingsFragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.infinovo.android.R;

import d.b.f.c_2;
import d.m.b.a;
import d.m.b.b0;
import d.m.b.k0;

public class StartupSettingsFragment extends Fragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A new SettingsFragment is placed in the wrapper each time the view is created, using the
        // manager returned by f().
        b0 childManager = f();
        k0 trans = new a(childManager);

        trans.f(R.id.settings_fragment_wrapper, new SettingsFragment());
        trans.c();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Wrapping the context in StartupStyle themes this layout independently of the hosting
        // activity.
        Context startupStyledContext = new c_2(d(), R.style.StartupStyle);

        return inflater.cloneInContext(startupStyledContext)
                .inflate(R.layout.startup_settings_fragment_layout, container, false);
    }
}
