/*
 * Holds the views of the low alarm layout as fixed public fields set in one constructor call.
 * Callers read the value text, the switch and the two check boxes straight from it. getRoot()
 * yields the top ScrollView.
 */
package app.cgm.client.core.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

/**
 * Views of layout fragment_low_alarm_setting, looked up by LowAlarmFragment.
 */
public final class LowAlarmBinding implements ViewBinding {
    public final ScrollView root;
    public final TextView lowAlarmLable;
    public final TextView lowAlarmValue;
    public final SwitchCompat noteAllCheckBox;
    public final CheckBox noteSoundCheckBox;
    public final CheckBox noteVibrateCheckBox;

    /**
     * Stored by position with no check. The two TextViews share a type, as do the two CheckBoxes,
     * so their order must match the declaration or the wrong view is bound.
     */
    public LowAlarmBinding(ScrollView root, TextView lowAlarmLable, TextView lowAlarmValue,
                           SwitchCompat noteAllCheckBox, CheckBox noteSoundCheckBox,
                           CheckBox noteVibrateCheckBox) {
        this.root = root;
        this.lowAlarmLable = lowAlarmLable;
        this.lowAlarmValue = lowAlarmValue;
        this.noteAllCheckBox = noteAllCheckBox;
        this.noteSoundCheckBox = noteSoundCheckBox;
        this.noteVibrateCheckBox = noteVibrateCheckBox;
    }

    @Override
    public ScrollView getRoot() {
        return root;
    }
}
