/*
 * Checks the view model's Bluetooth state, then reads and trims the sensor_id_label text. A
 * non-empty id is saved under sensor_id__key, and the progress bar replaces the start button. If
 * the service is set, connectSensor(false) runs on the io scheduler, with results delivered on the
 * main thread to SensorIdStartedConsumer or SensorIdErrorConsumer. An empty id or Bluetooth off
 * shows a short toast instead.
 */
package app.sensor.setup;

import melsatro.co.uk.infinivocgm.viewpager_fragments.SensorIdErrorConsumer;
import melsatro.co.uk.infinivocgm.viewpager_fragments.SensorIdFragment;
import melsatro.co.uk.infinivocgm.viewpager_fragments.SensorIdStartedConsumer;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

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
        if (fragment.viewModel.getBleStatue()) {
            // Trimming makes input of only spaces count as empty: "  " shows the enter-id toast,
            // and " AB12 " is stored as "AB12".
            String sensorId = ((EditText)(this.rootView.findViewById(R.id.sensor_id_label)))
                    .getText().toString()
                    .trim();
            if (!sensorId.isEmpty()) {
                PreferenceUtils.putString(fragment.getContext(), "sensor_id__key", sensorId);
                fragment.binding.progressBar.setVisibility(View.VISIBLE);
                fragment.binding.startCgmButton.setVisibility(View.GONE);
                // If cgmService is still null, the id is saved but no connection is attempted; the
                // progress bar stays visible and the start button hidden.
                if(fragment.cgmService != null) {
                    // Schedulers.io keeps the connection work off the UI thread, and
                    // observeOn(mainThread) lets the consumers update the fragment's views. The
                    // completion action and subscription callback do nothing.
                    fragment.cgmService
                            .connectSensor(false)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new SensorIdStartedConsumer(fragment),
                                    new SensorIdErrorConsumer(fragment),
                                    Functions.EMPTY_ACTION,
                                    Functions.emptyConsumer()
                            );
                }
            }
            else {
                Toast.makeText(fragment.getContext(), fragment.getResources().getString(R.string.startup_enter_sensor_id), Toast.LENGTH_SHORT)
                        .show();
            }  // empty field
        } else {
            Toast.makeText(fragment.getContext(), fragment.getResources().getString(R.string.snackbar_ble_off), Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
