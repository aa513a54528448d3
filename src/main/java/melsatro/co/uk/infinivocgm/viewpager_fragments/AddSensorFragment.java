/*
 * Runs the sensor pairing screen, where the user enters a seven-character sensor ID and a
 * four-character PIN, and the start button is usable only when both are full. Once the view
 * model's service subject emits a CGMService, the fragment keeps it in cgmService and follows its
 * sensor status stream on the main thread, updating the status text and buttons and saving the
 * transmitter ID on connection. Starting either plays a timed text sequence for one demo ID/PIN
 * pair or asks the service to scan. Both paths arm a one-minute timeout in connectionSubscription
 * that cancels pairing and offers a retry dialog; a connection, status ordinal 9, cancel or
 * teardown disposes it.
 */
package melsatro.co.uk.infinivocgm.viewpager_fragments;

import melsatro.co.uk.infinivocgm._refactor.MainViewModel;
import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import app.alarm.AlarmNotifier;
import app.cgm.client.core.binding.AddSensorFragmentBinding;
import app.cgm.ble.task.PreferenceUtils;
import app.sensor.setup.AddSensorHelpClickListener;
import app.sensor.setup.FocusSensorInputListener;
import app.cgm.client.core.setup.PairingCancelListener;
import app.sensor.setup.PairingResultConsumer;
import app.cgm.client.core.setup.PairingRetryListener;
import app.sensor.setup.ScanCancelConsumer;

import com.infinovo.android.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;

import java.util.concurrent.TimeUnit;

public class AddSensorFragment extends Fragment{
    public AddSensorFragmentBinding binding;
    /**
     * Created only by the pairing timeout and dismissed in onDestroyView, so it can be null.
     */
    public AlertDialog pairFailedDialog;
    public static final int initialStage = 0;
    /**
     * Null until serviceReadySubject emits; the start handler returns and the cancel handler skips
     * its service work while it is null.
     */
    public CGMService cgmService;
    /**
     * Holds every subscription; it is cleared rather than disposed, so it still accepts new
     * subscriptions if the view is created again.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The one-minute pairing timeout, replaced on each start click and also added to disposables.
     */
    public Disposable connectionSubscription;
    /**
     * Created in onCreateView and used to post the system-ready reading notification on cancel,
     * scan failure, timeout and teardown.
     */
    public AlarmNotifier notifier;
    public MainViewModel viewModel;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Scoped to the activity, so this fragment shares the MainViewModel instance the activity
        // holds.
        viewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);

        disposables.add(viewModel.serviceReadySubject
                .switchMap(service -> {
                    cgmService = service;
                    // These two subscriptions are added once per emitted service; both consumers
                    // are given this fragment.
                    disposables.add(service.observeBluetoothEnabled()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ScanCancelConsumer(this), Functions.ERROR_CONSUMER, Functions.EMPTY_ACTION, Functions.emptyConsumer()));
                    disposables.add(cgmService.sensorDataSubject
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new PairingResultConsumer(this), Functions.ERROR_CONSUMER, Functions.EMPTY_ACTION, Functions.emptyConsumer()));
                    // Because of switchMap, a newly emitted service replaces the status stream of
                    // the previous one.
                    return service.getSensorStatus();
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe((CGMService.SensorStatus status) -> {
                    String message;
                    // ordinal values of CGMService.SensorStatus
                    switch (status.ordinal()) {
                        // Ordinals 8 and 9 return early and skip the shared log at the end; 8 logs
                        // its own message first.
                        case 8:
                            binding.cancelPairingButton.setEnabled(true);
                            message = "DISCONNECTED";
                            Log.d("jdoe",message);
                            binding.connectionStatus.setText(R.string.startup_connection_failed);
                            return;
                        case 9:
                            binding.cancelPairingButton.setEnabled(true);
                            binding.connectionStatus.setText(R.string.startup_connection_failed);
                            // Disposing the timeout here stops the failure dialog from appearing
                            // after this status.
                            if (connectionSubscription != null) connectionSubscription.dispose();
                            return;
                        case 10:
                            message = "CONNECTING";
                            binding.connectionStatus.setText(R.string.startup_connecting);
                            break;
                        case 11:
                            message = "CONNECTED";
                            binding.connectionStatus.setText(R.string.startup_connecting);
                            binding.cancelPairingButton.setEnabled(false);
                            // Saves the ID with the same "GN-" prefix used for the scan name, e.g.
                            // ID ABC1234 becomes GN-ABC1234.
                            String mac = "GN-"+binding.cgmIdLabel.getText().toString();
                            PreferenceUtils.putString(getContext(), "transmitter_id_key", mac);
                            if (connectionSubscription != null) connectionSubscription.dispose();
                            break;
                        case 13:
                            message = "SCANNING";
                            binding.connectionStatus.setText(R.string.startup_connecting);
                            break;
                        case 14:
                            binding.cancelPairingButton.setEnabled(true);
                            message = "SCANNING_FAILED";
                            // performClick runs the cancel listener at once, and it clears the
                            // status text, so the failure text must be set after it.
                            binding.cancelPairingButton.performClick();
                            binding.connectionStatus.setText(R.string.startup_scanning_failed);
                            notifier.showReadingNotification(getString(R.string.system_ready),"");
                            break;
                        default:
                            // Any other ordinal, e.g. 12, is only logged.
                            message = "Unhandled CGM status in AddFragment: " + status;
                    }
                    Log.d("jdoe",message);
                }, Functions.ERROR_CONSUMER, Functions.EMPTY_ACTION, Functions.emptyConsumer()));
        // The start button stays disabled until onResume or a text watcher recomputes it.
        binding.startPairingButton.setEnabled(false);
        binding.startPairingButton.setEnabled(false);
        binding.startPairingButton.setBackgroundColor(getResources().getColor(R.color.pair_screen_gn_text));

        // The inputs are locked here and unlocked again in onResume, which runs later in the
        // lifecycle.
        binding.cgmIdLabel.setEnabled(false);
        binding.cgmPinEdit.setEnabled(false);

        String id_store = PreferenceUtils.getString(getContext(),"cgm_copy_id","");
        String pin_store = PreferenceUtils.getString(getContext(),"cgm_copy_pin","");
        // The saved ID and PIN are restored only when both are non-empty; onResume then recomputes
        // the start button from them.
        if(!id_store.equals("")&&!pin_store.equals("")){
            binding.cgmIdLabel.setText(id_store);
            binding.cgmPinEdit.setText(pin_store);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Wrapping the activity in StartupStyle themes only this layout, not the activity.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.StartupStyle);
        LayoutInflater copyLayoutInflater = inflater.cloneInContext(contextThemeWrapper);
        // Inflated without a parent; the root must be a ScrollView, or the cast below fails.
        View view = copyLayoutInflater.inflate(R.layout.add_sensor_fragment_layout, null, false);

        // Each listed ID must exist in the layout, or findRequiredView throws with that resource's
        // name.
        binding = new AddSensorFragmentBinding(
                (ScrollView) view,
                findRequiredView(view, R.id.cancel_pairing_button),
                findRequiredView(view, R.id.cgm_id_group),
                findRequiredView(view, R.id.cgm_id_label),
                findRequiredView(view, R.id.cgm_id_prefix),
                findRequiredView(view, R.id.cgm_pin_edit),
                findRequiredView(view, R.id.cgm_pin_label),
                findRequiredView(view, R.id.connection_status),
                findRequiredView(view, R.id.logo_image),
                findRequiredView(view, R.id.need_help),
                findRequiredView(view, R.id.start_pairing_button),
                findRequiredView(view, R.id.transmitter_id_label),
                findRequiredView(view, R.id.transmitter_id_title),
                findRequiredView(view, R.id.transmitter_pin_help));

        notifier = new AlarmNotifier(getContext(), false);
        // don't display cancel_pairing_button unless pairing has started
        binding.cancelPairingButton.setVisibility(View.GONE);
        binding.startPairingButton.setVisibility(View.VISIBLE);


        return binding.rootView;
    }

    // looks up a view of the layout, failing when the layout lacks it
    private static <T extends View> T findRequiredView(View root, int id) {
        T found = root.findViewById(id);
        if (found == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        return found;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Repeats the view cleanup; clearing an empty set and disposing an already disposed
        // subscription do nothing.
        disposables.clear();
        if (connectionSubscription != null) connectionSubscription.dispose();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposables.clear();
        if (connectionSubscription != null) connectionSubscription.dispose();
        // Leaving the screen also stops any scan the service is running.
        if (cgmService != null) cgmService.stopScanAndBroadcast("jdoe.scanning_canceled");
        if (notifier != null) notifier.showReadingNotification(getString(R.string.system_ready),"");
        if (pairFailedDialog != null) pairFailedDialog.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets this preference flag on every resume.
        PreferenceUtils.putBoolean(getContext(), "location_permission_requested", false);
        // Same rule as the text watchers: e.g. a six-character ID with a full PIN leaves the
        // button disabled.
        boolean enabled = (binding.cgmPinEdit.getText().length()==4)&&(binding.cgmIdLabel.getText().length()==7);
        binding.startPairingButton.setBackgroundColor(getResources().getColor(enabled?R.color.colorAccent:R.color.pair_screen_gn_text));
        binding.startPairingButton.setEnabled(enabled);
        binding.cgmIdLabel.setEnabled(true);
        binding.cgmPinEdit.setEnabled(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Tapping the ID group is handled by FocusSensorInputListener with this fragment.
        binding.cgmIdGroup.setOnClickListener(new FocusSensorInputListener(this));

        binding.cgmIdLabel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // s holds the new ID text, while the PIN length is read from its view.
                boolean enabled = (binding.cgmPinEdit.getText().length()==4)&&(s.length()==7);
                binding.startPairingButton.setBackgroundColor(getResources().getColor(enabled?R.color.colorAccent:R.color.pair_screen_gn_text));
                binding.startPairingButton.setEnabled(enabled);
            }
        });
        // Caps the ID at seven characters and upper-cases it, so a length of 7 means the field is
        // full.
        binding.cgmIdLabel.setFilters(new InputFilter[] {new InputFilter.AllCaps(),new InputFilter.LengthFilter(7)});


        binding.cgmPinEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                boolean enabled = (s.length()==4)&&(binding.cgmIdLabel.getText().length()==7);
                binding.startPairingButton.setBackgroundColor(getResources().getColor(enabled?R.color.colorAccent:R.color.pair_screen_gn_text));
                binding.startPairingButton.setEnabled(enabled);
            }
        });
        // Caps the PIN at four characters, matching the length check in the watchers and onResume.
        binding.cgmPinEdit.setFilters(new InputFilter[] {new InputFilter.AllCaps(),new InputFilter.LengthFilter(4)});

        binding.needHelp.setOnClickListener(new AddSensorHelpClickListener(this));
        binding.startPairingButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Bluetooth state comes from the view model; when it is off, only a toast is
                // shown.
                if (viewModel.getBleStatue()) {
                    if (cgmService == null) return;
                    // The default is OFF, so if the setting cannot be read, pairing is blocked
                    // with the location toast.
                    int mode = Settings.Secure.LOCATION_MODE_OFF;
                    Context context = getContext();
                    try{
                        mode = Settings.Secure.getInt(context.getContentResolver(),Settings.Secure.LOCATION_MODE);
                    }
                    catch(Settings.SettingNotFoundException e){
                        e.printStackTrace();
                    }
                    if(mode==Settings.Secure.LOCATION_MODE_OFF){
                        Toast.makeText(getContext(),"Turn On Your Location",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Saves the PIN before pairing starts.
                    PreferenceUtils.putString(getContext(),"cgm_pin",binding.cgmPinEdit.getText().toString());
                    binding.connectionStatus.setText(R.string.startup_connecting);
                    // The inputs stay locked until the cancel handler unlocks them.
                    binding.startPairingButton.setEnabled(false);
                    binding.cgmPinEdit.setEnabled(false);
                    binding.cgmIdLabel.setEnabled(false);
                    // demo transmitter: step through the pairing texts without the service
                    if(binding.cgmIdLabel.getText().toString().equals("ABC0000")&&binding.cgmPinEdit.getText().toString().equals("1234")){
                        // Three chained 400 ms posts show device found at 0.4 s, connecting at 0.8
                        // s, and connected with navigation at 1.2 s; the timeout is assigned below
                        // before the first post runs, so the 1.2 s step disposes it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                binding.connectionStatus.setText(R.string.startup_device_found);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        binding.connectionStatus.setText(R.string.startup_connecting);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                binding.connectionStatus.setText(R.string.startup_connected);
                                                notifier.showReadingNotification(getString(R.string.notification_transmitter_connected),"");
                                                if (connectionSubscription != null) connectionSubscription.dispose();
                                                String mac = "GN-"+binding.cgmIdLabel.getText().toString();
                                                PreferenceUtils.putString(getContext(), "transmitter_id_key", mac);
                                                // On the demo path the saved MAC is cleared.
                                                PreferenceUtils.putString(getContext(), "transmitter_mac_key", "");
                                                NavHostFragment.findNavController(AddSensorFragment.this)
                                                        .navigate(R.id.add_sensor_to_home,null,null);
                                            }
                                        },400);
                                    }
                                },400);
                            }
                        },400);
                    }
                    else
                    cgmService.startScan("GN-"+binding.cgmIdLabel.getText().toString(), 1);
                    // These lines run on both paths, because the else covers only the startScan
                    // call.
                    binding.cancelPairingButton.setVisibility(View.VISIBLE);
                    binding.startPairingButton.setVisibility(View.INVISIBLE);
                    // if pairing is still ongoing after a minute then show a dialog
                    connectionSubscription = Observable.just(new Object())
                            .delay(1, TimeUnit.MINUTES)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(o -> { // don't care
                                // stop pairing attempt and display dialog
                                binding.cancelPairingButton.performClick();
                                // Runs after the cancel reset above, so the notification reflects
                                // the stopped attempt.
                                notifier.showReadingNotification(getString(R.string.system_ready),"");
                                final AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
                                builder.setTitle(R.string.pair_failed_title);
                                builder.setMessage(R.string.transmitter_pair_failed_cause);
                                // if the user wants to retry then restart pairing
                                builder.setPositiveButton(R.string.startup_restart_pairing_button, new PairingRetryListener(AddSensorFragment.this));
                                builder.setNegativeButton(getResources().getString(R.string.startup_pairing_cancel),
                                        new PairingCancelListener(AddSensorFragment.this));
                                // Kept in a field so onDestroyView can dismiss it.
                                pairFailedDialog = builder.create();
                                pairFailedDialog.show();
                            }, Functions.ERROR_CONSUMER, Functions.EMPTY_ACTION, Functions.emptyConsumer());
                    // Adding it here means clearing disposables also cancels the timeout.
                    disposables.add(connectionSubscription);
                }
                else{
                    Toast.makeText(getContext(),getResources().getString(R.string.snackbar_ble_off),Toast.LENGTH_SHORT).show();
                }
            }
        });
        binding.cancelPairingButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // The inputs unlock even without a service, but the buttons and status reset only
                // once a service exists.
                binding.startPairingButton.setEnabled(true);
                binding.cgmPinEdit.setEnabled(true);
                binding.cgmIdLabel.setEnabled(true);
                if (cgmService != null) {
                    // Stops the service scan; the same call is made when the view is destroyed.
                    cgmService.stopScanAndBroadcast("jdoe.scanning_canceled");
                    binding.cancelPairingButton.setVisibility(View.GONE);
                    binding.startPairingButton.setVisibility(View.VISIBLE);
                    binding.connectionStatus.setText("");
                    if (connectionSubscription != null) connectionSubscription.dispose();
                    notifier.showReadingNotification(getString(R.string.system_ready),"");
                }
            }
        });

    }
}
