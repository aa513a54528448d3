/*
 * Holds the twenty-seven views of the settings screen as final fields, each set once in the
 * constructor, with the ScrollView root returned by getRoot. It has no behaviour of its own, so
 * all reading and writing of settings happens in the code that uses these fields.
 */
package app.cgm.client.core.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Views of layout fragment_alarms_and_alert_setting, looked up by AlarmsAndAlertSettingFragment.
 */
public final class AlarmSettingBinding implements ViewBinding {
    public final ScrollView root;
    public final TextView highAlarmLable;
    public final ConstraintLayout highAlarmLayout;
    public final TextView highAlarmValue;
    public final TextView highLimitLable;
    public final TextView highLimitValue;
    /**
     * highNoteAllCheckBox is a SwitchCompat, while the sound and vibrate fields next to it are
     * CheckBox, so listeners and casts must match each type.
     */
    public final SwitchCompat highNoteAllCheckBox;
    public final CheckBox highNoteSoundCheckBox;
    public final CheckBox highNoteVibrateCheckBox;
    public final ConstraintLayout layoutHighValue;
    public final TextView lowAlarmLable;
    public final ConstraintLayout lowAlarmLayout;
    public final TextView lowAlarmValue;
    /**
     * The low group mirrors the high one: a SwitchCompat plus sound and vibrate CheckBoxes.
     */
    public final SwitchCompat lowNoteAllCheckBox;
    public final CheckBox lowNoteSoundCheckBox;
    public final CheckBox lowNoteVibrateCheckBox;
    /**
     * noteSensorFaultCheckBox, threeAlertCheckBox and urgentLowNoteAllCheckBox are also
     * SwitchCompat, not CheckBox.
     */
    public final SwitchCompat noteSensorFaultCheckBox;
    /**
     * The two unit RadioButtons are kept as fields alongside unitRadioGroup, so code can check one
     * directly without searching the group.
     */
    public final RadioButton radioMg;
    public final RadioButton radioMmol;
    public final TextView sensorFaultNoticeLable;
    public final SwitchCompat threeAlertCheckBox;
    public final TextView threeNotyLable;
    public final RadioGroup unitRadioGroup;
    public final TextView urgentLowAlarmLable;
    public final TextView urgentLowAlarmSwitchLable;
    public final TextView urgentLowAlarmValue;
    public final SwitchCompat urgentLowNoteAllCheckBox;

    /**
     * Takes root first and then the other views in alphabetical order of their fields: 27
     * arguments with long runs of one type, so a misplaced argument compiles yet binds the wrong
     * view; nothing is checked for null.
     */
    public AlarmSettingBinding(ScrollView root, TextView highAlarmLable,
                               ConstraintLayout highAlarmLayout, TextView highAlarmValue,
                               TextView highLimitLable, TextView highLimitValue,
                               SwitchCompat highNoteAllCheckBox, CheckBox highNoteSoundCheckBox,
                               CheckBox highNoteVibrateCheckBox, ConstraintLayout layoutHighValue,
                               TextView lowAlarmLable, ConstraintLayout lowAlarmLayout,
                               TextView lowAlarmValue, SwitchCompat lowNoteAllCheckBox,
                               CheckBox lowNoteSoundCheckBox, CheckBox lowNoteVibrateCheckBox,
                               SwitchCompat noteSensorFaultCheckBox, RadioButton radioMg,
                               RadioButton radioMmol, TextView sensorFaultNoticeLable,
                               SwitchCompat threeAlertCheckBox, TextView threeNotyLable,
                               RadioGroup unitRadioGroup, TextView urgentLowAlarmLable,
                               TextView urgentLowAlarmSwitchLable, TextView urgentLowAlarmValue,
                               SwitchCompat urgentLowNoteAllCheckBox) {
        this.root = root;
        this.highAlarmLable = highAlarmLable;
        this.highAlarmLayout = highAlarmLayout;
        this.highAlarmValue = highAlarmValue;
        this.highLimitLable = highLimitLable;
        this.highLimitValue = highLimitValue;
        this.highNoteAllCheckBox = highNoteAllCheckBox;
        this.highNoteSoundCheckBox = highNoteSoundCheckBox;
        this.highNoteVibrateCheckBox = highNoteVibrateCheckBox;
        this.layoutHighValue = layoutHighValue;
        this.lowAlarmLable = lowAlarmLable;
        this.lowAlarmLayout = lowAlarmLayout;
        this.lowAlarmValue = lowAlarmValue;
        this.lowNoteAllCheckBox = lowNoteAllCheckBox;
        this.lowNoteSoundCheckBox = lowNoteSoundCheckBox;
        this.lowNoteVibrateCheckBox = lowNoteVibrateCheckBox;
        this.noteSensorFaultCheckBox = noteSensorFaultCheckBox;
        this.radioMg = radioMg;
        this.radioMmol = radioMmol;
        this.sensorFaultNoticeLable = sensorFaultNoticeLable;
        this.threeAlertCheckBox = threeAlertCheckBox;
        this.threeNotyLable = threeNotyLable;
        this.unitRadioGroup = unitRadioGroup;
        this.urgentLowAlarmLable = urgentLowAlarmLable;
        this.urgentLowAlarmSwitchLable = urgentLowAlarmSwitchLable;
        this.urgentLowAlarmValue = urgentLowAlarmValue;
        this.urgentLowNoteAllCheckBox = urgentLowNoteAllCheckBox;
    }

    /**
     * Returning ScrollView rather than View lets callers scroll or attach the root without a cast.
     */
    @Override
    public ScrollView getRoot() {
        return root;
    }
}
