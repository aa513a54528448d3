/*
 * Shows the apply-sensor screen from its layout, themed with StartupStyle, and holds no state or
 * listeners.
 */
package melsatro.co.uk.infinivocgm.viewpager_fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.infinovo.android.R;

import androidx.appcompat.view.ContextThemeWrapper;

public class ApplySensorFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.StartupStyle);
        LayoutInflater copyLayoutInflater = inflater.cloneInContext(contextThemeWrapper);
        // The container is passed only for layout parameters; attachToRoot is false, so the
        // fragment manager attaches the view.
        View view = copyLayoutInflater.inflate(R.layout.apply_sensor_fragment_layout, container, false);

        return view;
    }

}
