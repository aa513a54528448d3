/*
 * Lets the user choose the glucose unit from a three-entry number picker. onCreateView inflates a
 * themed layout into a UnitReadingBinding and fails fast if the label or picker is missing.
 * onViewCreated builds the entries blank, mmol/L and mg/dL. It preselects the stored unit only
 * when the unit_setting_statue flag is set, and tints the selection divider. Each picker change
 * reloads PatientSettings, maps the index to unitsOfMeasure, updates the flag and saves. The flag
 * and unitsOfMeasure are therefore always written together.
 */
package app.ui.alert;

import melsatro.co.uk.infinivocgm.GNumberPicker;
import melsatro.co.uk.infinivocgm.models.auth.PatientSettings;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.cgm.ble.task.PreferenceUtils;

import app.cgm.client.core.databinding.UnitReadingBinding;

import com.infinovo.android.R;

import java.lang.reflect.Field;

public class UnitSettingFragment extends Fragment {
    public PatientSettings patientSettings;
    public UnitReadingBinding unitBinding;
    /**
     * Picker labels indexed by picker value: 0 is a blank entry, 1 is mmol_L and 2 is mg_dL. The
     * array stays empty until onViewCreated fills it.
     */
    public String[] unitLabels = new String[]{};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.StartupStyle);
        inflater = inflater.cloneInContext(contextThemeWrapper);
        View view = inflater.inflate(R.layout.fragment_bg_reading_unit, null, false);
        // i is advanced before each lookup, so the exception below names whichever view was not
        // found.
        int i = R.id.select_check_alert_txt;
        TextView textView = view.findViewById(R.id.select_check_alert_txt);
        if (textView != null) {
            i = R.id.unit_value_picker;
            GNumberPicker unitValuePicker = view.findViewById(R.id.unit_value_picker);
            if (unitValuePicker != null) {
                unitBinding = new UnitReadingBinding((ScrollView) view, textView, unitValuePicker);
                return ((ScrollView) view);
            }
        }

        String missingId = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        patientSettings = PreferenceUtils.getPatientSettings(getContext());
        // node 0 shows the blank entry while the flag is false. Once the flag is set,
        // unitsOfMeasure 0 maps to 1 and any other value maps to 2.
        int node = 0;
        unitLabels = new String[]{" ", getResources().getString(R.string.mmol_L), getResources().getString(R.string.mg_dL)};
        if (PreferenceUtils.getBoolean(getContext(), "unit_setting_statue", false)) {
            node = patientSettings.unitsOfMeasure == 0 ? 1 : 2;

        }

        // The range is 0 to 2, which matches the three labels. The maximum is set before
        // setDisplayedValues so that the label count fits the range.
        unitBinding.unitValuePicker.setMaxValue(unitLabels.length - 1);
        unitBinding.unitValuePicker.setDisplayedValues(unitLabels);
        unitBinding.unitValuePicker.setMinValue(0);
        unitBinding.unitValuePicker.setValue(node);
        // Blocking descendant focus keeps the picker's inner text field from taking input, so the
        // value changes only by scrolling.
        unitBinding.unitValuePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // Tint the picker's selection divider through reflection
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        // Looks for the NumberPicker field by name. If the field is not found, the loop ends and
        // the divider keeps its default look. A failure while setting it is only printed.
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    @ColorInt int color = ContextCompat.getColor(getContext(), R.color.colorPrimary);
                    pf.set(unitBinding.unitValuePicker, new ColorDrawable(color));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        // Wrapping lets the wheel scroll from mg_dL straight back to the blank entry and the
        // reverse.
        unitBinding.unitValuePicker.setWrapSelectorWheel(true);

        unitBinding.unitValuePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                patientSettings = PreferenceUtils.getPatientSettings(getContext());
                // Index 1 stores unitsOfMeasure 0 with the flag true, and index 2 stores 1 with
                // the flag true. Index 0, the blank entry, stores 2 with the flag false, so the
                // next visit preselects the blank entry again.
                if (newVal == 1) {
                    patientSettings.unitsOfMeasure = 0;
                    PreferenceUtils.putBoolean(getContext(), "unit_setting_statue", true);
                } else if (newVal != 2) {
                    patientSettings.unitsOfMeasure = 2;
                    PreferenceUtils.putBoolean(getContext(), "unit_setting_statue", false);
                } else {
                    patientSettings.unitsOfMeasure = 1;
                    PreferenceUtils.putBoolean(getContext(), "unit_setting_statue", true);
                }
                // Saves after every change, so the stored unit always matches the picker position
                // that was scrolled to last.
                PreferenceUtils.savePatientSettings(getContext(), patientSettings);
            }
        });

    }
}
