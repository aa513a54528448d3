/*
 * Shows the notice alert settings page and saves one on/off setting from it. onCreateView inflates
 * the layout with a themed inflater and binds four required views, failing fast with the resource
 * name of the first missing view. onViewCreated then loads the stored patient settings, sets the
 * switch from them and attaches a listener that writes each toggle back. The binding must exist
 * before onViewCreated runs, which the fragment lifecycle order provides.
 */
package app.ui.alert;

import melsatro.co.uk.infinivocgm.models.auth.PatientSettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import app.cgm.ble.task.PreferenceUtils;
import app.databinding.NoticeAlertBinding;

import com.infinovo.android.R;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.FragmentActivity;

public class NoticeAlertSettingsFragment extends Fragment {

    public NoticeAlertBinding binding;   //data brinding

    public PatientSettings settings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //1.data brinding
        FragmentActivity activity = getActivity();
        ContextThemeWrapper themeContextWrapper = new ContextThemeWrapper(activity, R.style.StartupStyle);
        // Cloning the inflater under StartupStyle themes only this layout and leaves the
        // activity's theme unchanged.
        LayoutInflater localInflater = inflater.cloneInContext(themeContextWrapper);
        // Inflated with no parent and not attached; the fragment framework attaches the returned
        // view.
        View mView = localInflater.inflate(R.layout.fragment_notice_alert_setting, null, false);
        // look up every required view; the id of the first missing one is reported
        int missingId = R.id.high_alarm_lable;
        TextView highAlarmLabel = (TextView) mView.findViewById(R.id.high_alarm_lable);
        if (highAlarmLabel != null) {
            missingId = R.id.note_sensor_fault_checkBox;
            SwitchCompat noteSensorFaultCheckBox = (SwitchCompat) mView.findViewById(R.id.note_sensor_fault_checkBox);
            if (noteSensorFaultCheckBox != null) {
                missingId = R.id.three_alert_checkBox;
                SwitchCompat threeAlertCheckBox = (SwitchCompat) mView.findViewById(R.id.three_alert_checkBox);
                if (threeAlertCheckBox != null) {
                    missingId = R.id.urgent_low_alarm_lable;
                    TextView urgentLowAlarmLabel = (TextView) mView.findViewById(R.id.urgent_low_alarm_lable);
                    if (urgentLowAlarmLabel != null) {
                        // The layout's root must be a ScrollView or this cast fails.
                        ScrollView root = (ScrollView) mView;
                        binding = new NoticeAlertBinding(root, highAlarmLabel, noteSensorFaultCheckBox, threeAlertCheckBox, urgentLowAlarmLabel);
                        return root;
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(mView.getResources().getResourceName(missingId)));
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        settings = PreferenceUtils.loadPatientSettings(getContext());   //read the setting data
        // Only a stored 1 shows as on. The switch is set before its listener is attached, so this
        // initial state is not saved back.
        binding.threeAlertCheckBox.setChecked(settings.threeSwitchStatus == 1 ? true : false);
        binding.threeAlertCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Settings are reloaded before writing, so only threeSwitchStatus changes and
                // values saved elsewhere since the page opened are not overwritten with the copy
                // loaded above.
                settings = PreferenceUtils.loadPatientSettings(getContext());   //read the setting data
                settings.threeSwitchStatus = (b ? 1 : 0);
                PreferenceUtils.savePatientSettings(getContext(), settings);  // write back

            }
        });
    }
}
