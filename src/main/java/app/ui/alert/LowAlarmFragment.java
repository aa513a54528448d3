/*
 * Edits the low-glucose alarm settings in the same way as the high-alarm screen, but with a single
 * threshold. onCreateView inflates a themed layout into a LowAlarmBinding and fails fast on any
 * missing view. onViewCreated loads PatientSettings, shows the unit and the low threshold, and
 * wires the listeners. The sound, vibrate and master toggles each reload settings, change one flag
 * and save. The master toggle also enables or disables the other two boxes, and tapping the label
 * opens a BgLimitPickerDialog bound to the value text.
 */
package app.ui.alert;

import melsatro.co.uk.infinivocgm.models.auth.PatientSettings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.cgm.ble.task.PreferenceUtils;
import app.export.excel.GlucoseFormatter;
import app.logbook.BgLimitPickerDialog;

import app.cgm.client.core.databinding.LowAlarmBinding;

import com.infinovo.android.R;

public class LowAlarmFragment extends Fragment {
    /**
     * Holds the last copy loaded from preferences. Each listener replaces it with a fresh load
     * before saving.
     */
    public PatientSettings settings;
    public LowAlarmBinding binding;
    /**
     * Holds the most recently opened picker. Each tap on the label replaces it.
     */
    public BgLimitPickerDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        Context contextThemeWrapper = new ContextThemeWrapper(activity, R.style.StartupStyle);
        // The cloned inflater applies the StartupStyle theme to the layout in place of the
        // activity's own theme.
        inflater = inflater.cloneInContext(contextThemeWrapper);
        View view = inflater.inflate(R.layout.fragment_low_alarm_setting, null, false);
        // id is advanced before each lookup, so a null result leads to an exception naming exactly
        // that view's resource.
        int id = R.id.low_alarm_lable;
        TextView lowAlarmLable = view.findViewById(R.id.low_alarm_lable);
        if (lowAlarmLable != null) {
            id = R.id.low_alarm_value;
            TextView lowAlarmValue = view.findViewById(R.id.low_alarm_value);
            if (lowAlarmValue != null) {
                id = R.id.note_all_checkBox;
                SwitchCompat noteAllCheckBox = view.findViewById(R.id.note_all_checkBox);
                if (noteAllCheckBox != null) {
                    id = R.id.note_sound_checkBox;
                    CheckBox noteSoundCheckBox = view.findViewById(R.id.note_sound_checkBox);
                    if (noteSoundCheckBox != null) {
                        id = R.id.note_vibrate_checkBox;
                        CheckBox noteVibrateCheckBox = view.findViewById(R.id.note_vibrate_checkBox);
                        if (noteVibrateCheckBox != null) {

                            // Requires the layout root to be a ScrollView; any other root type
                            // would throw ClassCastException.
                            this.binding = new LowAlarmBinding((ScrollView) view, lowAlarmLable, lowAlarmValue, noteAllCheckBox, noteSoundCheckBox, noteVibrateCheckBox);

                            return ((ScrollView) view);
                        }
                    }
                }
            }
        }

        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Resets both boxes to the stored low-alarm flags and sets their enabled state from enabled. A
     * disabled box keeps its check state, so the settings field must be loaded first.
     */
    public final void updateSwitchStates(boolean enabled) {
        binding.noteSoundCheckBox.setChecked(settings.lowalarmsSoundEnabled == 1);
        binding.noteVibrateCheckBox.setChecked(settings.lowalarmsVibrateEnabled == 1);
        binding.noteVibrateCheckBox.setEnabled(enabled);
        binding.noteSoundCheckBox.setEnabled(enabled);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The check states are applied before any listener is attached, so loading the screen does
        // not trigger a save.
        settings = PreferenceUtils.getPatientSettings(getContext());
        binding.noteSoundCheckBox.setChecked(settings.lowalarmsSoundEnabled == 1);
        binding.noteVibrateCheckBox.setChecked(settings.lowalarmsVibrateEnabled == 1);
        binding.noteAllCheckBox.setChecked(settings.lowalarmAllSwitchStatus == 1);
        updateSwitchStates(settings.lowalarmAllSwitchStatus == 1);

        // unitsOfMeasure 0 shows the mmol_L string and any other value shows mg_dL, appended in
        // full-width parentheses.
        String unitString = settings.unitsOfMeasure == 0 ? getResources().getString(R.string.mmol_L) : getResources().getString(R.string.mg_dL);
        binding.lowAlarmLable.setText(getResources().getString(R.string.low_alarm_value_lable_content) + "（" + unitString + "）");

        String strValue;
        // The text is fixed to "70" only when lowThreshold is exactly 3.9f and unitsOfMeasure is
        // not 0. For example, 3.9f with unitsOfMeasure 0, or any other threshold, goes through
        // ThresholdFormatter.
        if (settings.lowThreshold == 3.9f && settings.unitsOfMeasure != 0) {
            strValue = "70";
        } else {
            strValue = new GlucoseFormatter.ThresholdFormatter(getContext(), settings.lowThreshold).format(false);
        }
        binding.lowAlarmValue.setText(strValue);

        // The picker is bound to lowAlarmValue and passes 0, while the high-alarm screen passes 1
        // and 2. It opens from the label.
        binding.lowAlarmLable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new BgLimitPickerDialog(getContext(), binding.lowAlarmValue, 0, false);
                dialog.show();
            }
        });

        binding.noteSoundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener reloads before changing one flag, so it saves on top of the latest
                // stored settings, not the copy from onViewCreated.
                settings = PreferenceUtils.getPatientSettings(getContext());
                settings.lowalarmsSoundEnabled = isChecked ? 1 : 0;
                saveSettings(LowAlarmFragment.this, settings);
            }
        });
        binding.noteVibrateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings = PreferenceUtils.getPatientSettings(getContext());
                settings.lowalarmsVibrateEnabled = isChecked ? 1 : 0;
                saveSettings(LowAlarmFragment.this, settings);
            }
        });

        binding.noteAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the master state and then enables or disables the two boxes at once.
                // Their checked values and stored flags are left unchanged.
                settings = PreferenceUtils.getPatientSettings(getContext());
                settings.lowalarmAllSwitchStatus = isChecked ? 1 : 0;
                updateSwitchStates(isChecked);
                PatientSettings var = settings;
                PreferenceUtils.savePatientSettings(getContext(), var);

            }
        });

    }

    /**
     * Saves through the fragment's context, so the fragment must be attached for getContext() to
     * be non-null.
     */
    public static void saveSettings(LowAlarmFragment activity, PatientSettings settings) {
        PreferenceUtils.savePatientSettings(activity.getContext(), settings);
    }

}
