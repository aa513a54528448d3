/*
 * Shows and edits the glucose alarm settings: the display unit, the high, low and urgent-low
 * thresholds, sound and vibrate toggles per alarm, a master switch per alarm, and one more alert
 * switch. onCreateView inflates the layout and gathers its views into an AlarmSettingBinding.
 * onViewCreated then loads PatientSettings from PreferenceUtils and calls bindViews, which fills
 * the views and attaches listeners. Each toggle listener reloads the stored settings, changes one
 * flag, records an operation log entry and saves the settings. Saving writes the preferences and
 * then runs SaveAlarmSettingsTask in the background; log entries are inserted on an RxJava io
 * thread.
 */
package melsatro.co.uk.infinivocgm.main_fragments;

import melsatro.co.uk.infinivocgm.models.auth.AlarmOpterateLogModel;
import melsatro.co.uk.infinivocgm.models.auth.PatientSettings;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.cgm.ble.task.PreferenceUtils;
import app.cgm.client.core.binding.AlarmSettingBinding;
import app.logbook.AlarmLogInsertTask;
import app.logbook.BgLimitPickerDialog;
import app.logbook.SaveAlarmSettingsTask;
import app.logbook.UnitSettingListener;
import app.export.excel.GlucoseFormatter;

import com.infinovo.android.R;

import androidx.appcompat.view.ContextThemeWrapper;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Objects;

/**
 * Holds the view binding, the in-memory settings copy and the last picker dialog as public fields,
 * so helpers given this fragment can reach them.
 */
public class AlarmsAndAlertSettingFragment extends Fragment {
    /**
     * Assigned in onCreateView; every other method reads views through it, so it must not be used
     * before onCreateView has returned.
     */
    public AlarmSettingBinding binding;
    /**
     * Working copy of the stored settings. onViewCreated loads it, and each listener and dialog
     * dismissal loads it again, so it is replaced often and is never kept as one long-lived
     * object.
     */
    public PatientSettings patientSettings;
    /**
     * The most recently opened threshold picker. Each click creates a new one and overwrites this
     * field.
     */
    public BgLimitPickerDialog dialog;

    /**
     * Inflates the layout and looks up each required view in turn. The first lookup that returns
     * null stops the chain and leads to the exception at the end of the method.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Cloning the inflater with a ContextThemeWrapper makes every inflated view take the
        // StartupStyle theme, whatever theme the activity itself uses.
        LayoutInflater inflater =
                layoutInflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.StartupStyle));

        // Inflated with no parent and without attaching; the fragment framework adds the returned
        // view. The layout root must be a ScrollView, because it is cast to one when the binding
        // is built.
        View inflate = inflater.inflate(R.layout.fragment_alarms_and_alert_setting, null, false);
        // i always holds the id of the lookup being tried. If, for example, high_alarm_value is
        // missing, i equals R.id.high_alarm_value when the chain falls through, and the exception
        // names that id.
        int i = R.id.high_alarm_lable;
        TextView high_alarm_lable = (TextView) inflate.findViewById(R.id.high_alarm_lable);
        if (high_alarm_lable != null) {
            i = R.id.high_alarm_layout;
            ConstraintLayout high_alarm_layout = (ConstraintLayout) inflate.findViewById(R.id.high_alarm_layout);
            if (high_alarm_layout != null) {
                i = R.id.high_alarm_value;
                TextView high_alarm_value = (TextView) inflate.findViewById(R.id.high_alarm_value);
                if (high_alarm_value != null) {
                    i = R.id.high_limit_lable;
                    TextView high_limit_lable = (TextView) inflate.findViewById(R.id.high_limit_lable);
                    if (high_limit_lable != null) {
                        i = R.id.high_limit_value;
                        TextView high_limit_value = (TextView) inflate.findViewById(R.id.high_limit_value);
                        if (high_limit_value != null) {
                            i = R.id.high_note_all_checkBox;
                            SwitchCompat high_note_all_checkBox = (SwitchCompat) inflate.findViewById(R.id.high_note_all_checkBox);
                            if (high_note_all_checkBox != null) {
                                i = R.id.high_note_sound_checkBox;
                                CheckBox high_note_sound_checkBox = (CheckBox) inflate.findViewById(R.id.high_note_sound_checkBox);
                                if (high_note_sound_checkBox != null) {
                                    i = R.id.high_note_vibrate_checkBox;
                                    CheckBox high_note_vibrate_checkBox = (CheckBox) inflate.findViewById(R.id.high_note_vibrate_checkBox);
                                    if (high_note_vibrate_checkBox != null) {
                                        i = R.id.layout_high_value;
                                        ConstraintLayout layout_high_value = (ConstraintLayout) inflate.findViewById(R.id.layout_high_value);
                                        if (layout_high_value != null) {
                                            i = R.id.low_alarm_lable;
                                            TextView low_alarm_lable = (TextView) inflate.findViewById(R.id.low_alarm_lable);
                                            if (low_alarm_lable != null) {
                                                i = R.id.low_alarm_layout;
                                                ConstraintLayout low_alarm_layout = (ConstraintLayout) inflate.findViewById(R.id.low_alarm_layout);
                                                if (low_alarm_layout != null) {
                                                    i = R.id.low_alarm_value;
                                                    TextView low_alarm_value = (TextView) inflate.findViewById(R.id.low_alarm_value);
                                                    if (low_alarm_value != null) {
                                                        i = R.id.low_note_all_checkBox;
                                                        SwitchCompat low_note_all_checkBox = (SwitchCompat) inflate.findViewById(R.id.low_note_all_checkBox);
                                                        if (low_note_all_checkBox != null) {
                                                            i = R.id.low_note_sound_checkBox;
                                                            CheckBox low_note_sound_checkBox = (CheckBox) inflate.findViewById(R.id.low_note_sound_checkBox);
                                                            if (low_note_sound_checkBox != null) {
                                                                i = R.id.low_note_vibrate_checkBox;
                                                                CheckBox low_note_vibrate_checkBox = (CheckBox) inflate.findViewById(R.id.low_note_vibrate_checkBox);
                                                                if (low_note_vibrate_checkBox != null) {
                                                                    i = R.id.note_sensor_fault_checkBox;
                                                                    SwitchCompat note_sensor_fault_checkBox = (SwitchCompat) inflate.findViewById(R.id.note_sensor_fault_checkBox);
                                                                    if (note_sensor_fault_checkBox != null) {
                                                                        i = R.id.radio_mg;
                                                                        RadioButton radio_mg = (RadioButton) inflate.findViewById(R.id.radio_mg);
                                                                        if (radio_mg != null) {
                                                                            i = R.id.radio_mmol;
                                                                            RadioButton radio_mmol = (RadioButton) inflate.findViewById(R.id.radio_mmol);
                                                                            if (radio_mmol != null) {
                                                                                i = R.id.sensor_fault_notice_lable;
                                                                                TextView sensor_fault_notice_lable = (TextView) inflate.findViewById(R.id.sensor_fault_notice_lable);
                                                                                if (sensor_fault_notice_lable != null) {
                                                                                    i = R.id.three_alert_checkBox;
                                                                                    SwitchCompat three_alert_checkBox = (SwitchCompat) inflate.findViewById(R.id.three_alert_checkBox);
                                                                                    if (three_alert_checkBox != null) {
                                                                                        i = R.id.three_noty_lable;
                                                                                        TextView three_noty_lable = (TextView) inflate.findViewById(R.id.three_noty_lable);
                                                                                        if (three_noty_lable != null) {
                                                                                            i = R.id.unit_radio_group;
                                                                                            RadioGroup unit_radio_group = (RadioGroup) inflate.findViewById(R.id.unit_radio_group);
                                                                                            if (unit_radio_group != null) {
                                                                                                i = R.id.urgent_low_alarm_lable;
                                                                                                TextView urgent_low_alarm_lable = (TextView) inflate.findViewById(R.id.urgent_low_alarm_lable);
                                                                                                if (urgent_low_alarm_lable != null) {
                                                                                                    i = R.id.urgent_low_alarm_switch_lable;
                                                                                                    TextView urgent_low_alarm_switch_lable = (TextView) inflate.findViewById(R.id.urgent_low_alarm_switch_lable);
                                                                                                    if (urgent_low_alarm_switch_lable != null) {
                                                                                                        i = R.id.urgent_low_alarm_value;
                                                                                                        TextView urgent_low_alarm_value = (TextView) inflate.findViewById(R.id.urgent_low_alarm_value);
                                                                                                        if (urgent_low_alarm_value != null) {
                                                                                                            i = R.id.urgent_low_note_all_checkBox;
                                                                                                            SwitchCompat urgent_low_note_all_checkBox = (SwitchCompat) inflate.findViewById(R.id.urgent_low_note_all_checkBox);
                                                                                                            if (urgent_low_note_all_checkBox != null) {
                                                                                                               // Reached only when all of the lookups succeeded.
                                                                                                               // The binding receives the root view and every child
                                                                                                               // in the order its constructor expects.
                                                                                                               binding = new AlarmSettingBinding((ScrollView) inflate, high_alarm_lable, high_alarm_layout, high_alarm_value, high_limit_lable, high_limit_value, high_note_all_checkBox,
                                                                                                                       high_note_sound_checkBox, high_note_vibrate_checkBox, layout_high_value, low_alarm_lable,
                                                                                                                       low_alarm_layout, low_alarm_value, low_note_all_checkBox, low_note_sound_checkBox, low_note_vibrate_checkBox, note_sensor_fault_checkBox,
                                                                                                                       radio_mg, radio_mmol, sensor_fault_notice_lable, three_alert_checkBox, three_noty_lable,
                                                                                                                       unit_radio_group, urgent_low_alarm_lable, urgent_low_alarm_switch_lable,
                                                                                                                       urgent_low_alarm_value, urgent_low_note_all_checkBox);
                                                                                                                return inflate;
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. getResourceName turns the id in i into its
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }

    /**
     * Adds nothing to Fragment's own creation.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Sets the high-alarm toggles, the high master switch and the unit radio group before
     * bindViews attaches the toggle listeners. Because of that order, these initial setChecked
     * calls log nothing and save nothing.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Loads the stored settings once. Every value shown on this screen comes from this copy.
        patientSettings = PreferenceUtils.getPatientSettings(getContext());
        binding.highNoteSoundCheckBox.setChecked(patientSettings.highalarmsSoundEnabled == 1);
        binding.highNoteVibrateCheckBox.setChecked(patientSettings.highalarmsVibrateEnabled == 1);
        binding.highNoteAllCheckBox.setChecked(patientSettings.highalarmAllSwitchStatus == 1);
        // Enables or disables the high sound and vibrate boxes to match the master switch, and
        // checks them again from the same settings.
        setHighAlarmControlsEnabled(patientSettings.highalarmAllSwitchStatus == 1);
        // A stored unitsOfMeasure of 0 selects mmol/L. Any other value, not only one particular
        // code, selects mg/dL.
        binding.unitRadioGroup.check(patientSettings.unitsOfMeasure == 0 ? R.id.radio_mmol : R.id.radio_mg);
        // The listener is attached after the initial check() call, so setting up the screen does
        // not count as the user changing the unit. The listener is given this fragment.
        binding.unitRadioGroup.setOnCheckedChangeListener(new UnitSettingListener(this));

        bindViews();

    }

    /**
     * Fills the labels and values in the current unit and installs the click and toggle listeners.
     * It reads patientSettings, so onViewCreated must load that first.
     */
    public final void bindViews() {
        // Picks the unit text shown in every label: unitsOfMeasure 0 gives the mmol_L string, and
        // anything else gives mg_dL.
        String passPhrase = patientSettings.unitsOfMeasure == 0 ? getResources().getString(R.string.mmol_L) : getResources().getString(R.string.mg_dL);

        // Each label is its base text followed by the unit in full-width parentheses, for example
        // the high-value text plus "（" + unit + "）".
        binding.highLimitLable.setText(getResources().getString(R.string.high_value_lable_content) + "（" + passPhrase + "）");

        binding.highAlarmLable.setText(getResources().getString(R.string.high_alarm_value_lable_content) + "（" + passPhrase + "）");

        // Threshold values are turned into text by GlucoseFormatter.ThresholdFormatter with the
        // screen's context, always called with false.
        binding.urgentLowAlarmValue.setText(new GlucoseFormatter.ThresholdFormatter(getContext(), patientSettings.urgentLowThreshold).format(false));

        binding.highLimitValue.setText(new GlucoseFormatter.ThresholdFormatter(getContext(), patientSettings.highThreshold).format(false));
        binding.highAlarmValue.setText(new GlucoseFormatter.ThresholdFormatter(getContext(), patientSettings.highThresholdAlarm).format(false));


        // Tapping the high-limit row opens a picker bound to highLimitValue with mode 1. The
        // high-alarm row uses mode 2 and the low row uses mode 0.
        binding.layoutHighValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog = new BgLimitPickerDialog(getContext(), binding.highLimitValue, 1, false);
                dialog.show();
                // The dismiss listener is attached after show(); it only fires later, when the
                // dialog closes.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Reloads the stored settings when the picker closes, so the next toggle
                        // starts from whatever the preferences hold by then, not from the copy
                        // loaded before the dialog opened.
                        patientSettings = PreferenceUtils.getPatientSettings(getContext());
                    }
                });
            }
        });
        binding.highAlarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog = new BgLimitPickerDialog(getContext(), binding.highAlarmValue, 2, false);
                dialog.show();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        patientSettings = PreferenceUtils.getPatientSettings(getContext());
                    }
                });
            }
        });

        // Every toggle listener follows the same steps: reload the stored settings, change one
        // flag to 1 or 0, log, then save. Reloading first means the save writes back the current
        // stored values for every other field, not an older copy.
        binding.highNoteSoundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                patientSettings = PreferenceUtils.getPatientSettings(getContext());

                // The log code is a two-digit code followed by the new state. For example,
                // checking high sound gives "34" + "1" = "341", and unchecking it gives "340".
                String op_type = "34";
                if (isChecked) {
                    patientSettings.highalarmsSoundEnabled = 1;
                    op_type += "1";
                } else {
                    patientSettings.highalarmsSoundEnabled = 0;
                    op_type += "0";
                }
                // High-alarm changes are logged under category "3", with an operation value of 0.
                logOperate(AlarmsAndAlertSettingFragment.this, "3", op_type, 0);
                saveAndSyncSettings(AlarmsAndAlertSettingFragment.this, patientSettings);
            }
        });

        binding.highNoteVibrateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                patientSettings = PreferenceUtils.getPatientSettings(getContext());

                String op_type = "35";
                if (isChecked) {
                    patientSettings.highalarmsVibrateEnabled = 1;
                    op_type += "1";
                } else {
                    patientSettings.highalarmsVibrateEnabled = 0;
                    op_type += "0";
                }
                logOperate(AlarmsAndAlertSettingFragment.this, "3", op_type, 0);
                saveAndSyncSettings(AlarmsAndAlertSettingFragment.this, patientSettings);
            }
        });


        // The master switch stores its own state and also enables or disables the high sound and
        // vibrate boxes. It does not change those two flags.
        binding.highNoteAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                patientSettings = PreferenceUtils.getPatientSettings(getContext());

                String op_type = "33";
                if (isChecked) {
                    patientSettings.highalarmAllSwitchStatus = 1;
                    // Called after the settings have been reloaded, so the boxes are checked again
                    // from the stored values while their enabled state changes.
                    setHighAlarmControlsEnabled(true);
                    op_type += "1";
                } else {
                    patientSettings.highalarmAllSwitchStatus = 0;
                    setHighAlarmControlsEnabled(false);
                    op_type += "0";
                }
                logOperate(AlarmsAndAlertSettingFragment.this, "3", op_type, 0);
                saveAndSyncSettings(AlarmsAndAlertSettingFragment.this, patientSettings);

            }
        });


        // These low-alarm values are set before the low listeners are attached further down, so
        // filling them does not log or save anything.
        binding.lowNoteSoundCheckBox.setChecked(patientSettings.lowalarmsSoundEnabled == 1);
        binding.lowNoteVibrateCheckBox.setChecked(patientSettings.lowalarmsVibrateEnabled == 1);
        binding.lowNoteAllCheckBox.setChecked(patientSettings.lowalarmAllSwitchStatus == 1);
        setLowAlarmControlsEnabled(patientSettings.lowalarmAllSwitchStatus == 1);

        binding.lowAlarmLable.setText(getResources().getString(R.string.low_alarm_value_lable_content) + "（" + passPhrase + "）");

        // the 3.9 mmol/L default is shown as 70 when mg/dL is selected
        binding.lowAlarmValue.setText(patientSettings.lowThreshold == 3.9f && patientSettings.unitsOfMeasure != 0 ? "70" : new GlucoseFormatter.ThresholdFormatter(getContext(), patientSettings.lowThreshold).format(false));

        // The low-threshold row opens the picker in mode 0, bound to lowAlarmValue. It has the
        // same reload-on-dismiss step as the high rows.
        binding.lowAlarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog = new BgLimitPickerDialog(getContext(), binding.lowAlarmValue, 0, false);
                dialog.show();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        patientSettings = PreferenceUtils.getPatientSettings(getContext());
                    }
                });
            }
        });
        // Low-alarm toggles log under category "2". The codes are 23 for sound, 24 for vibrate and
        // 22 for the master switch, each followed by 1 or 0.
        binding.lowNoteSoundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                patientSettings = PreferenceUtils.getPatientSettings(getContext());
                String op_type = "23";

                if (isChecked) {
                    patientSettings.lowalarmsSoundEnabled = 1;
                    op_type += "1";
                } else {
                    patientSettings.lowalarmsSoundEnabled = 0;
                    op_type += "0";
                }
                logOperate(AlarmsAndAlertSettingFragment.this, "2", op_type, 0);
                saveAndSyncSettings(AlarmsAndAlertSettingFragment.this, patientSettings);
            }
        });

        binding.lowNoteVibrateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                patientSettings = PreferenceUtils.getPatientSettings(getContext());
                String op_type = "24";

                if (isChecked) {
                    patientSettings.lowalarmsVibrateEnabled = 1;
                    op_type += "1";
                } else {
                    patientSettings.lowalarmsVibrateEnabled = 0;
                    op_type += "0";
                }
                logOperate(AlarmsAndAlertSettingFragment.this, "2", op_type, 0);
                saveAndSyncSettings(AlarmsAndAlertSettingFragment.this, patientSettings);
            }
        });

        // Works the same way as the high master switch, but for the low sound and vibrate boxes.
        binding.lowNoteAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                patientSettings = PreferenceUtils.getPatientSettings(getContext());

                String op_type = "22";
                if (isChecked) {
                    patientSettings.lowalarmAllSwitchStatus = 1;
                    setLowAlarmControlsEnabled(true);
                    op_type += "1";
                } else {
                    patientSettings.lowalarmAllSwitchStatus = 0;
                    setLowAlarmControlsEnabled(false);
                    op_type += "0";
                }
                logOperate(AlarmsAndAlertSettingFragment.this, "2", op_type, 0);
                saveAndSyncSettings(AlarmsAndAlertSettingFragment.this, patientSettings);
            }
        });


        // The urgent-low label gets the same unit suffix as the other labels. Its value was
        // already set near the top of this method, and it has no click handler here.
        binding.urgentLowAlarmLable.setText(getResources().getString(R.string.urgent_low_value_lable_content) + "（" + passPhrase + "）");

        // Set before the listener just below is attached, so showing the stored state does not log
        // or save anything.
        binding.threeAlertCheckBox.setChecked(patientSettings.threeSwitchStatus == 1);
        // Saves threeSwitchStatus and logs under category "4", with code "41" followed by the new
        // state, for example "411" when switched on.
        binding.threeAlertCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                patientSettings = PreferenceUtils.getPatientSettings(getContext());

                String op_type = "41";
                if (isChecked) {
                    patientSettings.threeSwitchStatus = 1;
                    op_type += "1";
                } else {
                    patientSettings.threeSwitchStatus = 0;
                    op_type += "0";
                }
                logOperate(AlarmsAndAlertSettingFragment.this, "4", op_type, 0);
                saveAndSyncSettings(AlarmsAndAlertSettingFragment.this, patientSettings);
            }
        });
    }

    /**
     * Checks the two low boxes again from patientSettings, then enables or disables both. It
     * depends on patientSettings already being loaded.
     */
    public final void setLowAlarmControlsEnabled(boolean enabled) {

        binding.lowNoteSoundCheckBox.setChecked(patientSettings.lowalarmsSoundEnabled == 1);
        binding.lowNoteVibrateCheckBox.setChecked(patientSettings.lowalarmsVibrateEnabled == 1);
        binding.lowNoteVibrateCheckBox.setEnabled(enabled);
        binding.lowNoteSoundCheckBox.setEnabled(enabled);
    }

    /**
     * Does the same as the low version, for the high sound and vibrate boxes. onViewCreated calls
     * it once, and the high master switch calls it on each change.
     */
    public final void setHighAlarmControlsEnabled(boolean enabled) {

        binding.highNoteSoundCheckBox.setChecked(patientSettings.highalarmsSoundEnabled == 1);
        binding.highNoteVibrateCheckBox.setChecked(patientSettings.highalarmsVibrateEnabled == 1);
        binding.highNoteVibrateCheckBox.setEnabled(enabled);
        binding.highNoteSoundCheckBox.setEnabled(enabled);
    }

    /**
     * Static; it takes the fragment so it can use the fragment's context and pass the fragment to
     * the task. The fragment's context is null once it is detached.
     */
    public static void saveAndSyncSettings(AlarmsAndAlertSettingFragment mContext, PatientSettings patientSettings) {

        // The preferences are written first, on the calling thread, so a reload made right after
        // this call already sees the change.
        PreferenceUtils.savePatientSettings(mContext.getContext(), (patientSettings));
        // AsyncTask.execute runs tasks on AsyncTask's serial executor, so background saves run one
        // after another, in the order they were started.
        AsyncTask.execute(new SaveAlarmSettingsTask(mContext, mContext.getContext(), (patientSettings)));

    }


    /**
     * Builds one operation log record and inserts it in the background. operate_type is the
     * category ("2", "3" or "4" on this screen), and operate_second_type is the code with its
     * state digit.
     */
    public static void logOperate(AlarmsAndAlertSettingFragment mContext, String operate_type, String operate_second_type, double operate_value) {

        // Throws at once if the fragment is null, before any record is built.
        Objects.requireNonNull(mContext);
        AlarmOpterateLogModel alarmOpterateLog=new AlarmOpterateLogModel();
        alarmOpterateLog.timestamp = System.currentTimeMillis();
        // Read separately from timestamp, so the two fields can differ by a few milliseconds. The
        // text uses the device's default locale and time zone.
        alarmOpterateLog.opDateTime=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(System.currentTimeMillis());
        alarmOpterateLog.operate_type = operate_type;
        alarmOpterateLog.operate_second_type = operate_second_type;
        alarmOpterateLog.operate_value = operate_value;
        // Every new record starts with synced set to 0.
        alarmOpterateLog.synced = 0;

        // fromCallable runs AlarmLogInsertTask when subscribed, and subscribeOn moves that work to
        // the io scheduler. With no error consumer, an exception from the task goes to
        // RxJavaPlugins' global error handler.
        Observable.fromCallable(new AlarmLogInsertTask(mContext, alarmOpterateLog)).subscribeOn(Schedulers.io()).subscribe();
    }


}
