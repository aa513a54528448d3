/*
 * Shows the stored urgent low alarm threshold and its units. onCreateView inflates the layout with
 * a themed inflater and binds four required views, throwing with the resource name of the first
 * missing view. onViewCreated loads the stored patient settings and fills the threshold value and
 * a label that names the units. Because settings are loaded once per view creation, a threshold
 * changed elsewhere shows only when the view is built again.
 */
package app.ui.alert;

import melsatro.co.uk.infinivocgm.models.auth.PatientSettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import app.cgm.ble.task.PreferenceUtils;
import app.databinding.UrgentLowBinding;
import app.export.excel.GlucoseFormatter;

import com.infinovo.android.R;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.FragmentActivity;

public class UrgentLowSettingsFragment extends Fragment {
    public UrgentLowBinding binding;   //data brinding

    public PatientSettings settings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //1.data brinding
        FragmentActivity activity = getActivity();
        ContextThemeWrapper themeContextWrapper = new ContextThemeWrapper(activity, R.style.StartupStyle);
        // Cloning the inflater under StartupStyle themes only this layout and leaves the
        // activity's theme unchanged.
        LayoutInflater localInflater = inflater.cloneInContext(themeContextWrapper);
        View mView = localInflater.inflate(R.layout.fragment_urgent_low_setting, null, false);
        // look up every required view; the id of the first missing one is reported
        int missingId = R.id.high_alarm_lable;
        TextView highAlarmLabel = (TextView) mView.findViewById(R.id.high_alarm_lable);
        if (highAlarmLabel != null) {
            missingId = R.id.note_all_checkBox;
            SwitchCompat noteAllCheckBox = (SwitchCompat) mView.findViewById(R.id.note_all_checkBox);
            if (noteAllCheckBox != null) {
                missingId = R.id.urgent_low_alarm_lable;
                TextView urgentLowAlarmLabel = (TextView) mView.findViewById(R.id.urgent_low_alarm_lable);
                if (urgentLowAlarmLabel != null) {
                    missingId = R.id.urgent_low_alarm_value;
                    TextView urgentLowAlarmValue = (TextView) mView.findViewById(R.id.urgent_low_alarm_value);
                    if (urgentLowAlarmValue != null) {
                        // The layout's root must be a ScrollView or this cast fails.
                        ScrollView root = (ScrollView) mView;
                        binding = new UrgentLowBinding(root, highAlarmLabel, noteAllCheckBox, urgentLowAlarmLabel, urgentLowAlarmValue);
                        return root;
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(mView.getResources().getResourceName(missingId)));
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        String unitsText;

        settings = PreferenceUtils.loadPatientSettings(getContext());  // get user's settings
        // Units 0 shows mmol/L; every other value shows mg/dL.
        if (settings.unitsOfMeasure == 0) {
            unitsText = getResources().getString(R.string.mmol_L);
        } else {
            unitsText = getResources().getString(R.string.mg_dL);
        }
        String text = new GlucoseFormatter.ThresholdFormatter(getContext(), settings.urgentLowThreshold).format(false);
        binding.urgentLowAlarmValue.setText(text);
        // The label is the localized caption followed by the units in full-width parentheses, e.g.
        // caption（mg/dL）.
        binding.urgentLowAlarmLabel.setText(getResources().getString(R.string.urgent_low_value_lable_content) + "（" + unitsText + "）");
    }

}
