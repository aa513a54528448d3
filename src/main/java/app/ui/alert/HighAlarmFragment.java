/*
 * Edits the high-glucose alarm settings. onCreateView inflates a themed layout and wraps its eight
 * widgets in a HighAlarmBinding, failing fast if any is missing. onViewCreated loads
 * PatientSettings through PreferenceUtils, shows the unit and both formatted thresholds, and then
 * attaches listeners. Each toggle listener reloads the settings from preferences, changes one flag
 * and saves them, so preferences hold the current state. The master switch also enables or
 * disables the sound and vibrate boxes through updateSwitchStates, and tapping the value rows
 * opens a BgLimitPickerDialog bound to the matching TextView.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.cgm.ble.task.PreferenceUtils;
import app.export.excel.GlucoseFormatter;
import app.logbook.BgLimitPickerDialog;

import app.cgm.client.core.databinding.HighAlarmBinding;

import com.infinovo.android.R;

public class HighAlarmFragment extends Fragment {
    /**
     * Holds the last copy loaded from preferences. Each listener replaces it with a fresh load
     * before changing and saving it.
     */
    public PatientSettings settings;
    public HighAlarmBinding binding;
    /**
     * Holds the most recently opened picker. Each tap creates a new dialog and overwrites this
     * reference.
     */
    public BgLimitPickerDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        // The cloned inflater applies the StartupStyle theme to the layout in place of the
        // activity's own theme.
        Context contextThemeWrapper = new ContextThemeWrapper(activity, R.style.StartupStyle);
        inflater = inflater.cloneInContext(contextThemeWrapper);
        // The parent is null, so no layout params come from the container. The fragment manager
        // attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_high_reading, null, false);
        // id always holds the resource being looked up. It is advanced before each lookup, so when
        // a lookup returns null the exception below names that view.
        int id = R.id.high_alarm_lable;
        TextView highAlarmLable = view.findViewById(R.id.high_alarm_lable);
        if (highAlarmLable != null) {
            id = R.id.high_alarm_value;
            TextView highAlarmValue = view.findViewById(R.id.high_alarm_value);
            if (highAlarmValue != null) {
                id = R.id.high_limit_lable;
                TextView highLimitLable = view.findViewById(R.id.high_limit_lable);
                if (highLimitLable != null) {
                    id = R.id.high_limit_value;
                    TextView highLimitValue = view.findViewById(R.id.high_limit_value);
                    if (highLimitValue != null) {
                        id = R.id.layout_high_value;
                        ConstraintLayout layoutHighValue = view.findViewById(R.id.layout_high_value);
                        if (layoutHighValue != null) {
                            id = R.id.note_all_checkBox;
                            SwitchCompat noteAllCheckBox = view.findViewById(R.id.note_all_checkBox);
                            if (noteAllCheckBox != null) {
                                id = R.id.note_sound_checkBox;
                                CheckBox noteSoundCheckBox = view.findViewById(R.id.note_sound_checkBox);
                                if (noteSoundCheckBox != null) {
                                    id = R.id.note_vibrate_checkBox;
                                    CheckBox noteVibrateCheckBox = view.findViewById(R.id.note_vibrate_checkBox);
                                    if (noteVibrateCheckBox != null) {

                                        // The cast requires the layout's root to be a ScrollView;
                                        // any other root type would throw ClassCastException here.
                                        binding = new HighAlarmBinding((ScrollView) view, highAlarmLable, highAlarmValue, highLimitLable, highLimitValue, layoutHighValue, noteAllCheckBox, noteSoundCheckBox, noteVibrateCheckBox);

                                        return ((ScrollView) view);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only when one of the lookups returned null, with id still set to that view's
        // resource.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Resets both boxes to the sound and vibrate flags in the settings field, then sets their
     * enabled state from enable. A disabled box keeps its stored check state. The settings field
     * must already be loaded before this is called.
     */
    public final void updateSwitchStates(boolean enable) {
        binding.noteSoundCheckBox.setChecked(settings.highalarmsSoundEnabled == 1);
        binding.noteVibrateCheckBox.setChecked(settings.highalarmsVibrateEnabled == 1);
        binding.noteVibrateCheckBox.setEnabled(enable);
        binding.noteSoundCheckBox.setEnabled(enable);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Settings are loaded first because updateSwitchStates and the labels below read this
        // field.
        settings = PreferenceUtils.getPatientSettings(getContext());
        // The check states are set before any listener is attached, so these initial calls do not
        // write back to preferences.
        binding.noteSoundCheckBox.setChecked(settings.highalarmsSoundEnabled == 1);
        binding.noteVibrateCheckBox.setChecked(settings.highalarmsVibrateEnabled == 1);

        binding.noteAllCheckBox.setChecked(settings.highalarmAllSwitchStatus == 1);
        updateSwitchStates(settings.highalarmAllSwitchStatus == 1);

        // unitsOfMeasure 0 selects the mmol_L string and any other value selects mg_dL. The unit
        // name is then appended to both labels in full-width parentheses.
        String unitString = settings.unitsOfMeasure == 0 ? getResources().getString(R.string.mmol_L) : getResources().getString(R.string.mg_dL);
        binding.highLimitLable.setText(getResources().getString(R.string.high_value_lable_content) + "（" + unitString + "）");
        binding.highAlarmLable.setText(getResources().getString(R.string.high_alarm_lable_content) + "（" + unitString + "）");

        // highThreshold fills the limit value and highThresholdAlarm fills the alarm value, both
        // formatted by ThresholdFormatter with format(false).
        binding.highLimitValue.setText(new GlucoseFormatter.ThresholdFormatter(getContext(), settings.highThreshold).format(false));
        binding.highAlarmValue.setText(new GlucoseFormatter.ThresholdFormatter(getContext(), settings.highThresholdAlarm).format(false));

        // The whole limit row is clickable and opens a picker bound to highLimitValue with 1. The
        // alarm picker below passes 2 and opens from the label, not from the value.
        binding.layoutHighValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new BgLimitPickerDialog(getContext(), binding.highLimitValue, 1, false);
                dialog.show();
            }
        });

        binding.highAlarmLable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new BgLimitPickerDialog(getContext(), binding.highAlarmValue, 2, false);
                dialog.show();
            }
        });

        binding.noteSoundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener reloads from preferences before changing one flag, so it saves on
                // top of the latest stored settings rather than on the fragment's older copy.
                settings = PreferenceUtils.getPatientSettings(getContext());

                settings.highalarmsSoundEnabled = isChecked ? 1 : 0;
                saveSettings(HighAlarmFragment.this, settings);

            }
        });
        binding.noteVibrateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings = PreferenceUtils.getPatientSettings(getContext());
                settings.highalarmsVibrateEnabled = isChecked ? 1 : 0;
                saveSettings(HighAlarmFragment.this, settings);
            }
        });

        binding.noteAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the master state and then enables or disables the two boxes at once.
                // Their checked values and stored flags are left as they were.
                settings = PreferenceUtils.getPatientSettings(getContext());

                settings.highalarmAllSwitchStatus = isChecked ? 1 : 0;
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
    public static void saveSettings(HighAlarmFragment activity, PatientSettings settings) {
        PreferenceUtils.savePatientSettings(activity.getContext(), settings);
    }


}
