/*
 * Shows one guide page. onCreateView inflates the shared test_native_fragment layout, and
 * onActivityCreated then fills its guid_image with R.drawable.image3 and its guid_label with
 * R.string.operate_guid_three.
 */
package app.ui.alert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.infinovo.android.R;

public class GuideStepThreeFragment extends Fragment {
    public View rootView;
    public ImageView guidImage;
    public TextView guidLabel;

    public GuideStepThreeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is non-null here because onActivityCreated runs after onCreateView has
        // returned the layout. If the layout lacked either id, findViewById would return null and
        // the setter calls below would throw.
        rootView = getView();
        guidImage = rootView.findViewById(R.id.guid_image);
        guidLabel = rootView.findViewById(R.id.guid_label);
        guidImage.setImageDrawable(getResources().getDrawable(R.drawable.image3));
        guidLabel.setText(getResources().getString(R.string.operate_guid_three));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.test_native_fragment, container, false);
    }
}
