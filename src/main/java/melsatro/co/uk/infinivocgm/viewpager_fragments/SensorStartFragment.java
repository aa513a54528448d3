/*
 * Sensor start screen with a simulation checkbox. The start button shows progress and calls
 * cgmService.connectSensor on the io scheduler, then handles the outcome on the main thread.
 * Success signals the service with (0, 0), navigates to warm-up and schedules sync; failure shows
 * the error message. onActivityCreated gets the activity-scoped MainViewModel, and onResume and
 * onPause add and clear a serviceReadySubject subscription through SensorStartServiceConsumer, so
 * viewModel must exist before the first onResume.
 */
package melsatro.co.uk.infinivocgm.viewpager_fragments;

import melsatro.co.uk.infinivocgm._refactor.MainViewModel;
import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.network.DataSyncService;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import app.sensor.setup.SensorStartServiceConsumer;
import app.cgm.packet.MonthPacket;
import app.cgm.core.main.databinding.SensorStartBinding;

import com.infinovo.android.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

public class SensorStartFragment extends Fragment {
    /**
     * Not assigned in this class; while it is null, a tap on the start button only shows progress
     * and hides the error message.
     */
    public CGMService cgmService;
    public MainViewModel viewModel;
    /**
     * Holds only the service-ready subscription added in onResume.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    public SensorStartBinding binding;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.viewModel = new ViewModelProvider(this.getActivity()).get(MainViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        Context contextWrapper = new ContextThemeWrapper(context, R.style.StartupStyle);

        LayoutInflater themedInflator = inflater.cloneInContext(contextWrapper);

        View view = themedInflator.inflate(R.layout.sensor_start_fragment_layout, null, false);

        // id tracks the lookup in progress, so the exception can name the missing view.
        int id = R.id.enable_simulation_mode;
        CheckBox enableSimulationMode = view.findViewById(id);
        if (null != enableSimulationMode) {

            id = R.id.error_message;
            TextView errorMessage = view.findViewById(id);

            if (null != errorMessage) {

                id = R.id.logo_image;
                ImageView logo = view.findViewById(id);

                if (null != logo) {

                    id = R.id.progress_bar;
                    ProgressBar progressBar = view.findViewById(id);

                    if (null != progressBar) {

                        id = R.id.second_image;
                        ImageView secondImage = view.findViewById(id);

                        if (null != secondImage) {

                            id = R.id.start_cgm_button;
                            Button startCgmButton = view.findViewById(id);

                            if (null != startCgmButton) {

                                id = R.id.transmitter_id_title;
                                TextView textView = view.findViewById(id);

                                if (null != textView) {
                                    // Reached once all seven lookups found a view; the root must
                                    // be a ScrollView.
                                    binding = new SensorStartBinding((ScrollView) view, enableSimulationMode, errorMessage,
                                            logo, progressBar, secondImage, startCgmButton, textView);
                                    return view;
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Captured by the click handler, which reads isChecked() at the moment of each tap rather
        // than now.
        final CheckBox simulationMode = (CheckBox) view.findViewById(R.id.enable_simulation_mode);
        View startCgm = view.findViewById(R.id.start_cgm_button);
        startCgm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These two view changes happen before the null check, so they occur on every tap.
                binding.progressBar.setVisibility(View.VISIBLE);
                binding.errorMessage.setVisibility(View.GONE);

                if (SensorStartFragment.this.cgmService != null) {
                    // subscribeOn moves the connect work to the io scheduler, and observeOn brings
                    // both callbacks back to the main thread, which they need because they change
                    // views.
                    cgmService.connectSensor(simulationMode.isChecked())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer() {
                                @Override
                                public void accept(Object o) {
                                    // Same order as SensorIdStartedConsumer: hide progress, send
                                    // (0, 0) on signalSubject, navigate through
                                    // sensor_start_to_sensor_warmup, then schedule sync.
                                    MonthPacket monthPacket = (MonthPacket) o;
                                    Log.d("jdoe!", "Sensor started: " + monthPacket.month);
                                    SensorStartFragment.this.binding.progressBar.setVisibility(View.GONE);
                                    SensorStartFragment.this.cgmService.signalSubject.onNext(new Pair<>(0, 0));
                                    NavHostFragment.findNavController(SensorStartFragment.this).navigate(R.id.sensor_start_to_sensor_warmup, null, null);
                                    DataSyncService.scheduleSync(SensorStartFragment.this.getContext());
                                }
                            }, new Consumer() {
                                @Override
                                public void accept(Object o) {
                                    Throwable throwable = (Throwable) o;
                                    // Failure only swaps the progress bar for the error message;
                                    // the click listener stays attached, so another tap tries
                                    // again.
                                    SensorStartFragment.this.binding.progressBar.setVisibility(View.GONE);
                                    SensorStartFragment.this.binding.errorMessage.setVisibility(View.VISIBLE);
                                }
                            }, Functions.EMPTY_ACTION, Functions.emptyConsumer());
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disposes the subscription added by the matching onResume, keeping at most one live at a
        // time.
        disposables.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each onResume call adds one subscription to disposables, which onPause clears.
        disposables.add(viewModel.serviceReadySubject.subscribe(new SensorStartServiceConsumer(this), Functions.ERROR_CONSUMER, Functions.EMPTY_ACTION, Functions.emptyConsumer()));
    }

}
