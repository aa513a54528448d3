/*
 * Holds the top ScrollView, a text view and a GNumberPicker from one layout in fixed fields, set
 * once by the constructor.
 */
package app.cgm.client.core.databinding;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import melsatro.co.uk.infinivocgm.GNumberPicker;

/**
 * Views of layout fragment_bg_reading_unit, looked up by UnitSettingFragment.
 */
public final class UnitReadingBinding implements ViewBinding {
    public final ScrollView root;
    public final TextView selectCheckAlertTxt;
    public final GNumberPicker unitValuePicker;

    /**
     * Arguments are stored as given, by position. Each has a distinct type, so a misordering fails
     * to compile.
     */
    public UnitReadingBinding(ScrollView root, TextView selectCheckAlertTxt,
                              GNumberPicker unitValuePicker) {
        this.root = root;
        this.selectCheckAlertTxt = selectCheckAlertTxt;
        this.unitValuePicker = unitValuePicker;
    }

    @Override
    public ScrollView getRoot() {
        return root;
    }
}
