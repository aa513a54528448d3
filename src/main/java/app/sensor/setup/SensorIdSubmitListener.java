package app.sensor.setup;

import melsatro.co.uk.infinivocgm.viewpager_fragments.SensorIdFragment;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.cgm.ble.task.PreferenceUtils;

import com.infinovo.android.R;

/**
 * Submit button listener. Saves the sensor id and connects the sensor if there is a value in the text field
 */
public final class SensorIdSubmitListener implements View.OnClickListener {
    public final SensorIdFragment fragment;
    public final View rootView;

    public SensorIdSubmitListener(SensorIdFragment fragment, View rootView) {
        this.fragment = fragment;
        this.rootView = rootView;
    }

    @Override
    public void onClick(View v) {
        // Bluetooth state is checked first. When it is off, only a toast is shown and nothing is
        // saved.
        if (fragment.viewModel.getBleStatue()) {
            // The text is trimmed, so whitespace-only input counts as empty.
            String sensorId = ((EditText)(this.rootView.findViewById(R.id.sensor_id_label)))
                    .getText().toString()
                    .trim();
            if (!sensorId.isEmpty()) {
                // The id is saved before connecting, even when no service is bound yet.
                PreferenceUtils.putString(fragment.g(), "sensor_id__key", sensorId);
                // Progress shows and submit hides before the null check. With cgmService null, the
                // screen stays in that state with no connect attempt.
                fragment.binding.progressBar.setVisibility(View.VISIBLE);
                fragment.binding.submitButton.setVisibility(View.GONE);
                if(fragment.cgmService != null) {
                    // The connectSensor(false) result is wired to the fragment's started and error
                    // consumers.
                    fragment.cgmService
                            .connectSensor(false)
                            .s(g.a.v.a.c)
                            .n(g.a.o.a.a.a())
                            .q(new SensorIdFragment.SensorIdStartedConsumer(fragment),
                                    new SensorIdFragment.SensorIdErrorConsumer(fragment),
                                    g.a.s.b.a.c,
                                    g.a.s.b.a.d
                            );
                }
            }
            else {
                Toast.makeText(fragment.g(), fragment.v().getString(R.string.startup_enter_sensor_id), Toast.LENGTH_SHORT)
                        .show();
            }  // empty field
        } else {
            Toast.makeText(fragment.g(), fragment.v().getString(R.string.snackbar_ble_off), Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
