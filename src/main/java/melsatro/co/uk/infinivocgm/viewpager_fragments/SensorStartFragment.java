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

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import app.sensor.setup.SensorStartServiceConsumer;
import app.cgm.packet.MonthPacket;
import app.cgm.core.main.databinding.SensorStartBinding;

import com.infinovo.android.R;

import d.h.b.c_2;

import g.a.p.b_2;
import g.a.r.e_2;
import g.a.s.b.a;

/**
 * Sensor start screen. The start button connects the sensor, in simulation mode when the checkbox
 * is ticked, and on success moves to the warmup screen.
 */
public class SensorStartFragment extends Fragment {
    public CGMService cgmService;
    public MainViewModel viewModel;
    public b_2 disposables = new b_2();
    public SensorStartBinding binding;


    @Override
    public void G(Bundle savedInstanceState) {
        W1 = true;
        this.viewModel = c_2.C(this.d()).a(MainViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = d();
        Context contextWrapper = new d.b.f.c_2(context, R.style.StartupStyle);

        LayoutInflater themedInflator = inflater.cloneInContext(contextWrapper);

        // The root is cast to ScrollView below, so the layout's root must be that type.
        View view = themedInflator.inflate(R.layout.sensor_start_fragment_layout, null, false);

        // id follows each lookup, so the exception names the first view missing from the layout.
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
        // These views are found again by ID and are the same ones held in binding. simulationMode
        // is final because the click listener reads it.
        final CheckBox simulationMode = (CheckBox) view.findViewById(R.id.enable_simulation_mode);
        View startCgm = view.findViewById(R.id.start_cgm_button);
        startCgm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Progress is shown and an earlier error hidden before each attempt, so a retry
                // does not keep the previous error visible.
                binding.progressBar.setVisibility(View.VISIBLE);
                binding.errorMessage.setVisibility(View.GONE);

                // Without cgmService no connection is attempted, and nothing here hides the
                // progress bar again.
                if (SensorStartFragment.this.cgmService != null) {
                    // isChecked is read at click time, so toggling the checkbox before pressing
                    // start takes effect.
                    cgmService.connectSensor(simulationMode.isChecked())
                            .s(g.a.v.a.c)
                            .n(g.a.o.a.a.a())
                            .q(new e_2() {
                                @Override
                                public void accept(Object o) {
                                    // Success must deliver a MonthPacket. The steps match
                                    // SensorIdStartedConsumer except for the
                                    // sensor_start_to_sensor_warmup navigation action.
                                    MonthPacket monthPacket = (MonthPacket) o;
                                    Log.d("jdoe!", "Sensor started: " + monthPacket.month);
                                    SensorStartFragment.this.binding.progressBar.setVisibility(View.GONE);
                                    SensorStartFragment.this.cgmService.signalSubject.onNext(new Pair<>(0, 0));
                                    NavHostFragment.N0(SensorStartFragment.this).g(R.id.sensor_start_to_sensor_warmup, null, null);
                                    DataSyncService.scheduleSync(SensorStartFragment.this.g());
                                }
                            }, new e_2() {
                                @Override
                                public void accept(Object o) {
                                    // Any error hides progress and shows the same fixed error
                                    // message.
                                    Throwable throwable = (Throwable) o;
                                    SensorStartFragment.this.binding.progressBar.setVisibility(View.GONE);
                                    SensorStartFragment.this.binding.errorMessage.setVisibility(View.VISIBLE);
                                }
                            }, a.c, a.d);
                }
            }
        });
    }

    @Override
    public void b0() {
        W1 = true;
        disposables.d();
    }

    @Override
    public void g0() {
        W1 = true;
        // Each g0 call adds one subscription to disposables, which b0 passes to d().
        disposables.c(viewModel.serviceReadySubject.q(new SensorStartServiceConsumer(this), a.e_4, a.c, a.d));
    }

}
