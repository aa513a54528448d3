/*
 * Holds the views of an alert settings layout in final fields. getRoot returns the top ScrollView,
 * narrowed from ViewBinding's View so callers need no cast.
 */
package app.databinding;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

/**
 * Views of layout fragment_urgent_low_setting, looked up by UrgentLowSettingsFragment.
 */
public final class UrgentLowBinding implements ViewBinding {
    public final ScrollView root;
    public final TextView highAlarmLable;
    public final SwitchCompat noteAllCheckBox;
    public final TextView urgentLowAlarmLabel;
    public final TextView urgentLowAlarmValue;

    /**
     * Arguments are stored as given. Three of them are TextView (highAlarmLable,
     * urgentLowAlarmLabel and urgentLowAlarmValue), so the compiler cannot catch two of them
     * passed in swapped order.
     */
    public UrgentLowBinding(ScrollView root, TextView highAlarmLable, SwitchCompat noteAllCheckBox,
                            TextView urgentLowAlarmLabel, TextView urgentLowAlarmValue) {
        this.root = root;
        this.highAlarmLable = highAlarmLable;
        this.noteAllCheckBox = noteAllCheckBox;
        this.urgentLowAlarmLabel = urgentLowAlarmLabel;
        this.urgentLowAlarmValue = urgentLowAlarmValue;
    }

    @Override
    public ScrollView getRoot() {
        return root;
    }
}
