package melsatro.co.uk.infinivocgm.viewpager_fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.infinovo.android.R;

import d.b.f.c_2;

/**
 * Pager page that shows first_fragment_layout.
 */
public class FirstFragment extends Fragment {
    @Override
    public void M(@Nullable Bundle savedInstanceState) {
        super.M(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        // cloneInContext returns a new inflater bound to c_2 with StartupStyle, and the passed
        // inflater is left unchanged.
        return inflater.cloneInContext(new c_2(d(), R.style.StartupStyle))
                .inflate(R.layout.first_fragment_layout, container, false);
    }
}
