/*
 * Shows a picker dialog for one glucose limit, low, high or high alarm, chosen by limitType. The
 * constructor loads the patient settings and builds the options in the stored unit. It then
 * preselects the option matching the current threshold and tints the divider. Each picker change
 * converts the choice to mmol/L when needed and writes it into the shared settings. It then logs
 * the operation on the io scheduler, updates the caller's TextView and saves the settings. The
 * high limit's options are capped by the current high alarm, and the high alarm's options start at
 * the current high limit.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.GNumberPicker;
import melsatro.co.uk.infinivocgm.models.auth.AlarmOpterateLogModel;
import melsatro.co.uk.infinivocgm.models.auth.PatientSettings;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.infinovo.android.R;

import androidx.core.content.ContextCompat;

import app.cgm.ble.task.PreferenceUtils;
import app.export.excel.GlucoseFormatter;

import java.lang.reflect.Field;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class BgLimitPickerDialog extends Dialog {

    /**
     * Loaded once in the constructor and changed in place by the listener, which saves it after
     * every selection.
     */
    public PatientSettings settings;
    /**
     * Filled as a side effect of addDataValues. The picker's range and labels and the listener's
     * parsing all read this array, so it must be built before the picker is set up.
     */
    public String[] options = new String[0];

    // limitType: 0 = low limit, 1 = high limit, 2 = high alarm limit
    public BgLimitPickerDialog(Context context, final TextView valueView, final int limitType, final boolean withUnit) {
        super(context, R.style.InfinovoDialog);
        setContentView(R.layout.select_bgreading_limit_dialog_layout);
        GNumberPicker unitNumPicker = findViewById(R.id.limit_value_picker);
        TextView limitLable = findViewById(R.id.alert_title_lable);
        TextView limitUnitLable = findViewById(R.id.limit_unit_lable);

        settings = PreferenceUtils.getPatientSettings(getContext());
        limitUnitLable.setText(settings.unitsOfMeasure == 0 ? context.getResources().getString(R.string.mmol_L) : context.getResources().getString(R.string.mg_dL));

        String[] data = addDataValues(settings, limitType);
        int currentIndex = 0;
        String value;

        if (limitType == 1) {

            limitLable.setText(context.getResources().getString(R.string.settings_high_limit));
            // The current value is formatted the same way as the options so indexOf can find it.
            // For mmol/L a threshold of 10.0 gives "10.0". For mg/dL it is the ceiling of 18 times
            // the threshold, so 10.0 gives "180".
            value = settings.unitsOfMeasure == 0 ? Math.round(settings.highThreshold * 10) / 10.0F + "" : String.valueOf(GlucoseFormatter.roundToInt(Math.ceil(18f * settings.highThreshold)));
            currentIndex = Arrays.asList(data).indexOf(value);
        } else if (limitType == 0) {
            limitLable.setText(context.getResources().getString(R.string.settings_low_limit));
            // A low threshold of exactly 3.9 is shown as 70 because the general formula gives
            // ceil(18 x 3.9f) = 71 in float arithmetic.
            value = settings.unitsOfMeasure == 0 ? Math.round(settings.lowThreshold * 10) / 10.0F + "" : settings.lowThreshold == 3.9f ? "70" : String.valueOf(GlucoseFormatter.roundToInt(Math.ceil(18f * settings.lowThreshold)));
            currentIndex = Arrays.asList(data).indexOf(value);
        } else if (limitType == 2) {
            limitLable.setText(context.getResources().getString(R.string.settings_high_alarm));
            value = settings.unitsOfMeasure == 0 ? Math.round(settings.highThresholdAlarm * 10) / 10.0F + "" : String.valueOf(GlucoseFormatter.roundToInt(Math.ceil(18f * settings.highThresholdAlarm)));
            currentIndex = Arrays.asList(data).indexOf(value);
        }
        // Indices run from 0 to options.length - 1 and show the option strings, so the picker's
        // value is an index into options.
        unitNumPicker.setMaxValue(options.length - 1);
        unitNumPicker.setDisplayedValues(options);
        unitNumPicker.setMinValue(0);
        unitNumPicker.setValue(currentIndex);
        unitNumPicker.setDescendantFocusability(GNumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Tint the picker's selection divider through reflection
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        // Only the first field named mSelectionDivider is replaced. If no such field exists
        // nothing changes, and a failed set is printed while the default divider stays.
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    int color = ContextCompat.getColor(getContext(), R.color.colorPrimary);
                    Drawable colorDrawable = new ColorDrawable(color);
                    pf.set(unitNumPicker, colorDrawable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }

        unitNumPicker.setWrapSelectorWheel(true);
        unitNumPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The defaults are the low-limit codes. The branches below give 2/21 for low, 3/31
                // for high and 3/32 for high alarm.
                int opreatype = 2;
                int operatesecondtype = 21;

                float bgAlarmLimitValue = Float.valueOf(options[newVal]);

                // mg/dL selections are stored as mmol/L
                if (settings.unitsOfMeasure == 1){
                    // Locale.US keeps a dot as the decimal separator so Double.valueOf can parse
                    // the text, and grouping size 0 keeps separators out of values such as 2222.2.
                    DecimalFormat df = (DecimalFormat)DecimalFormat.getInstance(Locale.US);
                    df.setMaximumFractionDigits(1);
                    df.setGroupingSize(0);
                    df.setRoundingMode(RoundingMode.FLOOR);
                    // For 120 mg/dL: 120 x 100 / 18 is 666.66, floored to 666.6, then divided by
                    // 100 to give 6.666.
                    bgAlarmLimitValue=  (float)(Double.valueOf(df.format(bgAlarmLimitValue*100/18)) / (double)100);
                }

                if (limitType == 1) {
                    settings.highThreshold = bgAlarmLimitValue;
                    opreatype = 3;
                    operatesecondtype = 31;
                } else if (limitType == 0) {
                    settings.lowThreshold = bgAlarmLimitValue;
                    opreatype = 2;
                    operatesecondtype = 21;
                } else if (limitType == 2) {
                    settings.highThresholdAlarm = bgAlarmLimitValue;
                    opreatype = 3;
                    operatesecondtype = 32;
                }


                AlarmOpterateLogModel model = new AlarmOpterateLogModel();
                model.timestamp = System.currentTimeMillis();
                model.opDateTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(System.currentTimeMillis());
                model.operate_type = opreatype + "";
                model.operate_second_type = operatesecondtype + "";
                model.operate_value = bgAlarmLimitValue;
                model.synced = 0;
                // The log insert runs on the io scheduler without being awaited, so the text
                // update and the save below do not wait for it.
                io.reactivex.Observable.fromCallable(new InsertAlarmLogTask(BgLimitPickerDialog.this, model))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe();


                valueView.setText(new GlucoseFormatter.ThresholdFormatter(getContext(), bgAlarmLimitValue).format(withUnit));
                // Saving on every change stores each value as soon as it is scrolled to.
                PreferenceUtils.savePatientSettings(context, settings);


            }
        });

    }

    /**
     * Builds options in steps of 0.1 mmol/L or 1 mg/dL, stores them in options and returns the
     * same array. Any other limitType gives an empty array.
     */
    private String[] addDataValues(PatientSettings patientSettings, int limitType) {
        ArrayList<String> data = new ArrayList<>();
        if (limitType == 0) {
            if (patientSettings.unitsOfMeasure == 0) {
                // Low limit: 3.3 to 5.6 mmol/L (24 entries) or 60 to 101 mg/dL (42 entries).
                for (int i = 33; i <= 56; i = i + 1) {
                    data.add(i / 10.0F + "");
                }
            } else {
                for (int m = 60; m <= 101; m = m + 1) {
                    data.add(m + "");
                }
            }
        } else if (limitType == 1) {
            if (patientSettings.unitsOfMeasure == 0) {
                // With a high alarm of 10.0 this gives 6.7 to 10.0 (34 entries), or 121 to 180
                // mg/dL (60 entries).
                for (int i = 67; i <= (int) (patientSettings.highThresholdAlarm * 10); i = i + 1) {
                    data.add(i / 10.0F + "");
                }
            } else {
                for (int m = 121; m <= ((int) GlucoseFormatter.roundToInt(Math.ceil(18f * patientSettings.highThresholdAlarm))); m = m + 1) {
                    data.add(m + "");
                }
            }
        } else if (limitType == 2) {
            if (patientSettings.unitsOfMeasure == 0) {
                // The high alarm runs from the current high limit up to 22.2 mmol/L or 400 mg/dL.
                for (int i = (int) (patientSettings.highThreshold * 10); i <= 222; i = i + 1) {
                    data.add(i / 10.0F + "");
                }
            } else {
                for (int m = ((int) GlucoseFormatter.roundToInt(Math.ceil(18f * patientSettings.highThreshold))); m <= 400; m = m + 1) {
                    data.add(m + "");
                }
            }

        }
        options = data.toArray(new String[data.size()]);
        return options;
    }


}
