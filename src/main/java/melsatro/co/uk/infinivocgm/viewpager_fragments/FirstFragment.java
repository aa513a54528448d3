/*
 * Shows a stateless page by inflating first_fragment_layout through an inflater themed with
 * StartupStyle. The layout's theme attributes then resolve against that style, laid over the
 * activity's context, and the container supplies only layout parameters, because the view is not
 * attached to it.
 */
package melsatro.co.uk.infinivocgm.viewpager_fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.infinovo.android.R;

import androidx.appcompat.view.ContextThemeWrapper;

public class FirstFragment extends Fragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        // cloneInContext returns a new inflater bound to a ContextThemeWrapper with StartupStyle, and the passed
        // inflater is left unchanged.
        return inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.StartupStyle))
                .inflate(R.layout.first_fragment_layout, container, false);
    }
}
