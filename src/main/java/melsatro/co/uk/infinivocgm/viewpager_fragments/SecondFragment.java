/*
 * Inflates the themed page that sits last in the first-time pager. It checks that the label, logo
 * and start-session button exist and keeps them in a SecondFragmentBinding; no listeners are
 * attached here.
 */
package melsatro.co.uk.infinivocgm.viewpager_fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.cgm.core.main.databinding.SecondFragmentBinding;

import com.infinovo.android.R;

import androidx.appcompat.view.ContextThemeWrapper;

public class SecondFragment extends Fragment {

    /**
     * Assigned only when all three lookups succeed.
     */
    public SecondFragmentBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        Context contextWrapper = new ContextThemeWrapper(context, R.style.StartupStyle);
        LayoutInflater themedInflater = inflater.cloneInContext(contextWrapper);

        View view = themedInflater.inflate(R.layout.second_fragment_layout, null, false);

        // id tracks the lookup in progress, so the exception can name the missing view.
        int id = R.id.label;
        TextView label = view.findViewById(id);
        if (null != label) {
            id = R.id.logo_image;
            ImageView logoImage = view.findViewById(id);

            if (null != logoImage) {
                id = R.id.start_session_button;
                Button startSessionButton = view.findViewById(id);

                if (null != startSessionButton) {
                    // The root is cast to ConstraintLayout, so the layout's root element must be
                    // one.
                    binding = new SecondFragmentBinding((ConstraintLayout) view, label, logoImage, startSessionButton);
                    return view;
                }
            }
        }
        // Thrown when any of the three views is absent, with the last tried id resolved to its
        // resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Empty, so the start_session_button found here gets no click listener from this class.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }
}
