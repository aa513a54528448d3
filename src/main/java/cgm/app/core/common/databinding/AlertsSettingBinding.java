/*
 * Holds the views of the alerts settings layout in final fields: a label and a value text view for
 * each of four limits, a title, three container groups, one switch and two check boxes. The
 * constructor only stores them, and getRoot returns the top ScrollView.
 */
package cgm.app.core.common.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

/**
 * Views of layout fragment_alerts_setting, looked up by AlertsSettingFragment.
 */
public final class AlertsSettingBinding implements ViewBinding {
    public final ScrollView root;
    /**
     * These three are LinearLayout containers, not controls; the switch and the check boxes are
     * separate fields below.
     */
    public final LinearLayout alarmAllCheckboxGroup;
    public final LinearLayout alarmSoundSwitchGroup;
    public final LinearLayout alarmSoundVibrateCheckboxGroup;
    /**
     * Each limit has a Lable view and a Value view: high alarm limit, high, low and urgent low.
     */
    public final TextView highAlarmLimitLable;
    public final TextView highAlarmLimitValue;
    public final TextView highLimitLable;
    public final TextView highLimitValue;
    public final TextView highLowLimitTitle;
    public final TextView lowLimitLable;
    public final TextView lowLimitValue;
    public final SwitchCompat noteAllCheckBox;
    /**
     * noteSoundCheckBox and noteVibrateCheckBox are plain CheckBox, while noteAllCheckBox is a
     * SwitchCompat. Both types extend CompoundButton, so checked state is read the same way on all
     * three.
     */
    public final CheckBox noteSoundCheckBox;
    public final CheckBox noteVibrateCheckBox;
    public final TextView urgentLowLable;
    public final TextView urgentLowValue;

    /**
     * Sixteen views are passed by position and nine of them are TextView, so the compiler cannot
     * catch two of those given in swapped order. No argument is checked for null.
     */
    public AlertsSettingBinding(ScrollView root, LinearLayout alarmAllCheckboxGroup,
                                LinearLayout alarmSoundSwitchGroup,
                                LinearLayout alarmSoundVibrateCheckboxGroup,
                                TextView highAlarmLimitLable, TextView highAlarmLimitValue,
                                TextView highLimitLable, TextView highLimitValue,
                                TextView highLowLimitTitle, TextView lowLimitLable,
                                TextView lowLimitValue, SwitchCompat noteAllCheckBox,
                                CheckBox noteSoundCheckBox, CheckBox noteVibrateCheckBox,
                                TextView urgentLowLable, TextView urgentLowValue) {
        this.root = root;
        this.alarmAllCheckboxGroup = alarmAllCheckboxGroup;
        this.alarmSoundSwitchGroup = alarmSoundSwitchGroup;
        this.alarmSoundVibrateCheckboxGroup = alarmSoundVibrateCheckboxGroup;
        this.highAlarmLimitLable = highAlarmLimitLable;
        this.highAlarmLimitValue = highAlarmLimitValue;
        this.highLimitLable = highLimitLable;
        this.highLimitValue = highLimitValue;
        this.highLowLimitTitle = highLowLimitTitle;
        this.lowLimitLable = lowLimitLable;
        this.lowLimitValue = lowLimitValue;
        this.noteAllCheckBox = noteAllCheckBox;
        this.noteSoundCheckBox = noteSoundCheckBox;
        this.noteVibrateCheckBox = noteVibrateCheckBox;
        this.urgentLowLable = urgentLowLable;
        this.urgentLowValue = urgentLowValue;
    }

    @Override
    public ScrollView getRoot() {
        return root;
    }
}
