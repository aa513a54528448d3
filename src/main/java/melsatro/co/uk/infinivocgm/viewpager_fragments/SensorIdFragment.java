package melsatro.co.uk.infinivocgm.viewpager_fragments;

import melsatro.co.uk.infinivocgm._refactor.MainViewModel;
import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.sensor.setup.SensorIdHelpClickListener;
import app.sensor.setup.SensorIdServiceConsumer;
import app.sensor.setup.SensorIdSubmitListener;
import app.cgm.ble.task.PreferenceUtils;
import app.cgm.core.main.databinding.SensorIdBinding;

import com.infinovo.android.R;

import d.h.b.c_2;

import g.a.p.b_2;
import g.a.s.b.a;

/**
 * Sensor ID entry screen. Help and submit clicks go to separate listener classes, and service
 * readiness arrives through the view model's serviceReadySubject.
 */
public class SensorIdFragment extends Fragment {

    public CGMService cgmService;
    public MainViewModel viewModel;
    public b_2 disposables = new b_2();
    public SensorIdBinding binding;

    public final static  int firstPage=0;

    @Override
    public void G(Bundle savedInstanceState) {
        W1 = true;
        this.viewModel = c_2.C(this.d()).a(MainViewModel.class);
        // firstPage (0) is written under need_judge_page every time G runs, replacing any stored
        // value.
        PreferenceUtils.putInt(d(), "need_judge_page", firstPage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = d();
        Context contextWrapper = new d.b.f.c_2(context, R.style.StartupStyle);
        LayoutInflater themedInflater = inflater.cloneInContext(contextWrapper);

        // The root is cast to ScrollView below, so a different root type in sensor_id_layout would
        // throw ClassCastException.
        View view = themedInflater.inflate(R.layout.sensor_id_layout, null, false);

        // id follows each lookup, so the exception names the first view missing from
        // sensor_id_layout.
        int id = R.id.error_message;
        TextView errorMessage = view.findViewById(id);
        if (null != errorMessage) {
            id = R.id.logo_image;
            ImageView logoImage = view.findViewById(id);

            if (null != logoImage) {
                id = R.id.need_help;
                TextView needHelp = view.findViewById(id);

                if (null != needHelp) {
                    id = R.id.progress_bar;
                    ProgressBar progressBar = view.findViewById(id);

                    if (null != progressBar) {
                        id = R.id.sensor_id_label;
                        EditText sensorIdLabel = view.findViewById(id);

                        if (null != sensorIdLabel) {
                            id = R.id.sensor_image;
                            ImageView sensorImage = view.findViewById(id);

                            if (null != sensorImage) {
                                id = R.id.start_cgm_button;
                                Button startCgm = view.findViewById(id);

                                if (null != startCgm) {
                                    id = R.id.transmitter_id_label;
                                    TextView transmitterIdLabel = view.findViewById(id);

                                    if (null != transmitterIdLabel) {
                                        id = R.id.transmitter_id_title;
                                        TextView transmitterIdTitle = view.findViewById(id);

                                        if (null != transmitterIdTitle) {
                                            binding = new SensorIdBinding((ScrollView) view, errorMessage, logoImage, needHelp, progressBar,
                                                    sensorIdLabel, sensorImage, startCgm, transmitterIdLabel, transmitterIdTitle);
                                            return view;
                                        }
                                    }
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
        binding.needHelp.setOnClickListener(new SensorIdHelpClickListener(this));
        // The submit listener receives the root view as well as the fragment.
        binding.startCgmButton.setOnClickListener(new SensorIdSubmitListener(this, view));
    }

    @Override
    public void b0() {
        W1 = true;
        // Calls d() on disposables; this is paired with the subscription added in g0.
        disposables.d();
    }

    @Override
    public void g0() {
        W1 = true;
        // Each g0 call adds one subscription to disposables, delivering serviceReadySubject values
        // to SensorIdServiceConsumer.
        disposables.c(viewModel.serviceReadySubject.q(new SensorIdServiceConsumer(this), a.e_4, a.c, a.d));
    }
}
