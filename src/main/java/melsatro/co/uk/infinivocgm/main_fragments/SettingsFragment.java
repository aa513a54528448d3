/*
 * A settings screen fragment that loads the patient settings from preferences, fills in
 * thresholds, units and alarm options, and shows one of two layouts depending on the
 * "unit_set_enable" preference. onCreate takes the activity-scoped view model. onCreateView
 * inflates and binds the layout. onViewCreated fills and wires the views. onResume subscribes to
 * the service and connection streams and sets the button handlers, and onPause clears those
 * subscriptions. Checkbox changes are saved through updatePatientSettings, and onActivityResult
 * takes a picked file whose name must contain a three-part version number.
 */
package melsatro.co.uk.infinivocgm.main_fragments;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.models.auth.PatientSettings;
import melsatro.co.uk.infinivocgm.viewpager_fragments.StartupSettingsFragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import app.cgm.ble.task.PreferenceUtils;
import app.logbook.CgmServiceViewModel;
import app.logbook.BluetoothEnableListener;
import app.logbook.ConnectionProgressConsumer;
import app.logbook.NoOpDialogClickListener;
import app.logbook.SensorStatusConsumer;
import app.logbook.CgmServiceMapper;
import app.logbook.ServiceStateConsumer;
import app.logbook.SyncErrorConsumer;
import app.logbook.SyncTimestampTask;
import app.logbook.ToggleGroupClickListener;
import app.logbook.ToggleVisibilityClickListener;
import app.logbook.PollingGate;
import app.logbook.SaveSettingsTask;
import app.logbook.RestartCommsConsumer;
import app.export.excel.GlucoseFormatter;

import com.infinovo.android.R;
import com.infinovo.android.databinding.SettingsFragmentLayoutBinding;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.io.File;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingsFragment extends Fragment {
    /**
     * The transmitter button refuses to act and shows a toast while this is null. It is public, so
     * the helpers that are given the fragment can reach it.
     */
    @Nullable
    public CGMService cgmService;
    /**
     * Holds only the two onResume subscriptions. The subscriptions made by the transmitter reset
     * and by updatePatientSettings are not added here, so onPause does not end them.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    /**
     * A BehaviorSubject hands its latest value to each new subscriber, so the subscription made
     * again in each onResume gets the current connection state at once.
     */
    public BehaviorSubject<Boolean> connectionStatusSubject = BehaviorSubject.create();
    /**
     * Chooses the transmitter button's branch by its ordinal. It is put back to UNKNOWN on every
     * pause.
     */
    @NonNull
    public CGMService.SensorStatus sensorStatus = CGMService.SensorStatus.UNKNOWN;
    /**
     * Set to false in each onResume. While it is true, a transmitter button click wipes the stored
     * transmitter state instead of checking the sensor status.
     */
    public boolean pendingTransmitterReset;
    /**
     * Bound in onCreateView and used by every later callback, so no callback may run before the
     * view exists.
     */
    public SettingsFragmentLayoutBinding viewBinding;
    public CgmServiceViewModel settingsViewModel;
    public static final int defaultZero = 0 ;
    /**
     * Set by onActivityResult from the picked file's name, along with otaVersion.
     */
    public String fileName ;
    public String otaVersion ;
    /**
     * The one instance loaded in onViewCreated. The checkbox listeners change its fields in place
     * and save the whole object each time.
     */
    public PatientSettings patientSettings;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A ViewModelProvider scoped to the activity returns the same instance to every fragment
        // of that activity, so the service stream and repository are shared with them.
        settingsViewModel = new ViewModelProvider(getActivity()).get(CgmServiceViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Fragment parentFragment = getParentFragment();
        // Inside the startup flow, the inflater is cloned with the startup theme, so the same
        // layout takes that theme's look there.
        if (parentFragment instanceof StartupSettingsFragment) {
            inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(),
                    R.style.StartupStyle));
        } else {
            inflater = getLayoutInflater();
        }
        // Passing a null root means the layout params of the layout's root come from no container,
        // and the view is returned unattached for the fragment manager to add.
        View view = inflater.inflate(R.layout.settings_fragment_layout, null, false);
        viewBinding = SettingsFragmentLayoutBinding.bind(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the composite in onPause ends both subscriptions made in onResume, so updates
        // stop while the fragment is paused; it stays usable for the next onResume.
        disposables.clear();
        // Resetting the status here stops a value seen before the pause from choosing the
        // transmitter button's branch after the fragment resumes.
        sensorStatus = CGMService.SensorStatus.UNKNOWN;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bound service is mapped to its sensor status, delivered on the main thread.
        disposables.add(
                settingsViewModel.serviceSubject.switchMap(new CgmServiceMapper(this)).observeOn(AndroidSchedulers.mainThread()).subscribe(new SensorStatusConsumer(this))
        );
        // A reset armed in an earlier visit does not carry over into this one.
        pendingTransmitterReset = false;
        // switchMap drops the inner stream of the previous connection value whenever a new value
        // arrives, so only the latest state is acted on.
        disposables.add(connectionStatusSubject
                .switchMap(PollingGate.INSTANCE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ConnectionProgressConsumer(this)));

        // The handlers are set again on every resume, each replacing the previous one. The checks
        // run in order: a missing service first, then a pending reset, then the sensor status.
        viewBinding.transmitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cgmService == null) {
                    Toast.makeText(getContext(), "Error, please force-stop the app", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (pendingTransmitterReset) {
                    // Clear the stored transmitter, sensor and alarm state
                    PreferenceUtils.getPreferences(getContext()).edit()
                            .remove("transmitter_id_key")
                            .remove("sensor_id__key")
                            .remove("transmitter_firmware")
                            .remove("last_alrm_miuts")
                            .remove("alarm_type")
                            .remove("alarm_snooze_mills_second")
                            .remove("transmitter_software")
                            .remove("session_start_time")
                            .apply();
                    // Runs the task on the io scheduler. With no observeOn, RestartCommsConsumer
                    // also receives its result on that background thread.
                    Observable observable = Observable.fromCallable(new SyncTimestampTask(SettingsFragment.this));
                    observable.subscribeOn(Schedulers.io())
                            .subscribe(new RestartCommsConsumer(SettingsFragment.this));
                    return;
                }

                // Statuses are matched by their position in CGMService.SensorStatus.
                switch (sensorStatus.ordinal()) {
                    // Any of these five statuses only shows the stop warning. Statuses not listed
                    // in the switch make the click do nothing.
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        showStopTransmitterWarning(SettingsFragment.this);
                        return;

                    case 2:
                        // A sensor id and then a transmitter id must both be stored before a new
                        // sensor can be chosen. An empty stored value counts as missing.
                        if (PreferenceUtils.getString(getContext(), "sensor_id__key", "").isEmpty()) {
                            AlertDialog.Builder builder;
                            builder = new AlertDialog.Builder(getContext());
                            builder.setTitle(R.string.info_warning_title);
                            builder.setMessage(R.string.info_warning_no_sensor);
                            builder.show();
                            return;
                        }

                        if (PreferenceUtils.getString(getContext(), "transmitter_id_key", "").isEmpty()) {
                            AlertDialog.Builder builder;
                            builder = new AlertDialog.Builder(getContext());
                            builder.setTitle(R.string.info_warning_title);
                            builder.setMessage(R.string.info_warning_no_transmitter);
                            builder.show();
                            return;
                        }

                        // The screen opens only when the status also equals STOPPED by name. In
                        // every other case the still-running warning is shown.
                        if (sensorStatus == CGMService.SensorStatus.STOPPED) {
                            // The stored sensor id is cleared before navigating, so the next
                            // screen starts with no sensor.
                            PreferenceUtils.removePreference(getContext(), "sensor_id__key");
                            NavHostFragment.findNavController(SettingsFragment.this)
                                    .navigate(R.id.info_to_sensor_id, null, null);
                        } else {
                            AlertDialog.Builder builder;
                            builder = new AlertDialog.Builder(getContext());
                            builder.setTitle(R.string.info_warning_title);
                            builder.setMessage(R.string.info_warning_still_running);
                            builder.show();
                        }
                        return;

                    // Works like the case above, except that it compares against SENSOR_DUE_TO
                    // before opening the sensor-id screen.
                    case 15:
                        if (PreferenceUtils.getString(getContext(), "sensor_id__key", "").isEmpty()) {
                            AlertDialog.Builder builder;
                            builder = new AlertDialog.Builder(getContext());
                            builder.setTitle(R.string.info_warning_title);
                            builder.setMessage(R.string.info_warning_no_sensor);
                            builder.show();
                            return;
                        }

                        if (PreferenceUtils.getString(getContext(), "transmitter_id_key", "").isEmpty()) {
                            AlertDialog.Builder builder;
                            builder = new AlertDialog.Builder(getContext());
                            builder.setTitle(R.string.info_warning_title);
                            builder.setMessage(R.string.info_warning_no_transmitter);
                            builder.show();
                            return;
                        }

                        if (sensorStatus == CGMService.SensorStatus.SENSOR_DUE_TO) {
                            PreferenceUtils.removePreference(getContext(), "sensor_id__key");
                            NavHostFragment.findNavController(SettingsFragment.this)
                                    .navigate(R.id.info_to_sensor_id, null, null);
                        } else {
                            AlertDialog.Builder builder;
                            builder = new AlertDialog.Builder(getContext());
                            builder.setTitle(R.string.info_warning_title);
                            builder.setMessage(R.string.info_warning_still_running);
                            builder.show();
                        }
                        return;
                }
            }
        });

        viewBinding.restartCommsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The restart is delegated to the shared view model, so this works whether or not
                // cgmService is set here.
                settingsViewModel.restartComms();
            }
        });

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        patientSettings = PreferenceUtils.getPatientSettings(getContext());
        // Each of the four thresholds is formatted from the stored settings, so the labels show
        // the saved values rather than the range bar's values.
        viewBinding.threshold0Value.setText(new GlucoseFormatter.ThresholdFormatter(getContext(), patientSettings.urgentLowThreshold).format(true));
        viewBinding.threshold1Value.setText(new GlucoseFormatter.ThresholdFormatter(getContext(), patientSettings.lowThreshold).format(true));
        viewBinding.threshold2Value.setText(new GlucoseFormatter.ThresholdFormatter(getContext(), patientSettings.highThreshold).format(true));
        viewBinding.threshold3Value.setText(new GlucoseFormatter.ThresholdFormatter(getContext(), patientSettings.highThresholdAlarm).format(true));

        Calendar cal = Calendar.getInstance();
        viewBinding.copyrightLable.setText(getString(R.string.copy_right_text, cal.get(Calendar.YEAR)));
        viewBinding.thresholdsTitle.setOnClickListener(new ToggleVisibilityClickListener(this));
        viewBinding.appVersionLable.setText(getString(R.string.app_version_number, "1.3.16", String.valueOf(101)));
        viewBinding.multiPointerRangeBar.setIcons(R.drawable.alarms_icon,R.drawable.ic_seek_bar_indicator_24dp,R.drawable.alarms_icon,R.drawable.alarms_icon_grey);
        // Five fixed starting values; the array below takes the four saved thresholds in order and
        // reuses the same last value as its fifth entry.
        viewBinding.multiPointerRangeBar.setInitialValues(new float[]{0.0f,5.6f,6.7f,22.2f,22.2f});
        viewBinding.multiPointerRangeBar.setInitialValues1(new float[]{patientSettings.urgentLowThreshold,patientSettings.lowThreshold,patientSettings.highThreshold,patientSettings.highThresholdAlarm,22.2f});

        // This anonymous subclass again overrides the callback with an empty body, so the fragment
        // reference given to it is never used here.
        viewBinding.multiPointerRangeBar.setOnValuesChangedCallback(new RangeBarCallback(this) {
            @Override
            public void onAbsoluteValuesChanged(float[] absoluteValues) {
                // Moving the pointers does not change the stored thresholds.
            }
        });

        String unitText;
        // A unit code of 0 means mmol/L, and any other value means mg/dL.
        if (patientSettings.unitsOfMeasure == 0) {
            unitText = getString(R.string.mmol_L);
        } else {
            unitText = getString(R.string.mg_dL);
        }
        // The title starts with an empty unit. Each branch below that knows the unit replaces it.
        viewBinding.unitsTitle.setText(getString(R.string.units_of_measure_title, ""));
        // When the flag is true, the screen shows setup options: units, thresholds and alarm
        // toggles. The transmitter, export and alert entries are hidden.
        if (PreferenceUtils.getBoolean(getContext(), "unit_set_enable",false)) {
            viewBinding.unitsBottomTitle.setError("");
            viewBinding.unitsBottomTitle.setVisibility(View.VISIBLE);

            // The boxes are checked before their listeners are attached further down, so setting
            // them here does not trigger a save. Only a stored value of 1 counts as on.
            viewBinding.alarmSoundSwitch.setChecked(patientSettings.alarmsEnabled == 1);
            viewBinding.noteSoundCheckBox.setChecked(patientSettings.alarmsSoundEnabled == 1);
            viewBinding.noteVibrateCheckBox.setChecked(patientSettings.alarmsVibrateEnabled == 1);


            // When a unit has already been chosen, it is shown in the title and on the radio
            // group, and the prompt below is hidden.
            if (PreferenceUtils.getBoolean(getContext(), "unit_setting_statue",false))  {
                viewBinding.unitsTitle.setText(getString(R.string.units_of_measure_title, unitText));
                viewBinding.unitRadioGroup.check(unitText.equals(getString(R.string.mmol_L)) ? R.id.radio_mmol : R.id.radio_mg);
                viewBinding.unitsBottomTitle.setVisibility(View.GONE);
            }
            viewBinding.transmitterButton.setVisibility(View.GONE);
            viewBinding.restartCommsButton.setVisibility(View.GONE);
            viewBinding.tranmitterandSensorTitle.setVisibility(View.GONE);
            viewBinding.exportDataSettingsTitle.setVisibility(View.GONE);
            viewBinding.alertsSettingTitle.setVisibility(View.GONE);
            viewBinding.alarmSoundSwitchGroup.setVisibility(View.VISIBLE);
            viewBinding.alarmSoundVibrateCheckboxGroup.setVisibility(View.VISIBLE);
            // AsyncTask.execute runs the task on AsyncTask's serial background executor, so saving
            // the settings does not block the main thread.
            AsyncTask.execute(new SaveSettingsTask(SettingsFragment.this, getContext(), patientSettings));
        } else {
            // The normal layout: unit and threshold controls and alarm toggles are hidden, and the
            // transmitter, alert and export entries are shown.
            viewBinding.unitsTitle.setText(getString(R.string.units_of_measure_title, unitText));
            viewBinding.unitRadioGroup.check(unitText.equals(getString(R.string.mmol_L)) ? R.id.radio_mmol : R.id.radio_mg);
            viewBinding.unitsBottomTitle.setVisibility(View.GONE);
            viewBinding.transmitterButton.setVisibility(View.VISIBLE);
            viewBinding.restartCommsButton.setVisibility(View.VISIBLE);
            viewBinding.tranmitterandSensorTitle.setVisibility(View.VISIBLE);
            viewBinding.multiPointerRangeBar.setVisibility(View.GONE);
            viewBinding.thresholdsTitle.setVisibility(View.GONE);
            viewBinding.alarmSoundSwitchGroup.setVisibility(View.GONE);
            viewBinding.alarmSoundVibrateCheckboxGroup.setVisibility(View.GONE);
            viewBinding.alertsSettingTitle.setVisibility(View.VISIBLE);
            viewBinding.unitsTitle.setVisibility(View.GONE);
            viewBinding.unitRadioGroup.setVisibility(View.GONE);
            viewBinding.exportDataSettingsTitle.setVisibility(View.VISIBLE);

            // A later setOnClickListener call on the same view replaces this listener with one
            // that navigates to the same place.
            viewBinding.exportDataSettingsTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigation.findNavController(getActivity(), R.id.exportDataSettingsTitle).navigate(R.id.go_to_wear_his_record, null, null);
                }
            });
        }

        viewBinding.alertsSettingTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The controller is found from the view with this id in the activity, searching up
                // through its parents.
                Navigation.findNavController(getActivity(), R.id.alertsSettingTitle)
                        .navigate(R.id.go_to_all_alert_setting, null,  null);
            }
        });
        viewBinding.tranmitterandSensorTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Navigation.findNavController(getActivity(), R.id.tranmitterandSensorTitle)
                        .navigate(R.id.go_to_transmitter_sensor, null,  null);

            }
        });


        // Each of these five lines reads the same flag again, so the radio group is shown and
        // enabled only in the setup layout.
        viewBinding.unitRadioGroup.setVisibility(PreferenceUtils.getBoolean(getContext(), "unit_set_enable",false) ? View.VISIBLE : View.GONE);
        viewBinding.radioMg.setEnabled(PreferenceUtils.getBoolean(getContext(), "unit_set_enable",false));
        viewBinding.radioMmol.setEnabled(PreferenceUtils.getBoolean(getContext(), "unit_set_enable",false));
        viewBinding.unitRadioGroup.setEnabled(PreferenceUtils.getBoolean(getContext(), "unit_set_enable",false));
        viewBinding.unitRadioGroup.setClickable(PreferenceUtils.getBoolean(getContext(), "unit_set_enable",false));


        viewBinding.noteSoundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A checkbox state is stored as 1 or 0, then the whole settings object is saved
                // locally and sent on.
                patientSettings.alarmsSoundEnabled = isChecked ? 1 : 0;
                 updatePatientSettings(SettingsFragment.this, patientSettings);
            }
        });
        viewBinding.noteVibrateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                patientSettings.alarmsVibrateEnabled = isChecked ? 1 : 0;
                 updatePatientSettings(SettingsFragment.this, patientSettings);
            }
        });
        // Clicking the units title toggles a group of views through a helper that holds this
        // fragment.
        viewBinding.unitsTitle.setOnClickListener(new ToggleGroupClickListener(this));
        viewBinding.exportDataSettingsTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigation.findNavController(getActivity(), R.id.exportDataSettingsTitle).navigate(R.id.go_to_wear_his_record, null, null);
            }
        });

        // Export stays visible exactly when the setup flag is off, which matches what both
        // branches above set.
        viewBinding.exportDataSettingsTitle.setVisibility(PreferenceUtils.getBoolean(getContext(), "unit_set_enable",false) ? View.GONE : View.VISIBLE);
        // The OTA group is hidden on every view creation, whichever layout is chosen.
        viewBinding.otaGroup.setVisibility(View.GONE);
    }




    /**
     * The range bar's listener. The bar reads the fragment from it to save the moved thresholds.
     */
    public static class RangeBarCallback implements MultiPointerRangeBar.ValuesChangedListener {
        /**
         * Stores the fragment given to the constructor. This class's own override does nothing
         * with it.
         */
        public final SettingsFragment fragment;

        public RangeBarCallback(SettingsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onAbsoluteValuesChanged(float[] absoluteValues) {
        }
    }

    /**
     * Asks for confirmation before stopping the transmitter. OK passes the fragment to
     * BluetoothEnableListener, and Cancel uses a shared no-op listener, so dismissing changes
     * nothing.
     */
    public static void showStopTransmitterWarning(SettingsFragment settingsFragment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(settingsFragment.getContext(),
                R.style.AlertDialogTheme);
        builder.setTitle(R.string.info_warning_title);
        builder.setMessage(R.string.stop_transmitter_warning_title);
        builder.setPositiveButton(R.string.ok, new BluetoothEnableListener(settingsFragment));
        builder.setNegativeButton(R.string.cancel, NoOpDialogClickListener.INSTANCE);
        builder.show();
    }
    /*Stores the settings in the preferences and sends them through the view model's repository*/
    public static void updatePatientSettings(@NonNull SettingsFragment settingsFragment,
                                             @NonNull PatientSettings patientSettings) {
        // The preferences are written first, so the local copy is updated even if the repository
        // call fails. Success and errors go to their consumers on the main thread.
        PreferenceUtils.savePatientSettings(settingsFragment.getContext(), patientSettings);
        CgmServiceViewModel viewModel = settingsFragment.settingsViewModel;
        viewModel.repository.updateSettings(patientSettings)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ServiceStateConsumer(viewModel), new SyncErrorConsumer(viewModel));
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 2353 that come back with RESULT_OK are handled. Any other
        // result just goes to super.
        if (requestCode == 2353 && resultCode == Activity.RESULT_OK) {
            // The result data contains a URI for the document or directory that
            // the user selected.
            if (data != null && data.getData() != null) {
                data.getData();

                // The name is the last segment of the URI's path. For example, ".../fw_2.10.3.bin"
                // gives "fw_2.10.3.bin".
                fileName = new File(data.getData().getPath()).getName();
                // find() takes the first run of three dot-separated digit groups anywhere in the
                // name. For "fw_2.10.3.bin" it yields "2.10.3". A name like "fw_2.10.bin" fails,
                // disables the button and shows "Invalid file".
                Pattern p = Pattern.compile("([0-9]+\\.[0-9]+\\.[0-9]+)");
                Matcher m = p.matcher(fileName);
                if (m.find()) {
                    otaVersion = m.group(1);
                    viewBinding.filePickButton.setText(fileName);
                    viewBinding.initOta.setEnabled(true);
                    viewBinding.initOta.setText("Init OTA (v" + otaVersion + ")");
                } else {
                    Toast.makeText(getContext(), "Invalid file", Toast.LENGTH_SHORT).show();
                    viewBinding.initOta.setEnabled(false);
                    viewBinding.initOta.setText("Init OTA");
                }

            } else {
                // A missing intent or URI is treated like a name with no version number: the OTA
                // button is disabled and its label reset.
                Toast.makeText(getContext(), "Invalid file", Toast.LENGTH_SHORT).show();
                viewBinding.initOta.setEnabled(false);
                viewBinding.initOta.setText("Init OTA");
            }

        }

        // Called last, so any handling in super runs after the result has been processed here.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
