/*
 * Shows the countdown while a new sensor warms up and hands off to the home screen when it ends.
 * onCreateView builds the binding, onActivityCreated takes the shared CgmServiceViewModel and
 * onViewCreated starts a once-a-second refresh of the progress ring and remaining-time text.
 * onResume subscribes to sensor status and Bluetooth state, and onPause drops those subscriptions.
 * The Handler owns a java.util.Timer whose task is a WarmupTimerTask built from this fragment.
 * When the countdown ends, the startup route navigates to home and any other route re-emits the
 * service so observers read the status again.
 */
package melsatro.co.uk.infinivocgm.viewpager_fragments;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.main_fragments.MainHomeFragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import app.cgm.mobile.core.databinding.SensorWarmupBinding;
import app.export.excel.GlucoseFormatter;
import app.cgm.ble.task.PreferenceUtils;
import app.logbook.CgmServiceViewModel;
import app.sensor.setup.SensorStatusConsumer;
import app.sensor.setup.WarmupTimerTask;

import com.budiyev.android.circularprogressbar.CircularProgressBar;
import com.infinovo.android.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class SensorWarmupFragment extends Fragment {

    /**
     * Set in onCreateView only when every required view is found, and read by onViewCreated, the
     * tick callback and updateStatusColor.
     */
    public SensorWarmupBinding binding;

    /**
     * Scoped to the activity, so it is the same instance that other fragments of that activity get
     * from ViewModelProvider.
     */
    public CgmServiceViewModel viewModel;
    /**
     * Compared with lastSensorStatus on message 1001 to decide whether elapsedTicks restarts from
     * zero.
     */
    public CGMService.SensorStatus sensorStatus;
    /**
     * Lives as long as the view: the per-second countdown is added in onViewCreated and cleared in
     * onDestroyView.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Lives from onResume to onPause, so each resume adds a fresh pair of subscriptions and each
     * pause removes them.
     */
    private final CompositeDisposable resumeDisposables = new CompositeDisposable();

    /**
     * Created and cancelled only by the handler; a cancelled Timer cannot be rescheduled, so
     * message 1001 always builds a new one.
     */
    public Timer tickTimer;
    public TimerTask tickTask;

    /**
     * Incremented by handler messages with what up to 60, and reset to zero on a status change or
     * after leaving the warmup screen.
     */
    public int elapsedTicks = 0;
    public CGMService.SensorStatus lastSensorStatus;
    /**
     * Captured in onViewCreated; it tells the startup route apart from the in-app route for the
     * button, the handler and the countdown end.
     */
    public int navDestinationId;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // viewModel stays null until this runs, so onResume depends on it having run first.
        viewModel = new ViewModelProvider(getActivity()).get(CgmServiceViewModel.class);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Assumes container sits inside a navigation host with a current destination; a null
        // destination would throw here.
        int navId = Navigation.findNavController(container).getCurrentDestination().getId();
        LayoutInflater inflater1;
        // On the startup route the layout is inflated under StartupStyle; on other routes the
        // fragment's own inflater and theme are used.
        if (navId == R.id.sensor_warmup_startup) {
            inflater1 = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.StartupStyle));
        } else {
            inflater1 = getLayoutInflater();
        }

        // Inflated with no parent, so the root is returned directly and added to the container by
        // the fragment system.
        View root = inflater1.inflate(R.layout.sensor_warmup_fragment_layout, null, false);
        // id always holds the lookup in progress, so the exception names the first view that was
        // not found.
        int id = R.id.cali_alert_text;
        TextView caliAlert = root.findViewById(R.id.cali_alert_text);
        if (caliAlert != null) {
            id = R.id.connection_status;
            TextView statText = root.findViewById(R.id.connection_status);
            if (statText != null) {
                id = R.id.go_to_homescreen;
                Button goToHome = root.findViewById(R.id.go_to_homescreen);
                if (goToHome != null) {
                    id = R.id.home_cgm_status;
                    View cgmStat = root.findViewById(R.id.home_cgm_status);
                    if (cgmStat != null) {
                        id = R.id.logo_image;
                        ImageView logoImg = root.findViewById(R.id.logo_image);
                        if (logoImg != null) {
                            id = R.id.minutes_left_big;
                            TextView minutesLeft = root.findViewById(R.id.minutes_left_big);
                            if (minutesLeft != null) {
                                id = R.id.transmitter_id_label;
                                TextView transmitterIdLabel = root.findViewById(R.id.transmitter_id_label);
                                if (transmitterIdLabel != null) {
                                    id = R.id.transmitter_id_title;
                                    TextView transmitterIdTitle = root.findViewById(R.id.transmitter_id_title);
                                    if (transmitterIdTitle != null) {
                                        id = R.id.warmup_progress;
                                        CircularProgressBar progress = root.findViewById(R.id.warmup_progress);
                                        if (progress != null) {
                                            // The layout root must be a ConstraintLayout; any
                                            // other root type throws ClassCastException here.
                                            ConstraintLayout rootView = (ConstraintLayout) root;
                                            binding = new SensorWarmupBinding(rootView,
                                                    caliAlert, statText, goToHome, cgmStat,
                                                    logoImg, minutesLeft, transmitterIdLabel, transmitterIdTitle, progress
                                                    );

                                            return rootView;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one findViewById returned null; getResourceName turns the numeric id
        // into its resource name for the message.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the countdown subscription before the binding views go away.
        disposables.clear();
        // Message 100 cancels the tick timer and task, so no ticks arrive for a destroyed view.
        handler.sendEmptyMessage(100);
    }

    // 1001 restarts the tick timer, 100 stops it, values up to 60 count ticks,
    // any other value stops the timer and leaves the warmup screen
    public Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    // Ticks restart from zero on the first start and whenever the status differs
                    // from the one seen at the previous restart; the same status keeps the count.
                    if (lastSensorStatus == null || lastSensorStatus != sensorStatus) {
                        elapsedTicks = 0;
                    }
                    lastSensorStatus = sensorStatus;
                    if(tickTask != null){
                        tickTask.cancel();
                        tickTask = null;
                    }
                    if(tickTimer != null){
                        tickTimer.cancel();
                        tickTimer = null;
                    }
                    tickTask = new WarmupTimerTask(SensorWarmupFragment.this);
                    tickTimer = new Timer();
                    // First run after 1000 ms, then every 1000 ms on the Timer's own background
                    // thread.
                    tickTimer.schedule(tickTask, 1000, 1000);
                    break;
                case 10:
                case 20:
                case 30:
                case 40:
                case 50:
                case 60:
                    elapsedTicks++;
                    break;
                case 100:
                    if(tickTask != null){
                        tickTask.cancel();
                        tickTask = null;
                    }
                    if(tickTimer != null){
                        tickTimer.cancel();
                        tickTimer = null;
                    }
                    break;
                default:
                    // Values such as 5 or -1 also land here and count as ticks; only values above
                    // 60 other than 100 and 1001 fall through.
                    if (msg.what <= 60) {
                        elapsedTicks++;
                        break;
                    }
                    if(tickTask != null){
                        tickTask.cancel();
                        tickTask = null;
                    }
                    if(tickTimer != null){
                        tickTimer.cancel();
                        tickTimer = null;
                    }
                    // When the sensor is reported stopped, the timer is already cancelled but the
                    // flag, navigation and tick reset below are skipped.
                    if (GlucoseFormatter.isSensorStopped()) {
                        return;
                    }
                    if(getActivity() != null) {
                        // The flag is written only when getActivity() returns non-null.
                        PreferenceUtils.putBoolean(getActivity(), "more1Minutes", true);
                    }
                    // On the startup route the handler navigates home without the isFromWarmup
                    // argument that the button click adds.
                    if(navDestinationId == R.id.sensor_warmup_startup) {
                        NavHostFragment.findNavController(SensorWarmupFragment.this).navigate(R.id.sensor_warmup_to_home, null, null);
                    } else {
                        // Off the startup route, only a MainHomeFragment parent is reset to UNKNOWN,
                        // and the service is re-emitted so observers read the status again.
                        if (getParentFragment() instanceof MainHomeFragment) {
                            ((MainHomeFragment)getParentFragment()).sensorStatus = CGMService.SensorStatus.UNKNOWN;
                            // Pushing the current service back into serviceSubject makes the
                            // status pipelines subscribed in onResume run again.
                            viewModel.serviceSubject.onNext(viewModel.service);
                        }
                    }
                    elapsedTicks = 0;
                    break;
            }

            // Also reached after 100, 1001 and the tick cases; only the stopped-sensor return
            // skips it.
            super.handleMessage(msg);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        Log.i("SensorWarmupFragment", "SensorWarmup onResume isStartUp=" + (navDestinationId == R.id.sensor_warmup_startup));

        // Each onResume adds new subscriptions. They are released by resumeDisposables.clear() in onPause.
        resumeDisposables.add(viewModel.serviceSubject
                .flatMap(CGMService::getSensorStatus)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SensorStatusConsumer(this), Functions.ERROR_CONSUMER, Functions.EMPTY_ACTION, Functions.emptyConsumer()));

        // switchMap drops the Bluetooth stream of the previous service when a new one arrives.
        resumeDisposables.add(viewModel.serviceSubject
                .switchMap(CGMService::observeBluetoothEnabled)
                .startWith(true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((enabled) -> {
                    // Only false changes the color; a later true does not restore the normal
                    // color.
                    if(!(Boolean) enabled) {
                        updateStatusColor(CgmStatus.CgmStatusWarning);
                    }
                }, Functions.ERROR_CONSUMER, Functions.EMPTY_ACTION, Functions.emptyConsumer()));
    }

    @Override
    public void onPause() {
        resumeDisposables.clear();
        super.onPause();
    }

    public static final int zero = 0;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        navDestinationId = NavHostFragment.findNavController(this).getCurrentDestination().getId();
        // The button is shown only on the startup route; INVISIBLE keeps its layout space on other
        // routes.
        if (navDestinationId == R.id.sensor_warmup_startup) {
            binding.goToHomescreen.setVisibility(View.VISIBLE);
        } else {
            binding.goToHomescreen.setVisibility(View.INVISIBLE);
        }
        boolean isStartUp1 = navDestinationId == R.id.sensor_warmup_startup;
        Log.i("SensorWarmupFragment", "onViewCreated isStartUp=" + isStartUp1);

        binding.goToHomescreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isBtnEnabled = binding.goToHomescreen.isEnabled();
                boolean isStartUp1 = navDestinationId == R.id.sensor_warmup_startup;
                Log.w("SensorWarmupFragment", "goToHomeScreen isStartUp=" + isStartUp1 + ", isBtnEnabled=" + isBtnEnabled);
                // Guards both manual taps and the performClick from the countdown: off the startup
                // route or while disabled, nothing happens.
                if (!isStartUp1 || !isBtnEnabled) {
                    return;
                }

                Bundle args = new Bundle();
                args.putBoolean("isFromWarmup", true);

                try {
                    // Errors from navigate are logged and swallowed, so the countdown can call
                    // performClick again on the next tick.
                    NavHostFragment.findNavController(SensorWarmupFragment.this)
                            .navigate(R.id.sensor_warmup_to_home, args, null);
                } catch (Exception e) {
                    Log.w("SensorWarmupFragment", "goToHomeScreen error=" + e.getMessage());
                    e.printStackTrace();
                }
            }
        });

        // startWith(0L) draws the screen at once instead of after the first second; updates are
        // applied on the main thread.
        disposables.add(Observable.interval(1L, 1L, TimeUnit.SECONDS, Schedulers.computation())
                .startWith(0L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((interval) -> {
                    PreferenceUtils.putBoolean(getContext(), "polarity_progress_ing", true);

                    long sessionStartTime = PreferenceUtils.getLong(getContext(), "session_start_time", 0);
                    // The result is subtracted from the current epoch seconds, so the code treats
                    // it as the warmup end time in epoch seconds.
                    long warmupDuration = GlucoseFormatter.getWarmupDuration(getContext());
                    long warmupDurationMinutes = TimeUnit.SECONDS.toMinutes(warmupDuration);
                    long nowMinutes = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis());
                    long nowSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
                    long sessionStartTimeMinutes = TimeUnit.SECONDS.toMinutes(sessionStartTime);

                    // Formats that end time as hour and minute in the device's default time zone.
                    String estimatedCompletionTime = new SimpleDateFormat("HH:mm")
                            .format(new Date(TimeUnit.SECONDS.toMillis(warmupDuration)));
                    binding.warmupEndTime.setText(estimatedCompletionTime);
                    binding.warmupProgress
                            .setAnimateProgress(true);
                    // Example: start minute 1000, end minute 1120 and now minute 1030 give a
                    // maximum of 120 and a progress of 30.
                    binding.warmupProgress
                            .setMaximum(warmupDurationMinutes - sessionStartTimeMinutes);
                    binding.warmupProgress
                            .setProgress(nowMinutes - sessionStartTimeMinutes);

                    // Whole-minute difference between end and now; with end minute 1120 and now
                    // minute 1030 this is 90. A negative value is clamped to 0.
                    long minutesRemaining = warmupDurationMinutes - nowMinutes;
                    if(minutesRemaining < 0) {
                        minutesRemaining = 0;
                    }
                    // Under two minutes the text switches to seconds: with 75 seconds left it
                    // shows 75. At zero or below, the clamped minute value 0 is shown.
                    if(minutesRemaining < 2) {
                        long secondsRemaining = warmupDuration - nowSeconds;
                        if(secondsRemaining > 0) {
                            minutesRemaining = secondsRemaining;
                        }
                        binding.minutesLeftBig.setText(String.format(getString(R.string.warmup_seconds_remaining), minutesRemaining));
                    } else {
                        binding.minutesLeftBig.setText(String.format(getString(R.string.warmup_minutes_remaining), minutesRemaining));
                    }

                    // Once the end time is reached, this block runs again on every tick until the
                    // subscription is cleared in onDestroyView.
                    if(warmupDuration - nowSeconds <= 0) {
                        if (navDestinationId == R.id.sensor_warmup_startup) {
                            // Routes the end of the countdown through the button's guarded click,
                            // so the startup route navigates home with isFromWarmup.
                            binding.goToHomescreen.performClick();
                        } else {
                            viewModel.serviceSubject.onNext(viewModel.service);
                        }
                        PreferenceUtils.putBoolean(getContext(), "polarity_progress_ing", false);
                    }
                }, Functions.ERROR_CONSUMER, Functions.EMPTY_ACTION, Functions.emptyConsumer()));

        // Starts green-state on every view creation; the Bluetooth subscription in onResume may
        // switch it to the warning color.
        updateStatusColor(CgmStatus.CgmStatusNormal);
    }

    public enum CgmStatus { CgmStatusNone, CgmStatusNormal, CgmStatusAbnormal, CgmStatusWarning };

    public final void updateStatusColor(CgmStatus status) {
        switch (status) {
            // An unmatched value falls through to the CgmStatusNone background.
            default:
            case CgmStatusNone:
                binding.homeCgmStatus
                        .setBackgroundResource(R.drawable.shape_sensor_status_none);
                break;
            case CgmStatusNormal:
                binding.homeCgmStatus
                        .setBackgroundResource(R.drawable.shape_sensor_status_normal);
                break;
            case CgmStatusAbnormal:
                binding.homeCgmStatus
                        .setBackgroundResource(R.drawable.shape_sensor_status_abnormal);
                break;
            case CgmStatusWarning:
                binding.homeCgmStatus
                        .setBackgroundResource(R.drawable.shape_sensor_status_warning);
                break;
        }
    }

}
