/*
 * Shows the paired transmitter's serial number, firmware, sensor ID and app version, and offers
 * pairing, sensor change and adding a new device. onCreateView builds the view binding that every
 * later method uses, and onActivityCreated fetches the activity-scoped view model. onResume fills
 * the labels from stored preferences, subscribes to a service-ready stream and to stored sensor
 * sessions, handing results to updater objects on the main thread, and attaches the click
 * handlers. onPause clears those subscriptions and resets the cached sensor status, so the status
 * checks in the pair and change-sensor handlers see UNKNOWN until it is set again. Pairing and
 * adding a device both remove the current sensor through the view model and then restart
 * SingleActivity.
 */
package melsatro.co.uk.infinivocgm.main_fragments;

import melsatro.co.uk.infinivocgm._refactor.MainViewModel;
import melsatro.co.uk.infinivocgm._refactor.SingleActivity;
import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.Barrier;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import app.cgm.core.main.binding.TransmitterInfoBinding;
import app.logbook.SensorStatusUpdater;
import app.logbook.ServiceLookup;
import app.logbook.TransmitterInfoUpdater;
import app.logbook.SensorIdDialog;
import app.alarm.dao.SensorSessionDaoImpl;
import app.cgm.ble.task.PreferenceUtils;

import com.infinovo.android.R;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.atomic.AtomicReference;

public class TransmitterInfoFragment extends Fragment {
    public MainViewModel vm;
    /**
     * Cached sensor status checked by the pair and change-sensor handlers; only STOPPED and
     * SENSOR_DUE_TO let them proceed, so the starting value UNKNOWN blocks a sensor change, and
     * blocks pairing whenever a transmitter ID is stored.
     */
    public CGMService.SensorStatus sensorStatus = CGMService.SensorStatus.UNKNOWN;
    /**
     * Holds the most recently opened sensor-ID dialog; each click on the sensor ID value replaces
     * it with a new one.
     */
    public SensorIdDialog sensorIdDialog;

    /**
     * Set in onCreateView and read without null checks in onResume, so onResume depends on the
     * view having been created first.
     */
    public TransmitterInfoBinding transmitterInfoBinding;
    /**
     * Both subscriptions made in onResume and every removeSensor call from the click handlers are added
     * here.
     */
    public CompositeDisposable compositeDisposable = new CompositeDisposable();

    public TransmitterInfoFragment() {
        // Instance is created but not kept.
        new AtomicReference<>(new Object[0]);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the activity, so this fragment shares one MainViewModel instance with the
        // activity and with any other fragment of that activity that asks for the same class;
        // onResume relies on vm being set here first.
        vm = new ViewModelProvider(getActivity()).get(MainViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated through the fragment's own layout inflater with no parent and without
        // attaching; the passed inflater and container are not used, and the fragment framework
        // attaches the returned root.
        View view = getLayoutInflater().inflate(R.layout.transmitter_info_fragment_layout, null, false);
        // missingId always holds the ID about to be looked up, and each nested check moves it one
        // step on, so if any lookup returns null the exception below names exactly that view.
        int missingId = R.id.add_new_device_button;
        Button addNewDeviceButton = (Button) view.findViewById(R.id.add_new_device_button);
        if (addNewDeviceButton != null) {
            missingId = R.id.app_version_lable;
            TextView appVersionLable = (TextView) view.findViewById(R.id.app_version_lable);
            if (appVersionLable != null) {
                missingId = R.id.barrier1;
                Barrier barrier1 = (Barrier) view.findViewById(R.id.barrier1);
                if (barrier1 != null) {
                    missingId = R.id.change_sensor;
                    TextView changeSensor = (TextView) view.findViewById(R.id.change_sensor);
                    if (changeSensor != null) {
                        missingId = R.id.firmware_label;
                        TextView firmwareLabel = (TextView) view.findViewById(R.id.firmware_label);
                        if (firmwareLabel != null) {
                            missingId = R.id.firmware_value;
                            TextView firmwareValue = (TextView) view.findViewById(R.id.firmware_value);
                            if (firmwareValue != null) {
                                missingId = R.id.pair_transmitter;
                                TextView pairTransmitter = (TextView) view.findViewById(R.id.pair_transmitter);
                                if (pairTransmitter != null) {
                                    missingId = R.id.remaining_usage;
                                    TextView remainingUsage = (TextView) view.findViewById(R.id.remaining_usage);
                                    if (remainingUsage != null) {
                                        missingId = R.id.sensor_id_label;
                                        TextView sensorIdLabel = (TextView) view.findViewById(R.id.sensor_id_label);
                                        if (sensorIdLabel != null) {
                                            missingId = R.id.sensor_id_value;
                                            TextView sensorIdValue = (TextView) view.findViewById(R.id.sensor_id_value);
                                            if (sensorIdValue != null) {
                                                missingId = R.id.sensor_started_label;
                                                TextView sensorStartedLabel = (TextView) view.findViewById(R.id.sensor_started_label);
                                                if (sensorStartedLabel != null) {
                                                    missingId = R.id.sensor_started_value;
                                                    TextView sensorStartedValue = (TextView) view.findViewById(R.id.sensor_started_value);
                                                    if (sensorStartedValue != null) {
                                                        missingId = R.id.sensor_title;
                                                        TextView sensorTitle = (TextView) view.findViewById(R.id.sensor_title);
                                                        if (sensorTitle != null) {
                                                            missingId = R.id.serial_number_label;
                                                            TextView serialNumberLabel = (TextView) view.findViewById(R.id.serial_number_label);
                                                            if (serialNumberLabel != null) {
                                                                missingId = R.id.serial_number_value;
                                                                TextView serialNumberValue = (TextView) view.findViewById(R.id.serial_number_value);
                                                                if (serialNumberValue != null) {
                                                                    missingId = R.id.start_date;
                                                                    TextView startDate = (TextView) view.findViewById(R.id.start_date);
                                                                    if (startDate != null) {
                                                                        missingId = R.id.test_app_version_lable;
                                                                        TextView testAppVersionLable = (TextView) view.findViewById(R.id.test_app_version_lable);
                                                                        if (testAppVersionLable != null) {
                                                                            missingId = R.id.transmitter_title;
                                                                            TextView transmitterTitle = (TextView) view.findViewById(R.id.transmitter_title);
                                                                            if (transmitterTitle != null) {
                                                                                // The layout root must be a ScrollView; any other
                                                                                // root type fails this cast with a
                                                                                // ClassCastException.
                                                                                ScrollView root = (ScrollView) view;
                                                                                transmitterInfoBinding = new TransmitterInfoBinding(root,
                                                                                        addNewDeviceButton, appVersionLable, barrier1,
                                                                                        changeSensor, firmwareLabel, firmwareValue,
                                                                                        pairTransmitter, remainingUsage, sensorIdLabel,
                                                                                        sensorIdValue, sensorStartedLabel, sensorStartedValue,
                                                                                        sensorTitle, serialNumberLabel, serialNumberValue,
                                                                                        startDate, testAppVersionLable, transmitterTitle);
                                                                                return root;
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
        // Reached only when one lookup returned null; e.g. if only the transmitter title is
        // absent, missingId is still its ID and that resource name is appended to the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    @Override
    public void onPause() {
        super.onPause();
        // clear disposes every subscription and any pending removeSensor call but keeps the
        // container usable, so the next onResume can add new ones; after dispose, later adds would
        // be disposed at once.
        compositeDisposable.clear();
        // Reset so a status from before the pause cannot unlock the pair or change-sensor actions;
        // e.g. a cached STOPPED would otherwise allow a sensor change right after resume, before
        // any new status is set.
        sensorStatus = CGMService.SensorStatus.UNKNOWN;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Formats the app_version_number string with a version name and a version code passed as
        // arguments, on every resume.
        transmitterInfoBinding.appVersionLable.setText(getString(R.string.app_version_number, "1.3.16", String.valueOf(101)));
        // Values are re-read from preferences on every resume, so changes made on other screens
        // appear when returning here; "-" is shown when a key is absent.
        transmitterInfoBinding.serialNumberValue.setText(PreferenceUtils.getString(getContext(), "transmitter_id_key", "-"));
        String software = PreferenceUtils.getString(getContext(), "transmitter_software", "-");
        // Firmware 1.0.9 is displayed as 1.0.0
        if (software.equals("1.0.9")) {
            software = "1.0.0";
        }
        transmitterInfoBinding.firmwareValue.setText(software);
        transmitterInfoBinding.sensorIdValue.setText(PreferenceUtils.getString(getContext(), "sensor_id__key", "-"));

        // Listeners are set again on each resume; setOnClickListener replaces the earlier
        // listener, so handlers never stack.
        transmitterInfoBinding.sensorIdValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sensorIdDialog = new SensorIdDialog(getActivity(), transmitterInfoBinding.sensorIdValue);
                sensorIdDialog.show();
            }
        });

        // switchMap drops the inner stream of the previous service-ready emission whenever a new
        // one arrives, so only the latest service lookup delivers results; observeOn makes the
        // updater run on the main thread.
        compositeDisposable.add(
                vm.serviceReadySubject
                        .switchMap(new ServiceLookup(this))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SensorStatusUpdater(this))
        );

        // The DAO must be a SensorSessionDaoImpl or the cast throws. The transmitter ID and
        // session start are read once at subscription, so if either changes while resumed the
        // query keeps its old arguments until the next resume; the query runs on the io scheduler
        // and results arrive on the main thread.
        compositeDisposable.add(
                ((SensorSessionDaoImpl) InfinovoDb.getInstance(getContext()).getSensorSessionDao())
                        .observeSessions(PreferenceUtils.getTransmitterId(getContext()), PreferenceUtils.getSessionStartSeconds(getContext()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new TransmitterInfoUpdater(this))
        );

        transmitterInfoBinding.pairTransmitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks only when a transmitter ID is stored and the sensor is neither STOPPED
                // nor SENSOR_DUE_TO; with no stored ID (empty default) removal proceeds whatever
                // the status, e.g. ID "" with status UNKNOWN goes straight to removeSensor.
                if (!PreferenceUtils.getString(getContext(), "transmitter_id_key", "").isEmpty() &&
                        sensorStatus != CGMService.SensorStatus.STOPPED &&
                        sensorStatus != CGMService.SensorStatus.SENSOR_DUE_TO) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.info_warning_title);
                    builder.setMessage(R.string.info_warning_still_running);
                    builder.show();
                    return;
                }

                // On successful removal the current activity is finished and a fresh
                // SingleActivity is started, replacing the activity rather than navigating within
                // it.
                MainViewModel.IRemoveSensorCallback iRemoveSensorCallback = new MainViewModel.IRemoveSensorCallback() {
                    @Override
                    public void onRemoveSensorSuccess() {
                        requireActivity().finish();
                        requireActivity().startActivity(new Intent(getContext(), SingleActivity.class));
                    }
                };
                // The returned disposable joins the composite, so pausing before removal completes
                // disposes it along with the other subscriptions.
                compositeDisposable.add(vm.removeSensor(iRemoveSensorCallback));
            }
        });


        transmitterInfoBinding.changeSensor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike pairing, the two conditions are checked separately, so a missing
                // transmitter and a running sensor give different messages; with no transmitter
                // the status is never consulted.
                if (PreferenceUtils.getString(getContext(), "transmitter_id_key", "").isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.info_warning_title);
                    builder.setMessage(R.string.info_warning_no_transmitter);
                    builder.show();
                    return;
                }

                if (sensorStatus != CGMService.SensorStatus.STOPPED &&
                        sensorStatus != CGMService.SensorStatus.SENSOR_DUE_TO) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.info_warning_title);
                    builder.setMessage(R.string.info_warning_still_running);
                    builder.show();
                    return;
                }
                // The stored sensor ID is removed before navigating, so it is already gone from
                // preferences when the sensor-ID screen opens.
                PreferenceUtils.remove(getContext(), "sensor_id__key");
                NavHostFragment.findNavController(TransmitterInfoFragment.this).navigate(R.id.info_to_sensor_id2,null,null);
            }
        });


        transmitterInfoBinding.addNewDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the history-reading flag is set the action is refused with a toast; this
                // handler checks no sensor status, only this flag and the user's confirmation.
                if (PreferenceUtils.getBoolean(getContext(), "get_history_data_ing", false)) {
                    Toast.makeText(getContext(), getResources().getString(R.string.reading_history_later), Toast.LENGTH_SHORT).show();
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
                builder.setTitle(R.string.add_new_device);
                builder.setMessage(R.string.add_new_device_alert);
                builder.setPositiveButton(R.string.dialog_event_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        MainViewModel.IRemoveSensorCallback iRemoveSensorCallback = new MainViewModel.IRemoveSensorCallback() {
                            @Override
                            public void onRemoveSensorSuccess() {
                                // Dismisses the confirmation dialog before finishing the activity,
                                // then restarts SingleActivity with targetFlag set to 1, unlike
                                // the pair handler's restart without extras.
                                dialogInterface.dismiss();
                                requireActivity().finish();
                                requireActivity().startActivity(new Intent(getContext(), SingleActivity.class).putExtra("targetFlag", 1));
                            }
                        };
                        // Added to the same composite as the pair handler's removal, so onPause
                        // disposes it as well.
                        compositeDisposable.add(vm.removeSensor(iRemoveSensorCallback));
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.startup_pairing_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.show();
            }
        });
    }

}
