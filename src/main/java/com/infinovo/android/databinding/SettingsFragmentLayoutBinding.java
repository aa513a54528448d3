/*
 * Gives typed access to the views of the settings screen. A caller passes the inflated top view to
 * bind, which casts it to ScrollView; the private constructor then finds every other view under it
 * by id, once, and keeps each in a public final field, so later reads cost no search. getRoot
 * returns that same ScrollView.
 */
package com.infinovo.android.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import com.infinovo.android.R;

import melsatro.co.uk.infinivocgm.main_fragments.MultiPointerRangeBar;

/**
 * Views of layout settings_fragment_layout, used by SettingsFragment and its listeners.
 */
public final class SettingsFragmentLayoutBinding implements ViewBinding {
    /**
     * The view passed to bind; every other field was found inside it.
     */
    public final ScrollView root;
    public final SwitchCompat alarmSoundSwitch;
    public final LinearLayout alarmSoundSwitchGroup;
    public final LinearLayout alarmSoundVibrateCheckboxGroup;
    public final TextView alertsSettingTitle;
    public final TextView appVersionLable;
    public final TextView copyrightLable;
    public final TextView exportDataSettingsTitle;
    public final Button filePickButton;
    public final LinearLayout graphsContainer;
    public final Button initOta;
    /**
     * Typed as a custom view class; the view found under its id must be of that class or one of
     * its subclasses.
     */
    public final MultiPointerRangeBar multiPointerRangeBar;
    public final CheckBox noteSoundCheckBox;
    public final CheckBox noteVibrateCheckBox;
    public final LinearLayout otaGroup;
    public final ProgressBar progressBar;
    public final RadioButton radioMg;
    public final RadioButton radioMmol;
    public final Button restartCommsButton;
    /**
     * The four threshold labels are found by separate ids and share nothing else here.
     */
    public final TextView threshold0Value;
    public final TextView threshold1Value;
    public final TextView threshold2Value;
    public final TextView threshold3Value;
    public final TextView thresholdsTitle;
    public final TextView tranmitterandSensorTitle;
    public final Button transmitterButton;
    public final ProgressBar transmitterSpinner;
    public final RadioGroup unitRadioGroup;
    public final TextView unitsBottomTitle;
    public final TextView unitsTitle;

    /**
     * Each findViewById searches this view and its descendants. When no view carries the id, the
     * field stays null for the life of the binding. When the found view is of another class, the
     * assignment throws ClassCastException, since the generic call takes its type from the field.
     */
    private SettingsFragmentLayoutBinding(ScrollView root) {
        this.root = root;
        alarmSoundSwitch = root.findViewById(R.id.alarm_sound_switch);
        alarmSoundSwitchGroup = root.findViewById(R.id.alarm_sound_switch_group);
        alarmSoundVibrateCheckboxGroup = root.findViewById(R.id.alarm_sound_vibrate_checkbox_group);
        alertsSettingTitle = root.findViewById(R.id.alertsSettingTitle);
        appVersionLable = root.findViewById(R.id.app_version_lable);
        copyrightLable = root.findViewById(R.id.copyright_lable);
        exportDataSettingsTitle = root.findViewById(R.id.exportDataSettingsTitle);
        filePickButton = root.findViewById(R.id.file_pick_button);
        graphsContainer = root.findViewById(R.id.graphs_container);
        initOta = root.findViewById(R.id.init_ota);
        multiPointerRangeBar = root.findViewById(R.id.multi_pointer_range_bar);
        noteSoundCheckBox = root.findViewById(R.id.note_sound_checkBox);
        noteVibrateCheckBox = root.findViewById(R.id.note_vibrate_checkBox);
        otaGroup = root.findViewById(R.id.ota_group);
        progressBar = root.findViewById(R.id.progress_bar);
        radioMg = root.findViewById(R.id.radio_mg);
        radioMmol = root.findViewById(R.id.radio_mmol);
        restartCommsButton = root.findViewById(R.id.restart_comms_button);
        threshold0Value = root.findViewById(R.id.threshold0_value);
        threshold1Value = root.findViewById(R.id.threshold1_value);
        threshold2Value = root.findViewById(R.id.threshold2_value);
        threshold3Value = root.findViewById(R.id.threshold3_value);
        thresholdsTitle = root.findViewById(R.id.thresholds_title);
        tranmitterandSensorTitle = root.findViewById(R.id.tranmitterandSensorTitle);
        transmitterButton = root.findViewById(R.id.transmitter_button);
        transmitterSpinner = root.findViewById(R.id.transmitter_spinner);
        unitRadioGroup = root.findViewById(R.id.unit_radio_group);
        unitsBottomTitle = root.findViewById(R.id.units_bottom_title);
        unitsTitle = root.findViewById(R.id.units_title);
    }

    /**
     * A view that is not a ScrollView fails the cast with ClassCastException; a null view passes
     * the cast, but the first lookup in the constructor then throws NullPointerException.
     */
    public static SettingsFragmentLayoutBinding bind(View view) {
        return new SettingsFragmentLayoutBinding((ScrollView) view);
    }

    /**
     * Narrows the interface's View return type to ScrollView, so callers get scrolling methods
     * without a cast.
     */
    @Override
    public ScrollView getRoot() {
        return root;
    }
}
