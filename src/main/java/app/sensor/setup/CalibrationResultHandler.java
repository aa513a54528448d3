package app.sensor.setup;

import melsatro.co.uk.infinivocgm.viewpager_fragments.CalibrationFragment;

import android.widget.Toast;

import com.infinovo.android.R;

import io.reactivex.functions.Consumer;

/**
 * The sensor acknowledged the calibration, which CalibrationConsumer has already stored: the
 * entry is cleared and the user is told it was sent.
 */
public final class CalibrationResultHandler implements Consumer {
    public final CalibrationFragment fragment;

    public CalibrationResultHandler(CalibrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object o) {
        fragment.binding.calibrationLabel.setText("");
        Toast.makeText(fragment.getContext(), R.string.calibration_sent, Toast.LENGTH_SHORT).show();
    }
}
