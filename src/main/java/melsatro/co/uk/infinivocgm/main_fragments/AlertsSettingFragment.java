/*
 * Shows and edits the patient's alert settings. onCreateView inflates the layout and binds its
 * views. onActivityCreated loads one PatientSettings object, fills the checkboxes and the four
 * formatted thresholds from it, and then attaches the listeners. Each checkbox listener changes
 * that shared object and saves the whole object at once through saveSettings. The master switch
 * also enables or disables the sound and vibrate boxes through updateSwitches. onActivityCreated
 * uses binding, so it must run after onCreateView; the threshold picker dialog is kept in a field
 * so onDestroyView can dismiss it.
 */
package melsatro.co.uk.infinivocgm.main_fragments;

import melsatro.co.uk.infinivocgm.models.auth.PatientSettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import app.cgm.ble.task.PreferenceUtils;
import cgm.app.core.common.databinding.AlertsSettingBinding;
import app.logbook.BgLimitPickerDialog;
import app.export.excel.GlucoseFormatter;

import com.infinovo.android.R;

public class AlertsSettingFragment extends Fragment {

    /**
     * Set in onCreateView and set to null in onDestroyView, so any code that reads it must run
     * while the view exists.
     */
    public AlertsSettingBinding binding;
    /**
     * Loaded once in onActivityCreated and shared by all listeners; every change edits this one
     * object and then saves it in full, so other fields are saved with their values as loaded.
     */
    public PatientSettings settings;
    /**
     * Holds the picker opened most recently. Each label click replaces it, so onDestroyView can
     * reach only the last one.
     */
    public BgLimitPickerDialog thresholdDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent and not attached, so the container's layout params are not
        // applied. The root is later cast to ScrollView, so the layout's root must be one or a
        // ClassCastException follows.
        View view = inflater.inflate(R.layout.fragment_alerts_setting, null, false);
        // Binds every view of the layout; the first one missing is reported
        int missingId = R.id.alarm_all_checkbox_group;
        // missingId is updated before each lookup. If a lookup returns null, the nested ifs fall
        // through to the throw with that id. For example, if high_limit_value is missing,
        // missingId was set to it just before its lookup and that name is reported.
        LinearLayout alarmAllCheckboxGroup = (LinearLayout) view.findViewById(R.id.alarm_all_checkbox_group);
        if (alarmAllCheckboxGroup != null) {
            missingId = R.id.alarm_sound_switch_group;
            LinearLayout alarmSoundSwitchGroup = (LinearLayout) view.findViewById(R.id.alarm_sound_switch_group);
            if (alarmSoundSwitchGroup != null) {
                missingId = R.id.alarm_sound_vibrate_checkbox_group;
                LinearLayout alarmSoundVibrateCheckboxGroup = (LinearLayout) view.findViewById(R.id.alarm_sound_vibrate_checkbox_group);
                if (alarmSoundVibrateCheckboxGroup != null) {
                    missingId = R.id.high_Alarm_limit_lable;
                    TextView highAlarmLimitLable = (TextView) view.findViewById(R.id.high_Alarm_limit_lable);
                    if (highAlarmLimitLable != null) {
                        missingId = R.id.high_alarm_limit_value;
                        TextView highAlarmLimitValue = (TextView) view.findViewById(R.id.high_alarm_limit_value);
                        if (highAlarmLimitValue != null) {
                            missingId = R.id.high_limit_lable;
                            TextView highLimitLable = (TextView) view.findViewById(R.id.high_limit_lable);
                            if (highLimitLable != null) {
                                missingId = R.id.high_limit_value;
                                TextView highLimitValue = (TextView) view.findViewById(R.id.high_limit_value);
                                if (highLimitValue != null) {
                                    missingId = R.id.high_low_limit_title;
                                    TextView highLowLimitTitle = (TextView) view.findViewById(R.id.high_low_limit_title);
                                    if (highLowLimitTitle != null) {
                                        missingId = R.id.low__limit_lable;
                                        TextView lowLimitLable = (TextView) view.findViewById(R.id.low__limit_lable);
                                        if (lowLimitLable != null) {
                                            missingId = R.id.low_limit_value;
                                            TextView lowLimitValue = (TextView) view.findViewById(R.id.low_limit_value);
                                            if (lowLimitValue != null) {
                                                missingId = R.id.note_all_checkBox;
                                                SwitchCompat noteAllCheckBox = (SwitchCompat) view.findViewById(R.id.note_all_checkBox);
                                                if (noteAllCheckBox != null) {
                                                    missingId = R.id.note_sound_checkBox;
                                                    CheckBox noteSoundCheckBox = (CheckBox) view.findViewById(R.id.note_sound_checkBox);
                                                    if (noteSoundCheckBox != null) {
                                                        missingId = R.id.note_vibrate_checkBox;
                                                        CheckBox noteVibrateCheckBox = (CheckBox) view.findViewById(R.id.note_vibrate_checkBox);
                                                        if (noteVibrateCheckBox != null) {
                                                            missingId = R.id.urgent_low_lable;
                                                            TextView urgentLowLable = (TextView) view.findViewById(R.id.urgent_low_lable);
                                                            if (urgentLowLable != null) {
                                                                missingId = R.id.urgent_low_value;
                                                                TextView urgentLowValue = (TextView) view.findViewById(R.id.urgent_low_value);
                                                                if (urgentLowValue != null) {
                                                                    ScrollView root = (ScrollView) view;
                                                                    binding = new AlertsSettingBinding(root, alarmAllCheckboxGroup,
                                                                            alarmSoundSwitchGroup, alarmSoundVibrateCheckboxGroup,
                                                                            highAlarmLimitLable, highAlarmLimitValue, highLimitLable,
                                                                            highLimitValue, highLowLimitTitle, lowLimitLable,
                                                                            lowLimitValue, noteAllCheckBox, noteSoundCheckBox,
                                                                            noteVibrateCheckBox, urgentLowLable, urgentLowValue);
                                                                    return root;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName gives the full
        // package:type/name form of the missing id.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    @Override
    public void onDestroyView() {
        // A dialog still showing holds a TextView from this view, so it is dismissed before the
        // view is released.
        if (thresholdDialog != null && thresholdDialog.isShowing()) {
            thresholdDialog.dismiss();
        }
        thresholdDialog = null;
        // Releasing the binding drops the references to the destroyed view hierarchy.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must come before updateSwitches and the setChecked calls below, because they all read
        // settings.
        settings = PreferenceUtils.loadPatientSettings(requireContext());
        // The stored flags are ints: 1 means on and any other value means off. These calls run
        // before the listeners are attached further down, so filling the boxes does not trigger a
        // save.
        binding.noteSoundCheckBox.setChecked(settings.alarmsSoundEnabled == 1);
        binding.noteVibrateCheckBox.setChecked(settings.alarmsVibrateEnabled == 1);
        binding.noteAllCheckBox.setChecked(settings.alarmAllSwitchStatus == 1);
        // Sets the child boxes' enabled state from the master flag; with the master off, sound and
        // vibrate keep their stored values but the user can't change them.
        updateSwitches(settings.alarmAllSwitchStatus == 1);

        // Each threshold gets its own formatter from the stored value, and all four are formatted
        // the same way with format(true).
        GlucoseFormatter.ThresholdFormatter formatter = new GlucoseFormatter.ThresholdFormatter(requireContext(),
                settings.urgentLowThreshold);
        binding.urgentLowValue.setText(formatter.format(true));

        GlucoseFormatter.ThresholdFormatter lowFormatter = new GlucoseFormatter.ThresholdFormatter(requireContext(),
                settings.lowThreshold);
        binding.lowLimitValue.setText(lowFormatter.format(true));

        GlucoseFormatter.ThresholdFormatter highFormatter = new GlucoseFormatter.ThresholdFormatter(requireContext(),
                settings.highThreshold);
        binding.highLimitValue.setText(highFormatter.format(true));

        GlucoseFormatter.ThresholdFormatter highAlarmFormatter = new GlucoseFormatter.ThresholdFormatter(requireContext(),
                settings.highThresholdAlarm);
        binding.highAlarmLimitValue.setText(highAlarmFormatter.format(true));

        // Limit type passed to the dialog: 0 low, 1 high, 2 high alarm
        binding.lowLimitLable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new dialog around the matching value TextView and stores it
                // in thresholdDialog, so onDestroyView can dismiss it.
                thresholdDialog = new BgLimitPickerDialog(requireContext(), binding.lowLimitValue, 0,
                        true);
                thresholdDialog.show();
            }
        });

        binding.highLimitLable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thresholdDialog = new BgLimitPickerDialog(requireContext(), binding.highLimitValue, 1,
                        true);
                thresholdDialog.show();
            }
        });

        binding.highAlarmLimitLable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thresholdDialog = new BgLimitPickerDialog(requireContext(), binding.highAlarmLimitValue, 2,
                        true);
                thresholdDialog.show();
            }
        });

        binding.noteSoundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Converts the boolean back to the 1/0 int form before saving.
                settings.alarmsSoundEnabled = isChecked ? 1 : 0;
                saveSettings(AlertsSettingFragment.this, settings);
            }
        });

        binding.noteVibrateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.alarmsVibrateEnabled = isChecked ? 1 : 0;
                saveSettings(AlertsSettingFragment.this, settings);
            }
        });

        binding.noteAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Order matters: the flag is stored first, then updateSwitches syncs the child
                // boxes, then everything is saved. The children are set to their already stored
                // values, and CompoundButton only notifies a listener on a real change, so their
                // listeners do not fire here.
                settings.alarmAllSwitchStatus = isChecked ? 1 : 0;
                updateSwitches(isChecked);
                saveSettings(AlertsSettingFragment.this, settings);
            }
        });
    }

    /**
     * The checked states come from settings, not from the parameter; isChecked only decides
     * whether the two child boxes can be used.
     */
    public final void updateSwitches(boolean isChecked) {
        binding.noteSoundCheckBox.setChecked(settings.alarmsSoundEnabled == 1);
        binding.noteVibrateCheckBox.setChecked(settings.alarmsVibrateEnabled == 1);
        binding.noteVibrateCheckBox.setEnabled(isChecked);
        binding.noteSoundCheckBox.setEnabled(isChecked);
    }

    /**
     * Static helper that takes the fragment only for its context; requireContext throws
     * IllegalStateException if the fragment is not attached.
     */
    public static void saveSettings(AlertsSettingFragment fragment, PatientSettings settings) {
        PreferenceUtils.savePatientSettings(fragment.requireContext(), settings);
    }

}
