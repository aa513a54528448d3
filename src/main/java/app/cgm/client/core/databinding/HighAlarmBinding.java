/*
 * Keeps one reference to each view of the high alarm layout, so callers reach them as fields
 * instead of looking each one up. It is built once with every view already found, the public final
 * fields are read freely, and getRoot() hands back the top view where the framework wants the
 * screen's content. The class itself finds, changes or listens to nothing.
 */
package app.cgm.client.core.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Views of layout fragment_high_reading, looked up by HighAlarmFragment.
 */
public final class HighAlarmBinding implements ViewBinding {
    public final ScrollView root;
    public final TextView highAlarmLable;
    public final TextView highAlarmValue;
    public final TextView highLimitLable;
    public final TextView highLimitValue;
    public final ConstraintLayout layoutHighValue;
    public final SwitchCompat noteAllCheckBox;
    public final CheckBox noteSoundCheckBox;
    public final CheckBox noteVibrateCheckBox;

    /**
     * Each argument is stored by position with no check, so a null argument stays null in its
     * field. Four TextViews and two CheckBoxes share types, so swapping two of them still compiles
     * and binds the wrong view.
     */
    public HighAlarmBinding(ScrollView root, TextView highAlarmLable, TextView highAlarmValue,
                            TextView highLimitLable, TextView highLimitValue,
                            ConstraintLayout layoutHighValue, SwitchCompat noteAllCheckBox,
                            CheckBox noteSoundCheckBox, CheckBox noteVibrateCheckBox) {
        this.root = root;
        this.highAlarmLable = highAlarmLable;
        this.highAlarmValue = highAlarmValue;
        this.highLimitLable = highLimitLable;
        this.highLimitValue = highLimitValue;
        this.layoutHighValue = layoutHighValue;
        this.noteAllCheckBox = noteAllCheckBox;
        this.noteSoundCheckBox = noteSoundCheckBox;
        this.noteVibrateCheckBox = noteVibrateCheckBox;
    }

    /**
     * Narrowed to ScrollView, the layout's outermost view, so callers get that type without a
     * cast.
     */
    @Override
    public ScrollView getRoot() {
        return root;
    }
}
