package melsatro.co.uk.infinivocgm.startup_fragments;

import melsatro.co.uk.infinivocgm._refactor.SingleActivity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.export.excel.GlucoseFormatter;

import com.infinovo.android.R;

import java.util.Calendar;

public class SplashScreenFragment
        extends Fragment {

    public TextView copyrightLabel;
    public TextView appVersionLabel;


    @Override
    public void onResume() {
        super.onResume();
        // Only SingleActivity routes by go2Id; under MainActivity the splash has nothing to reset.
        if (getActivity() instanceof SingleActivity) {
            SingleActivity activity = (SingleActivity) getActivity();
            activity.setGo2Id(0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The alternative layout is used when isPlVersion is true for this context; both layouts
        // are read for the same two label IDs below.
        int layout;
        Context context = getContext();
        if(GlucoseFormatter.isPlVersion(context)) {
            layout = R.layout.splash_fragment_layout_pl;
        } else {
            layout = R.layout.splash_fragment_layout;
        }
        // Inflated with attachToRoot false, so the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.splash_image);

        copyrightLabel = view.findViewById(R.id.copyright_lable);
        appVersionLabel = view.findViewById(R.id.app_version_lable);

        final Calendar calendar = Calendar.getInstance();
        final int currentYear = calendar.get(Calendar.YEAR);

        copyrightLabel.setText(getString(R.string.copy_right_text, currentYear));
        // The version string resource is formatted with two fixed values given here, not read from
        // the package metadata.
        appVersionLabel.setText(getString(R.string.app_version_number,
                "1.3.16",
                String.valueOf(101)));
    }


}
