/*
 * Sensor-id entry screen. onCreateView inflates a themed layout into SensorIdBinding.
 * onViewCreated wires a help listener, a submit listener, and a sensor-image tap that opens
 * BarcodeCaptureActivity; onActivityResult copies the scanned value into the id field.
 * onActivityCreated gets the activity-scoped MainViewModel and stores 0 under need_judge_page.
 * onResume subscribes SensorIdServiceConsumer to the view model's serviceReadySubject and onPause
 * clears it, so viewModel must be set before the first onResume.
 */
package melsatro.co.uk.infinivocgm.viewpager_fragments;

import melsatro.co.uk.infinivocgm._refactor.MainViewModel;
import melsatro.co.uk.infinivocgm.barcodes.BarcodeCaptureActivity;
import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.sensor.setup.SensorIdHelpClickListener;
import app.sensor.setup.SensorIdServiceConsumer;
import app.sensor.setup.SensorIdSubmitListener;
import app.cgm.ble.task.PreferenceUtils;
import app.cgm.core.main.databinding.SensorIdBinding;

import com.infinovo.android.R;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;

public class SensorIdFragment extends Fragment {

    /**
     * Not assigned in this class; SensorIdStartedConsumer reads its signalSubject, so it must be
     * set before a sensor start reports success.
     */
    public CGMService cgmService;
    /**
     * Activity-scoped, so it is the same MainViewModel instance any other fragment of the same
     * activity obtains this way.
     */
    public MainViewModel viewModel;
    /**
     * Holds the subscription made in onResume; clear() disposes it while leaving the container
     * usable for the next onResume, which dispose() would not.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    public SensorIdBinding binding;

    public final static  int firstPage=0;
    // request code of the barcode scan started from the sensor picture
    public static final int SCAN_REQUEST = 1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The provider is keyed on getActivity(), so this must run while the fragment is attached
        // to an activity.
        this.viewModel = new ViewModelProvider(this.getActivity()).get(MainViewModel.class);
        // firstPage (0) is written under need_judge_page every time onActivityCreated runs, replacing any stored
        // value.
        PreferenceUtils.putInt(getActivity(), "need_judge_page", firstPage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        Context contextWrapper = new ContextThemeWrapper(context, R.style.StartupStyle);
        LayoutInflater themedInflater = inflater.cloneInContext(contextWrapper);

        View view = themedInflater.inflate(R.layout.sensor_id_layout, null, false);

        // id tracks the lookup in progress, so the exception can name the missing view.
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
                                            // Reached once all nine lookups found a view; the root
                                            // is cast to ScrollView, so the layout's root element
                                            // must be one.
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
        // Any missing view ends here, with the last tried id resolved to its resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        binding.needHelp.setOnClickListener(new SensorIdHelpClickListener(this));
        // The submit listener receives the root view as well as the fragment.
        binding.startCgmButton.setOnClickListener(new SensorIdSubmitListener(this, view));
        // Tapping the sensor picture scans the sensor's barcode into the id field.
        binding.sensorImage.setOnClickListener(v -> startActivityForResult(
                new Intent(getActivity(), BarcodeCaptureActivity.class), SCAN_REQUEST));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three checks must pass, so another request code, a cancelled scan or a null Intent
        // leaves the field unchanged.
        if (requestCode == SCAN_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            // The extra keyed by BarcodeCaptureActivity.BarcodeObject replaces whatever was
            // already in the field.
            binding.sensorIdLabel.setText(data.getStringExtra(BarcodeCaptureActivity.BarcodeObject));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Calls clear() on disposables; this is paired with the subscription added in onResume.
        disposables.clear();
    }

    /**
     * Subscribing here rather than in onViewCreated means the consumer is only subscribed between
     * onResume and onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Each onResume call adds one subscription to disposables, delivering serviceReadySubject values
        // to SensorIdServiceConsumer.
        disposables.add(viewModel.serviceReadySubject.subscribe(new SensorIdServiceConsumer(this), Functions.ERROR_CONSUMER, Functions.EMPTY_ACTION, Functions.emptyConsumer()));
    }
}
