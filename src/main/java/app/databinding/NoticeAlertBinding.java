/*
 * Holds the views of a settings layout in final fields, which the constructor sets once and
 * callers read directly. getRoot hands back the top scroll view.
 */
package app.databinding;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

/**
 * Views of layout fragment_notice_alert_setting, looked up by NoticeAlertSettingsFragment.
 */
public final class NoticeAlertBinding implements ViewBinding {
    public final ScrollView root;
    public final TextView highAlarmLable;
    public final SwitchCompat noteSensorFaultCheckBox;
    public final SwitchCompat threeAlertCheckBox;
    public final TextView urgentLowAlarmLable;

    /**
     * Arguments are stored as given, with no null check. The two TextViews share a type, and so do
     * the two SwitchCompats, so a swapped pair still compiles.
     */
    public NoticeAlertBinding(ScrollView root, TextView highAlarmLable,
                              SwitchCompat noteSensorFaultCheckBox, SwitchCompat threeAlertCheckBox,
                              TextView urgentLowAlarmLable) {
        this.root = root;
        this.highAlarmLable = highAlarmLable;
        this.noteSensorFaultCheckBox = noteSensorFaultCheckBox;
        this.threeAlertCheckBox = threeAlertCheckBox;
        this.urgentLowAlarmLable = urgentLowAlarmLable;
    }

    @Override
    public ScrollView getRoot() {
        return root;
    }
}
